/*
 * Runs two downloads through DownloadManager with the downloader service bound. Data is written
 * first to the output path with .temp added. The test pauses once that file exists, checks that
 * the final file was not created, then resumes and expects INSTALLING with a non-empty final file.
 * The second task is removed mid-download, after which its temp file, its final file and the task
 * itself must all be gone.
 */
package com.galtator.appmarket

import com.galtator.appmarket.AppTestSupport.settle
import com.galtator.appmarket.services.DownloadManager
import com.galtator.appmarket.services.Downloader
import com.galtator.appmarket.util.DownloadStatus
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PauseResumeCancelTest {
    init {
        AppTestSupport.host()
    }

    @Test
    fun aPausedDownloadResumesToTheEndAndACancelledOneLeavesNothing() {
        AppTestSupport.bindFileDownloaderService()
        val task = AppTestSupport.apkTask("com.example.music", "music.apk")
        DownloadManager.submitAppDownloadTask(task)
        // Waiting for the temp file makes the pause land mid-transfer rather than before the
        // download has begun.
        settle { Downloader.isDownload(task.packageName) && File(task.outputPath + ".temp").exists() }
        DownloadManager.pauseTask(task.packageName)
        settle { DownloadManager.findDownloadTaskByPackageName(task.packageName)?.status == DownloadStatus.PAUSE }
        assertFalse(File(task.outputPath!!).exists())
        // Resuming is done by package name. A non-empty final file once the task reaches
        // INSTALLING shows the download ran to the end.
        DownloadManager.resumeTaskByPackageName(task.packageName)
        settle { DownloadManager.findDownloadTaskByPackageName(task.packageName)?.status == DownloadStatus.INSTALLING }
        assertTrue(File(task.outputPath!!).length() > 0)

        val cancelled = AppTestSupport.apkTask("com.example.chess", "chess.apk")
        DownloadManager.submitAppDownloadTask(cancelled)
        settle { Downloader.isDownload(cancelled.packageName) && File(cancelled.outputPath + ".temp").exists() }
        // Removal is done by URL, not by package.
        DownloadManager.removeTask(cancelled.downloadUrl)
        // The temp file can take some time to disappear after removal, so this wait is longer.
        settle(5000) { !File(cancelled.outputPath + ".temp").exists() }
        assertNull(DownloadManager.findDownloadTaskByUrl(cancelled.downloadUrl))
        assertFalse(File(cancelled.outputPath!!).exists())
    }
}
