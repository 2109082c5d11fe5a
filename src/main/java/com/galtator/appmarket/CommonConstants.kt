/*
 * Top-level compile-time constants: three string query codes, a default size of 10, and two MMKV
 * key strings.
 */
package com.galtator.appmarket

const val QUERY_GAME = "1"
const val QUERY_APP = "2"
const val QUERY_ALL_APP = "3"
const val DEFAULT_SIZE = 10
const val MMKV_KEY_FILE_DOWNLOAD_LIST = "mmkvKeyFileDownloadList"
const val MMKV_KEY_CONFIG_REMOVE_PACKAGE_AT_INSTALLED = "mmkvKeyConfigRemovePackageAtInstalled"
