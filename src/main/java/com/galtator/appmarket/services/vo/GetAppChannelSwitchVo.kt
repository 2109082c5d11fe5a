/*
 * Read-only channel settings: channel defaults to empty, and the three nullable flags default to
 * false.
 */
package com.galtator.appmarket.services.vo

data class GetAppChannelSwitchVo(
    val channel: String? = "",
    val rootSwitch: Boolean? = false,
    val marketShow: Boolean? = false,
    val marketUseFlag: Boolean? = false
)
