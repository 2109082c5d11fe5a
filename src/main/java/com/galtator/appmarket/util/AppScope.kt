/*
 * Coroutines launched here have no parent job and, without a dispatcher, run on
 * Dispatchers.Default.
 */
package com.galtator.appmarket.util

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope

object AppScope : CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = EmptyCoroutineContext
}
