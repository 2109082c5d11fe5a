/*
 * Mutable request body carrying one nullable app id, unset by default.
 */
package com.galtator.appmarket.services

class AddDownloadNumberRequest {
    var appId: Long? = null
}
