/*
 * Checks the app's self-update flow. With the same version as the server, opening the home screen
 * starts no update dialog. After ro.product.brand is overridden, calling
 * CheckUpdateUtil.checkUpdate directly starts UpdateDialogActivity, which the test builds itself
 * to read its texts and press the upgrade button. The download then ends in an installer intent
 * for AppStores.apk. A further check while the dialog is still open starts nothing.
 */
package com.galtator.appmarket

import android.widget.TextView
import com.azhon.appupdate.view.UpdateDialogActivity
import com.galtator.appmarket.AppTestSupport.allViews
import com.galtator.appmarket.AppTestSupport.settle
import com.galtator.appmarket.HomeTest.Companion.shownApps
import com.galtator.appmarket.HomeTest.Companion.startedActivities
import com.galtator.appmarket.ui.home.MainActivity
import com.galtator.appmarket.update.CheckUpdateUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    init {
        AppTestSupport.host()
    }

    @Test
    fun aNewerServerVersionOpensTheUpdateDialogOnce() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shownApps(activity.window.decorView)
        // The check run at startup sees the same version, so no dialog is started.
        assertFalse("same version: no dialog", UpdateDialogActivity::class.java.name in startedActivities(activity))

        ShadowSystemProperties.override("ro.product.brand", "bytedance")
        // runBlocking waits for the suspend check to finish before the starts are read.
        runBlocking { CheckUpdateUtil.checkUpdate(activity) }
        assertEquals(listOf(UpdateDialogActivity::class.java.name), startedActivities(activity))
        // Robolectric only records a started activity and does not run it, so the dialog is built
        // here to inspect it.
        val dialog = Robolectric.buildActivity(UpdateDialogActivity::class.java).setup().get()
        val texts = dialog.window.decorView.allViews(TextView::class.java).map { it.text.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf("发现新版本 2.2.0.0", "6.0MB", "新增下载管理")))

        // its update button downloads the new APK and opens the installer on it
        dialog.window.decorView.allViews(android.widget.Button::class.java).first { it.text == "升级" }.performClick()
        var install: android.content.Intent? = null
        // The starts recorded on the application are searched for the one with the APK MIME type;
        // any other starts are skipped.
        settle { install = generateSequence { org.robolectric.Shadows.shadowOf(AppTestSupport.app).nextStartedActivity }
            .firstOrNull { it.type == "application/vnd.android.package-archive" }; install != null }
        assertTrue(install!!.data.toString().endsWith("AppStores.apk"))

        // The dialog was never finished, so it still counts as open and no second dialog may
        // start.
        runBlocking { CheckUpdateUtil.checkUpdate(activity) }
        assertEquals("a dialog is open: no second one", emptyList<String>(), startedActivities(activity))
        assertFalse(dialog.isFinishing)
    }
}
