/*
 * Checks the rules for unpacking image archives and for starting an image install. extract runs
 * Downloader.extractTarGz on the IO dispatcher with the rom folder of a fresh temp directory as
 * target, and returns every error it reports. The second test saves a finished image task that
 * needs 100 of storage. It checks that installing first opens a confirmation dialog, and that
 * after confirming, a target path containing a quote and a space reaches the shell as a single
 * quoted argument.
 */
package com.galtator.appmarket

import android.widget.TextView
import com.galtator.appmarket.AppTestSupport.allViews
import com.galtator.appmarket.AppTestSupport.settle
import com.galtator.appmarket.HomeTest.Companion.shownApps
import com.galtator.appmarket.services.DownloadManager
import com.galtator.appmarket.services.Downloader
import com.galtator.appmarket.ui.home.MainActivity
import com.galtator.appmarket.util.DownloadStatus
import java.io.File
import java.nio.file.Files
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ImageRulesTest {
    init {
        AppTestSupport.host()
    }

    /**
     * Each test instance gets its own directory, so the archives and targets of one test don't
     * meet another's.
     */
    private val dir = Files.createTempDirectory("image").toFile()

    private fun extract(archive: File): List<String> {
        val errors = mutableListOf<String>()
        // No URL is given; the task only carries the archive path and the target directory.
        val task = DownloadManager.DownloadTask("", "com.example.galaxy").apply {
            outputPath = archive.path
            targetPath = File(dir, "rom").path
        }
        // Errors are collected through the callback. Waiting until the job completes means all of
        // them have been reported before the list is returned.
        val job = MainScope().launch(Dispatchers.IO) { Downloader.extractTarGz(task) { errors.add(it) } }
        settle { job.isCompleted }
        return errors
    }

    @Test
    fun aMissingEmptyOrEscapingArchiveIsRefused() {
        // A missing file and a zero-byte file both give a single error with the same start.
        assertTrue(extract(File(dir, "missing.tar.gz")).single().startsWith("原压缩文件为空"))
        assertTrue(extract(File(dir, "empty.tar.gz").apply { createNewFile() }).single().startsWith("原压缩文件为空"))

        // An entry named ../escaped.txt would land beside the target instead of inside it.
        // Extraction must refuse it with one error and write nothing outside the target.
        val evil = File(dir, "evil.tar.gz")
        TarArchiveOutputStream(GZIPOutputStream(evil.outputStream())).use { tar ->
            val bytes = "x".toByteArray()
            tar.putArchiveEntry(TarArchiveEntry("../escaped.txt").apply { size = 1 })
            tar.write(bytes)
            tar.closeArchiveEntry()
        }
        assertTrue(extract(evil).single().contains("outside of the target dir"))
        assertFalse(File(dir, "escaped.txt").exists())
        // A file that is not a gzip stream gives exactly one error.
        assertEquals(1, extract(File(dir, "corrupt.tar.gz").apply { writeText("not a gzip stream") }).size)
    }

    @Test
    fun tooLittleStorageAsksFirstAndAQuotedPathStaysOneArgument() {
        // The apostrophe and space in the folder name test the shell quoting.
        val target = File(dir, "it's rom").path
        AppTestSupport.saveHistory(listOf(DownloadManager.DownloadTask("${AppTestSupport.server.base}/files/galaxy.tar.gz", "com.example.galaxy").apply {
            status = DownloadStatus.FINISH
            downloadType = "2"
            targetPath = target
            outputPath = File(dir, "galaxy.tar.gz").path
            // appStorageSpace 100 is the figure the dialog text quotes.
            appStorageSpace = 100
        }))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        shownApps(root)
        val row = root.allViews(TextView::class.java).first { it.text == "星际远征" && it.isShown }.parent as android.view.View
        assertEquals("安装", row.findViewById<TextView>(R.id.progress_status).text.toString())
        row.findViewById<android.view.View>(R.id.button_container).performClick()

        // Clicking install opens a dialog before any command is sent.
        val dialog = ShadowDialog.getLatestDialog()
        val content = dialog.window!!.decorView.allViews(TextView::class.java).first { it.id == R.id.tv_content }
        assertTrue(content.text.contains("大于 100 G"))
        val commands = AppTestSupport.server.commands
        // The commands recorded so far are counted, so the wait below can tell when a new one
        // arrives.
        val before = commands.size
        dialog.window!!.decorView.findViewById<TextView>(R.id.tv_confirm).performClick()
        settle { commands.size > before }
        // Each single quote in the path becomes '\'' (close the quote, add an escaped quote,
        // reopen), so 'it'\''s rom' reaches the shell as the single word it's rom, space included.
        assertEquals("rm -rf '$dir/it'\\''s rom';mkdir -p '$dir/it'\\''s rom';chmod -R 777 '$dir';", commands.last()["command"].asString)
    }
}
