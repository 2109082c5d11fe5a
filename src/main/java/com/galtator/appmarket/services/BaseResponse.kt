package com.galtator.appmarket.services

/**
 * The server's answer: code 200 means success, and data is then the payload. The default one, which
 * httpCall returns after an exception, is not ok.
 */
class BaseResponse<T>(
    val code: Int = -1,
    val msg: String? = null,
    val data: T? = null
) {
    fun isOk(): Boolean = code == 200
}
