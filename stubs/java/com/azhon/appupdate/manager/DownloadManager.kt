// Stand-in for AppUpdate (not served): holds the new version's details that the builder was given,
// for UpdateDialogActivity to show and download.
package com.azhon.appupdate.manager

import android.app.Activity

class DownloadManager private constructor(builder: Builder) {
    val apkUrl = builder.apkUrl
    val apkName = builder.apkName
    val apkVersionName = builder.apkVersionName
    val apkSize = builder.apkSize
    val apkDescription = builder.apkDescription
    val forcedUpgrade = builder.forcedUpgrade

    companion object {
        /** The manager last built; the dialog reads it. */
        var instance: DownloadManager? = null
            private set
    }

    class Builder(val activity: Activity) {
        internal var apkUrl = ""
        internal var apkName = ""
        internal var apkVersionName = ""
        internal var apkSize = ""
        internal var apkDescription = ""
        internal var forcedUpgrade = false

        fun apkUrl(url: String) = apply { apkUrl = url }
        fun apkName(name: String) = apply { apkName = name }
        fun smallIcon(icon: Int) = this
        fun apkVersionName(name: String) = apply { apkVersionName = name }
        fun apkSize(size: String) = apply { apkSize = size }
        fun apkDescription(text: String) = apply { apkDescription = text }
        fun apkMD5(md5: String) = this
        fun forcedUpgrade(forced: Boolean) = apply { forcedUpgrade = forced }
        fun enableLog(enable: Boolean) = this
        fun jumpInstallPage(jump: Boolean) = this
        fun showNotification(show: Boolean) = this
        fun showNewerToast(show: Boolean) = this
        fun showBgdToast(show: Boolean) = this

        fun build(): DownloadManager = DownloadManager(this).also { instance = it }
    }
}
