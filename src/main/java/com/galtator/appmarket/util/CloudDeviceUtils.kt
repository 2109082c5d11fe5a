/*
 * Reads Android system properties by reflection on the hidden
 * android.os.SystemProperties.get(String). getSystemProperties logs and returns any named
 * property, and serialno reads ro.serialno. Both return an empty string if the reflective call
 * fails.
 */
package com.galtator.appmarket.util

import android.util.Log

object CloudDeviceUtils {

    const val TAG = "CloudDeviceUtils"

    fun getSystemProperties(properties: String): String {
        val systemProperties = try {
            val cl = Class.forName("android.os.SystemProperties")
            val invoker = cl.getMethod("get", String::class.java)
            // get is static, so the receiver passed to invoke is ignored.
            invoker.invoke(cl, properties) as String
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        Log.i(TAG, "systemProperties $systemProperties")
        return systemProperties
    }

    fun serialno(): String {
        return try {
            val cl = Class.forName("android.os.SystemProperties")
            val invoker = cl.getMethod("get", String::class.java)
            invoker.invoke(cl, "ro.serialno") as String
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
