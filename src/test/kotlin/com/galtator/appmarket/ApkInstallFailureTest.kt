/*
 * Checks that a failed install puts the task back to FINISH and leaves the downloaded APK on disk.
 */
package com.galtator.appmarket

import android.content.pm.PackageInstaller
import com.galtator.appmarket.AppTestSupport.settle
import com.galtator.appmarket.services.DownloadManager
import com.galtator.appmarket.util.ApkInstaller
import com.galtator.appmarket.util.DownloadStatus
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApkInstallFailureTest {
    init {
        AppTestSupport.host()
    }

    @Test
    fun aFailedInstallReturnsTheTaskToFinishAndKeepsTheApk() {
        AppTestSupport.bindFileDownloaderService()
        val task = DownloadManager.DownloadTask("${AppTestSupport.server.base}/files/racing.apk", "com.example.racing")
        // Submitting downloads the APK and then opens an install session, which the next line
        // waits for.
        DownloadManager.submitAppDownloadTask(task)
        settle { ApkInstaller.mSessionCallbackMap.isNotEmpty() }
        // Reports failure for the app's own session id, so no package is marked installed.
        AppTestSupport.finishInstall(ApkInstaller.mSessionCallbackMap.keys.first(), task.packageName, PackageInstaller.STATUS_FAILURE)
        settle { DownloadManager.findDownloadTaskByPackageName(task.packageName)?.status == DownloadStatus.FINISH }
        // The kept file lets the install be tried again without downloading it again.
        assertTrue(File(task.outputPath!!).exists())
    }
}
