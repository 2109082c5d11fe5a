/*
 * Request body that CheckUpdateUtil sends to the service's checkUpdate call.
 */
package com.galtator.appmarket.update

data class CheckUpdateReq(
    val pkgName: String,
    val channelName: String,
    val versionCode: Int
)
