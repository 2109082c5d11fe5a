/*
 * Asks the server whether a newer build of this package exists and, if one does, configures the
 * update library's DownloadManager and opens its update dialog. Only an OK response whose version
 * code is strictly higher than the installed one reaches that setup, and missing fields fall back
 * to empty strings, zero or false.
 */
package com.galtator.appmarket.update

import android.app.Activity
import android.content.Intent
import com.azhon.appupdate.config.Constant
import com.azhon.appupdate.manager.DownloadManager
import com.azhon.appupdate.view.UpdateDialogActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.galtator.appmarket.R
import com.galtator.appmarket.services.httpCall
import com.galtator.appmarket.util.PodUtils

object CheckUpdateUtil {

    suspend fun checkUpdate(activity: Activity) {
        // Returning early here keeps a repeated call from stacking a second update dialog.
        if (ActivityUtils.isActivityExistsInStack(UpdateDialogActivity::class.java)) {
            return
        }
        val response = httpCall(false) { service ->
            val body = CheckUpdateReq(
                pkgName = AppUtils.getAppPackageName(),
                channelName = if (PodUtils.isByteDancePod()) "bytedance" else "baidu",
                versionCode = AppUtils.getAppVersionCode()
            )
            service.checkUpdate(body)
        }
        if (response.isOk()){
            val data = response.data
            // A missing version becomes 0, so it never beats an installed version code of 0 or
            // more.
            val webVersion = data?.versionCode ?: 0
            val appVersion = AppUtils.getAppVersionCode()
            // Only a strictly newer build continues: server 13 over app 12 proceeds, and 12 over
            // 12 stops.
            if (webVersion <= appVersion) return
            DownloadManager.Builder(activity).run {
                apkUrl(data?.apkUrl ?: "")
                apkName("AppStores.apk")
                smallIcon(R.mipmap.ic_launcher)
                apkVersionName(data?.versionName ?: "")
                // The byte count becomes a size string with one decimal place.
                apkSize(ConvertUtils.byte2FitMemorySize(data?.apkSize ?: 0, 1))
                apkDescription(data?.updateContent ?: "")
                apkMD5(data?.apkMd5 ?: "")
                forcedUpgrade(data?.forceUpdate ?: false)
                enableLog(true)
                jumpInstallPage(true)
                showNotification(true)
                showNewerToast(true)
                showBgdToast(true)
                build()
                // This is assigned after build() and before the dialog launches, as the package
                // name plus ".fileProvider".
                Constant.AUTHORITIES = AppUtils.getAppPackageName() + ".fileProvider"
                activity.startActivity(Intent(activity, UpdateDialogActivity::class.java))
            }
        }
    }
}
