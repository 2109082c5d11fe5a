/*
 * Turns ACTION_PACKAGE_REMOVED broadcasts into uninstallCallback calls with the package name taken
 * from the intent's data URI. Other actions, missing data and blank names are ignored.
 */
package com.galtator.appmarket.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AppUninstallReceiver(
    val uninstallCallback: (pkg: String) -> Unit
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (null != intent && Intent.ACTION_PACKAGE_REMOVED == intent.action) {
            // 卸载
            intent.data?.schemeSpecificPart?.let { actionPkg ->
                if (actionPkg.isNotBlank()) {
                    uninstallCallback(actionPkg)
                }
            }
        }
    }
}
