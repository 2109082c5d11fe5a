/*
 * Checks that uninstalling resets an image app's task. task builds an INSTALLED image task, with
 * downloadType 2 and a pod target path. syncAppUninstallStatus sets a task whose package is not
 * installed back to UNDOWNLOAD and leaves an installed one alone. After that, the installed app's
 * home row offers to open it. Removing the package and broadcasting the removal resets both the
 * row and the task, and sends an rm -rf for the target path.
 */
package com.galtator.appmarket

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.widget.TextView
import com.galtator.appmarket.AppTestSupport.allViews
import com.galtator.appmarket.AppTestSupport.app
import com.galtator.appmarket.AppTestSupport.settle
import com.galtator.appmarket.HomeTest.Companion.shownApps
import com.galtator.appmarket.services.DownloadManager
import com.galtator.appmarket.ui.home.MainActivity
import com.galtator.appmarket.util.DownloadStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UninstallTest {
    init {
        AppTestSupport.host()
    }

    private fun task(pkg: String, path: String) = DownloadManager.DownloadTask("${AppTestSupport.server.base}/files/x", pkg).apply {
        status = DownloadStatus.INSTALLED
        downloadType = "2"
        targetPath = path
    }

    @Test
    fun removingAPackageSetsItsRowBackToDownloadAndRemovesItsImageData() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.galaxy" })
        // galaxy was installed above and gone was not; galaxy's path contains a quote and a space
        // to test quoting.
        AppTestSupport.saveHistory(listOf(task("com.example.galaxy", "/data/pod/it's galaxy"), task("com.example.gone", "/data/pod/gone")))
        // at start, a task whose app is gone is set back
        DownloadManager.syncAppUninstallStatus()
        assertEquals(DownloadStatus.UNDOWNLOAD, DownloadManager.findDownloadTaskByPackageName("com.example.gone")!!.status)
        assertEquals(DownloadStatus.INSTALLED, DownloadManager.findDownloadTaskByPackageName("com.example.galaxy")!!.status)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        shownApps(root)
        fun galaxyButton() = (root.allViews(TextView::class.java).first { it.text == "星际远征" && it.isShown }.parent as android.view.View)
            .findViewById<TextView>(R.id.progress_status).text.toString()
        // An installed app's row shows its open label.
        assertEquals("打开", galaxyButton())

        shadowOf(app.packageManager).removePackage("com.example.galaxy")
        // The broadcast carries the package in a package: URI, which is how the system announces a
        // removal.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.galaxy")))
        settle { galaxyButton() == "下载" }
        assertEquals(DownloadStatus.UNDOWNLOAD, DownloadManager.findDownloadTaskByPackageName("com.example.galaxy")!!.status)
        // The command is matched in its JSON text, where the backslash of the quoted apostrophe is
        // itself escaped, and the Kotlin literal doubles each backslash again.
        settle { AppTestSupport.server.commands.any { it.toString().contains("rm -rf '/data/pod/it'\\\\''s galaxy';") } }
    }
}
