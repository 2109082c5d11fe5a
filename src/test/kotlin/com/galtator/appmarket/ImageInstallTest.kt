/*
 * Follows an image-type app from the home list through download, unpacking and install on the pod.
 * The test clicks the row's button and watches its label until unpacking begins, while the stub
 * server records the shell commands and the install request. The test then registers the package
 * in the shadow package manager and expects the row to offer to open it. Finally it reads the
 * unpacked files under the target, checks the last two commands that prepare and open up the
 * target, and checks that the downloaded archive was removed.
 */
package com.galtator.appmarket

import android.content.pm.PackageInfo
import android.widget.TextView
import com.galtator.appmarket.AppTestSupport.allViews
import com.galtator.appmarket.AppTestSupport.app
import com.galtator.appmarket.AppTestSupport.settle
import com.galtator.appmarket.HomeTest.Companion.shownApps
import com.galtator.appmarket.services.DownloadManager
import com.galtator.appmarket.ui.home.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImageInstallTest {
    init {
        AppTestSupport.host()
    }

    @Test
    fun anImageIsDownloadedUnpackedIntoItsTargetAndInstalledOnThePod() {
        AppTestSupport.bindFileDownloaderService()
        val server = AppTestSupport.server
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        shownApps(root)
        // The row is looked up again on each call instead of being held, so every check reads the
        // row that is currently bound.
        fun button() = (root.allViews(TextView::class.java).first { it.text == "星际远征" && it.isShown }.parent as android.view.View)
            .findViewById<android.view.View>(R.id.button_container)
        fun buttonText() = button().findViewById<TextView>(R.id.progress_status).text.toString()
        button().performClick()
        // This is the first unpack progress label, which appears once the download has finished.
        settle { buttonText() == "解压中:0%" }

        // the pod installs the app once asked to (the host's part)
        settle(60000) { server.imageInstalls.isNotEmpty() }
        // Registering the package in the shadow package manager is what makes the row show as
        // installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.galaxy" })
        settle { buttonText() == "打开" }

        // The target root is target/pod unless market.image.root is set, and the app unpacks into
        // galaxy/rom under it.
        val target = File(System.getProperty("market.image.root", "target/pod"), "galaxy/rom").absoluteFile
        assertEquals("level=1\n", File(target, "data/config.ini").readText())
        assertEquals("map-start\n", File(target, "data/maps/start.map").readText())
        val commands = server.commands.map { it["command"].asString }
        // Before unpacking, the target is wiped and recreated and its parent is opened to all.
        // Afterwards only the target itself is opened. Every path is single-quoted.
        assertEquals("rm -rf '$target';mkdir -p '$target';chmod -R 777 '${target.parent}';", commands[commands.size - 2])
        assertEquals("chmod -R 777 '$target';", commands.last())
        assertEquals("pad-test-01", server.imageInstalls.last()["padCode"].asString)
        assertFalse(File(DownloadManager.findDownloadTaskByPackageName("com.example.galaxy")!!.outputPath!!).exists())
    }
}
