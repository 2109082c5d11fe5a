package com.galtator.appmarket

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.galtator.appmarket.services.DownloadManager
import com.galtator.appmarket.util.saveToMMKV
import com.galtator.appmarket.util.toJson
import com.liulishuo.filedownloader.services.FileDownloadService
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowToast
import stubs.MarketServer

/** The host's part in the tests: the stub server, the main looper, and binding FileDownloader's service. */
object AppTestSupport {
    val server: MarketServer by lazy { MarketServer.shared().also { MarketServer.configureApp(it) } }

    /** The device's part: the stub server is up, the pod has its code, external storage is mounted with 2 GiB free. */
    fun host() {
        server
        ShadowSystemProperties.override("ro.serialno", "pad-test-01")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000)
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper (and its clock) until [done] holds, failing after [timeoutMs] of real time. */
    fun settle(timeoutMs: Long = 30000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            if (System.currentTimeMillis() > end) fail("condition not reached in $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    /** Android binds FileDownloader's service for the app; Robolectric does not, so the test does. */
    fun bindFileDownloaderService() {
        val cls = FileDownloadService.SeparateProcessService::class.java
        val service = Robolectric.setupService(cls)
        val intent = Intent(app, cls)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, cls), service.onBind(intent))
    }

    /** The system's part of an install: mark the package installed on success, report the session's result. */
    fun finishInstall(sessionId: Int, pkg: String, status: Int) {
        if (status == PackageInstaller.STATUS_SUCCESS) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
        }
        app.sendBroadcast(Intent("install_action").setPackage(app.packageName)
            .putExtra(PackageInstaller.EXTRA_STATUS, status)
            .putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
            .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, pkg))
    }

    /** A task for one of the stub server's APKs. */
    fun apkTask(pkg: String, apk: String) =
        DownloadManager.DownloadTask("${server.base}/files/$apk", pkg).apply { filename = pkg; appId = 1 }

    /** Saves the download history as the app does and has DownloadManager read it again. */
    fun saveHistory(tasks: List<DownloadManager.DownloadTask>) {
        tasks.toJson().saveToMMKV(MMKV_KEY_FILE_DOWNLOAD_LIST)
        DownloadManager.getHistoryTaskGroup()
    }

    /** The text of the last toast (utilcode's toasts carry it in their view). */
    fun latestToast(): String? =
        ShadowToast.getLatestToast()?.view?.allViews(TextView::class.java)?.firstOrNull()?.text?.toString()

    fun <T : View> View.allViews(type: Class<T>): List<T> {
        val out = mutableListOf<T>()
        fun walk(v: View) {
            if (type.isInstance(v)) out.add(type.cast(v)!!)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(this)
        return out
    }

    /** Lays out every RecyclerView under [root] at a large size so that all its rows are bound. */
    fun layoutLists(root: View) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 6000)
        root.allViews(RecyclerView::class.java).forEach { it.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY)); it.layout(0, 0, 1080, 6000) }
    }
}
