@file:JvmName("ConstKt")

package com.galtator.appmarket

/**
 * These query codes are Strings, so they never equal Int values.
 */
const val QUERY_ALL_APP = "3"
const val QUERY_APP = "2"
const val QUERY_GAME = "1"
const val DEFAULT_SIZE = 10
