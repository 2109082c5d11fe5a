/*
 * Shared constants: a gigabyte byte factor, a crash-report key and MMKV storage key names.
 */
package com.galtator.appmarket

object Const {
    /**
     * 1024 × 1024 × 1024 = 1073741824 bytes, typed as Long.
     */
    const val BYTES_IN_GB = 1024 * 1024 * 1024L
    const val BUGLY_KEY = "YOUR_BUGLY_APP_ID"
    const val MMKV_KEY_FILE_DOWNLOAD_LIST="mmkvKeyFileDownloadList"
    const val MMKV_KEY_CONFIG_REMOVE_PACKAGE_AT_INSTALLED="mmkvKeyConfigRemovePackageAtInstalled"

    object MMKey {
        const val SEARCH_KEYWORD_HISTORY = "search_keyword_history"
        const val REAL_PHONE_APPS = "REAL_PHONE_APPS"
    }
}
