/*
 * Server reply to an update check; every field is nullable and defaults to null, so
 * CheckUpdateUtil supplies a fallback for each.
 */
package com.galtator.appmarket.update

data class CheckUpdateResp(
    val channelName: String? = null,
    val apkUrl: String? = null,
    val apkMd5: String? = null,
    val apkSize: Long? = null,
    val versionCode: Int? = null,
    val versionName: String? = null,
    val forceUpdate: Boolean? = null,
    val updateContent: String? = null
)
