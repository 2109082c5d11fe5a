/*
 * Paged request listing package names; pageNo and pageSize have no defaults and must be given.
 */
package com.galtator.appmarket.services.vo

data class ListUserAppTopReq(
    val pkgNames: List<String> = emptyList(),
    val pageNo: Int,
    val pageSize: Int
)
