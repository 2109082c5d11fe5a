/*
 * Request to run one command string on a list of pod ids, which is empty by default.
 */
package com.galtator.appmarket.services.vo

data class RunCommandRequest(
    val podIdList: List<String> = emptyList(),
    val command: String
)
