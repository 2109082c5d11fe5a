/*
 * Drives the download centre screen under Robolectric. Each test seeds the saved download history
 * with tasks built by task, opens DownloadActivity, and reads the two download lists and their
 * rows back out of the view tree. lists finds the download RecyclerViews and orders their adapters
 * so the tests can destructure them as the downloading list first and the finished list second.
 * row and buttonText find a row by its file name and read its progress label, which the assertions
 * compare with the exact strings the screen shows.
 */
package com.galtator.appmarket

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtator.appmarket.AppTestSupport.allViews
import com.galtator.appmarket.AppTestSupport.settle
import com.galtator.appmarket.services.DownloadManager
import com.galtator.appmarket.ui.download.DownloadActivity
import com.galtator.appmarket.ui.download.DownloadListAdapter
import com.galtator.appmarket.util.DownloadStatus
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownloadCentreTest {
    /**
     * Kotlin runs init blocks and property initialisers in declaration order, so the host is set
     * up before dir is created and before any test reads AppTestSupport.server.
     */
    init {
        AppTestSupport.host()
    }

    /**
     * JUnit builds a new instance for each test, so each test gets its own temporary directory and
     * sees no output files from another test.
     */
    private val dir = Files.createTempDirectory("downloads").toFile()

    /**
     * The URL, filename and output path all come from the last segment of the package. For
     * com.example.files that gives .../files/files.apk, the filename files and the output
     * dir/com.example.files.apk. With file=true a few bytes are written there, so the finished
     * task still has its APK; otherwise the path points at nothing.
     */
    private fun task(pkg: String, status: DownloadStatus, file: Boolean = false) =
        DownloadManager.DownloadTask("${AppTestSupport.server.base}/files/${pkg.substringAfterLast('.')}.apk", pkg).apply {
            this.status = status
            filename = pkg.substringAfterLast('.')
            outputPath = File(dir, "$pkg.apk").apply { if (file) writeText("apk") }.path
        }

    /**
     * The adapters are sorted by the item type of their first entry, and an empty list gets 9 so
     * it sorts last. Destructuring into downloading and finished depends on this order.
     */
    private fun lists(activity: DownloadActivity): List<DownloadListAdapter> =
        activity.window.decorView.allViews(RecyclerView::class.java).filter { it.id == R.id.rv_download }
            .map { it.adapter as DownloadListAdapter }.sortedBy { it.data.firstOrNull()?.itemType ?: 9 }

    /**
     * The row is matched by the file-name text, which is the filename task set, such as music, and
     * its parent is returned so ids inside the row can be looked up. first throws if no shown row
     * has that name.
     */
    private fun row(activity: DownloadActivity, name: String): View =
        activity.window.decorView.allViews(TextView::class.java).first { it.id == R.id.download_file_name && it.text == name }.parent as View

    private fun buttonText(row: View) = row.findViewById<TextView>(R.id.progress_status).text.toString()

    @Test
    fun savedTasksAreSplitIntoTheTwoTabsAndARowPausesAndResumesItsDownload() {
        // Binding the downloader service lets a task submitted at runtime actually transfer. The
        // other tests here only read saved rows.
        AppTestSupport.bindFileDownloaderService()
        // Only the PAUSE task belongs in the downloading list. FINISH, INSTALLED and INSTALLING
        // all go to the finished list, which keeps them in the order they were saved.
        AppTestSupport.saveHistory(listOf(task("com.example.chess", DownloadStatus.PAUSE), task("com.example.files", DownloadStatus.FINISH, file = true),
            task("com.example.calculator", DownloadStatus.INSTALLED), task("com.example.torch", DownloadStatus.INSTALLING)))
        val activity = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        settle { lists(activity).size == 2 }
        val (downloading, finished) = lists(activity)
        assertEquals(listOf("com.example.chess"), downloading.data.map { it.packageName })
        assertEquals(listOf("com.example.files", "com.example.calculator", "com.example.torch"), finished.data.map { it.packageName })

        // A PENDING task submitted while the screen is open must show up in the open downloading
        // list and reach DOWNLOADING there.
        val music = task("com.example.music", DownloadStatus.PENDING)
        DownloadManager.submitAppDownloadTask(music)
        settle { downloading.data.any { it.packageName == music.packageName && it.status == DownloadStatus.DOWNLOADING } }
        // The first click pauses the download. The manager's status changes before the row's label
        // does, so the test waits for each in turn.
        row(activity, "music").findViewById<View>(R.id.progress_button).performClick()
        settle { DownloadManager.findDownloadTaskByPackageName(music.packageName)?.status == DownloadStatus.PAUSE }
        settle { buttonText(row(activity, "music")) == "暂停" }
        // The second click resumes the download, which then runs to the end. Once the task reaches
        // INSTALLING it leaves the downloading list.
        row(activity, "music").findViewById<View>(R.id.progress_button).performClick()
        settle { DownloadManager.findDownloadTaskByPackageName(music.packageName)?.status == DownloadStatus.INSTALLING }
        settle { downloading.data.none { it.packageName == music.packageName } }
    }

    @Test
    fun aFinishedRowWhoseFileIsGoneIsRemovedAndTheCloseIconCancels() {
        // The recorder task is FINISH but was built without file=true, so its APK path does not
        // exist.
        AppTestSupport.saveHistory(listOf(task("com.example.recorder", DownloadStatus.FINISH), task("com.example.chess", DownloadStatus.PAUSE)))
        val activity = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        settle { lists(activity).size == 2 }
        val (downloading, finished) = lists(activity)
        assertEquals("安装", buttonText(row(activity, "recorder")))
        // Pressing install on a finished row whose file is missing drops the task from both the
        // list and the manager and shows a toast instead of installing.
        row(activity, "recorder").findViewById<View>(R.id.progress_button).performClick()
        settle { finished.data.isEmpty() }
        assertNull(DownloadManager.findDownloadTaskByPackageName("com.example.recorder"))
        settle { AppTestSupport.latestToast() == "文件已删除" }

        // The close icon on the paused row cancels the task, which removes it from both the list
        // and the manager.
        row(activity, "chess").findViewById<View>(R.id.cancel_task).performClick()
        settle { downloading.data.isEmpty() }
        assertNull(DownloadManager.findDownloadTaskByPackageName("com.example.chess"))
    }

    @Test
    fun theAutoDeleteSwitchIsOnByDefaultAndKeepsItsSetting() {
        // Nothing has been saved yet, so the switch starts checked. The click turns it off, and a
        // second, freshly built activity reads it as unchecked, so the setting is kept outside the
        // first activity.
        val first = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        assertTrue(first.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.auto_delete_package).isChecked)
        first.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.auto_delete_package).performClick()
        val second = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        assertFalse(second.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.auto_delete_package).isChecked)
    }
}
