package com.galtator.appmarket.util

/**
 * This cloud phone's identity, read from system properties as CloudDeviceUtils reads them.
 */
object PodUtils {
    /** The pod (pad) code is the phone's serial number, the same value the server knows it by. */
    fun getPodCode(): String = CloudDeviceUtils.serialno()

    /** Pods hosted by ByteDance report it as their product brand. */
    fun isByteDancePod(): Boolean =
        CloudDeviceUtils.getSystemProperties("ro.product.brand").equals("bytedance", ignoreCase = true)
}
