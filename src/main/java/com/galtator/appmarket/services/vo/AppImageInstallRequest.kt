/*
 * Mutable request holder whose app id, pad code and supplier type default to null.
 */
package com.galtator.appmarket.services.vo

data class AppImageInstallRequest (
    var appId: Int?=null,
    var padCode: String? = null,
    var supplierType: String? = null
)
