// Stand-in for AppUpdate (not served): the file-provider authority the update installer uses.
package com.azhon.appupdate.config

object Constant {
    @JvmField
    var AUTHORITIES: String? = null
}
