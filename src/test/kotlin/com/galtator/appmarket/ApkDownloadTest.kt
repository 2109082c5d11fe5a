/*
 * Runs a full download through MainActivity's list. The test binds the downloader service, waits
 * for the weather app's row and taps its button. It then picks the first channel in the popup,
 * waits for the task to reach INSTALLING, completes the install session as the system would, and
 * waits for INSTALLED and for the row's button to switch to its open label.
 */
package com.galtator.appmarket

import android.content.pm.PackageInstaller
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galtator.appmarket.AppTestSupport.allViews
import com.galtator.appmarket.AppTestSupport.layoutLists
import com.galtator.appmarket.AppTestSupport.settle
import com.galtator.appmarket.services.DownloadManager
import com.galtator.appmarket.ui.home.MainActivity
import com.galtator.appmarket.util.ApkInstaller
import com.galtator.appmarket.util.DownloadStatus
import com.galtator.appmarket.widget.AppDownloadProgressButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApkDownloadTest {
    init {
        AppTestSupport.host()
    }

    private fun rowButton(root: View, appName: String): AppDownloadProgressButton {
        layoutLists(root)
        // Takes the row whose name is on screen, because recycled rows may hold views that are no
        // longer shown.
        val row = root.allViews(TextView::class.java).first { it.id == R.id.app_name && it.text == appName && it.getGlobalVisibleRect(android.graphics.Rect()) }
        // The button sits beside the name, so it is found through the name's parent.
        return (row.parent as View).findViewById(R.id.button_container)
    }

    private fun buttonText(button: AppDownloadProgressButton) =
        button.findViewById<TextView>(R.id.progress_status).text.toString()

    /** The system's part of an install: report the session's result to the app's status receiver. */
    private fun finishInstall(pkg: String, status: Int) {
        // Waits until the app has opened an install session, whose id the result must carry.
        settle { ApkInstaller.mSessionCallbackMap.isNotEmpty() }
        AppTestSupport.finishInstall(ApkInstaller.mSessionCallbackMap.keys.first(), pkg, status)
    }

    @Test
    fun downloadsAnApkThroughTheChannelPopupAndInstallsIt() {
        // Robolectric does not bind the downloader's service by itself.
        AppTestSupport.bindFileDownloaderService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        settle { layoutLists(root); root.allViews(TextView::class.java).any { it.text == "天气预报" } }
        val button = rowButton(root, "天气预报")
        assertEquals("下载", buttonText(button))
        button.performClick()
        layoutLists(root)
        // The channel list exists only once the popup is shown, so the views are laid out again
        // before the search.
        val channels = root.allViews(RecyclerView::class.java).first { it.id == R.id.rv_channel }
        layoutLists(root)
        // Choosing the first channel starts the download.
        channels.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle { DownloadManager.findDownloadTaskByPackageName("com.example.weather")?.status == DownloadStatus.INSTALLING }
        finishInstall("com.example.weather", PackageInstaller.STATUS_SUCCESS)
        settle { DownloadManager.findDownloadTaskByPackageName("com.example.weather")?.status == DownloadStatus.INSTALLED }
        // The row is looked up again, because the list may have rebound its views after the state
        // changed.
        settle { buttonText(rowButton(root, "天气预报")) == "打开" }
    }
}
