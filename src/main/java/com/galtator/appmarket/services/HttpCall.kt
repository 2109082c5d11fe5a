package com.galtator.appmarket.services

import com.blankj.utilcode.util.ToastUtils

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 发起http请求
 *
 * @param showToast Toast显示错误信息，默认值：true
 * @param T 网络请求后返回的数据类型
 * @param retrofitBlock 网络请求的实现逻辑
 */
suspend fun <T> httpCall(
    showToast: Boolean = true,
    retrofitBlock: suspend ApiService.(ApiService) -> BaseResponse<T>
): BaseResponse<T> {
    return withContext(Dispatchers.IO) {
        try {
            retrofitBlock(ServiceManager.retrofit, ServiceManager.retrofit).apply {
                // Non-ok responses are still returned unchanged.
                if (!isOk() && showToast) {
                    ToastUtils.showShort("${this.msg}(${this.code}).")
                }
            }
        } catch (e: Exception) {
            // A cancelled caller is not a network error: cancellation goes on up.
            if (e is CancellationException) throw e
            if (showToast) {
                ToastUtils.showShort("${e.message}!")
            }
            // Any other exception is swallowed and a default BaseResponse returned, so callers
            // never need try/catch here.
            BaseResponse()
        }
    }
}
