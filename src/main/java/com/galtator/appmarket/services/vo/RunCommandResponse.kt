/*
 * Response pairing the command string with a list of Statu values.
 */
package com.galtator.appmarket.services.vo

data class RunCommandResponse(val command: String, val status: List<Statu>)
