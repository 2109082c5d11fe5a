/*
 * Holds a detail string, a podId string and a success flag.
 */
package com.galtator.appmarket.services.vo

data class Statu(
    val detail: String,
    val podId: String,
    val success: Boolean
)
