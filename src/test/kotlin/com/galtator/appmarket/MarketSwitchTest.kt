/*
 * Checks that the market closes only when its serial maps to an explicitly disabled market. Each
 * case overrides ro.serialno before building MainActivity. A security manager records each exit
 * status and throws instead of letting the JVM stop, so the test keeps running. A serial with a
 * null flag keeps the activity open. A disabled one makes the app exit with status 0, and by then
 * the first activity is finishing as well.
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
class MarketSwitchTest {
    init {
        AppTestSupport.host()
    }

    @Test
    fun onlyAnExplicitlyDisabledMarketExits() {
        val exits = mutableListOf<Int>()
        // The process's exit is the host's part: record it instead.
        System.setSecurityManager(object : SecurityManager() {
            // Every other permission check is allowed, so only exits are intercepted.
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(status: Int) {
                exits.add(status)
                // Throwing stops the exit, and the code that asked for it receives this exception.
                throw SecurityException("exit $status")
            }
        })
        try {
            ShadowSystemProperties.override("ro.serialno", "pad-flag-null")
            val stays = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            shownApps(stays.window.decorView)
            assertTrue(exits.isEmpty())
            assertFalse(stays.isFinishing)

            ShadowSystemProperties.override("ro.serialno", "pad-disabled")
            // The exit can happen during setup. In that case the exception ends the build and
            // there is no activity left to check.
            val exiting = try {
                Robolectric.buildActivity(MainActivity::class.java).setup().get().also { a -> settle(5000) { a.isFinishing } }
            } catch (e: SecurityException) {
                null
            }
            assertEquals(0, exits.first())
            exiting?.let { assertTrue(it.isFinishing) }
            // The activity built in the first case is also finishing after the exit.
            assertTrue(stays.isFinishing)
        } finally {
            // The manager is removed in finally, so later tests run without it even if an
            // assertion fails.
            System.setSecurityManager(null)
        }
    }
}
