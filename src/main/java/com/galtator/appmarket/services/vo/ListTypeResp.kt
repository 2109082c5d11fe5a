/*
 * Carries six nullable fields that default to zero or an empty string when omitted.
 */
package com.galtator.appmarket.services.vo

data class ListTypeResp(
    val dictCode: Long? = 0,
    val dictLabel: String? = "",
    val dictValue: String? = "",
    val listClass: String? = "",
    val isDefault: String? = "",
    val dictSort: Int? = 0
)
