/*
 * Read-only market listing query; only pageNo and pageSize must be supplied, and recommendFlag
 * defaults to 0.
 */
package com.galtator.appmarket.services.vo

data class ListMarketReq(
    val appName: String? = null,
    val appType: Int? = null,
    val pageNo: Int,
    val pageSize: Int,
    val podCode: String? = null,
    val padCode: String? = null,
    val recommendFlag: Int? = 0
)
