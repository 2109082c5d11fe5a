/*
 * Checks that Robolectric starts the manifest's application class and that MainActivity shows four
 * bottom tabs with the expected titles.
 */
package com.galtator.appmarket

import android.widget.TextView
import com.flyco.tablayout.CommonTabLayout
import com.galtator.appmarket.AppTestSupport.allViews
import com.galtator.appmarket.ui.home.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    init {
        AppTestSupport.host()
    }

    @Test
    fun appStartsAndMainShowsItsBottomTabs() {
        assertTrue(AppTestSupport.app is MainApplication)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.binding.tabBottom
        // Both the count and the titles are read from the tab layout after setup.
        assertEquals(4, tabs.tabCount)
        assertEquals(listOf("推荐", "应用", "游戏", "工具"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
    }
}
