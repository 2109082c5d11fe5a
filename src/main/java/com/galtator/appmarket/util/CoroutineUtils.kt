/*
 * Adds launchSafe, which starts a coroutine on the given dispatcher, Main by default, with an
 * exception handler that logs and prints uncaught exceptions.
 */
package com.galtator.appmarket.util

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun CoroutineScope.launchSafe(
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    block: suspend CoroutineScope.() -> Unit,
): Job {
    // 以下代码统一处理异常
    val handler =
        object :
            AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                Log.d("launchSafe", "throw exception: $exception in $context")
                exception.printStackTrace()
            }
        }
    // The handler is used only when the new coroutine is a root one, as under AppScope, or the
    // child of a SupervisorJob; under an ordinary Job, exceptions go to the parent.
    return launch(dispatcher + handler, block = block)
}
