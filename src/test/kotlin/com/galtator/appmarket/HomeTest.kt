/*
 * Checks MainActivity's home screen against the stub server: the bottom tabs each list their apps,
 * and the search and download icons open their screens. The companion holds helpers that other
 * test classes import. selectTab clicks a bottom tab and waits for the pager to settle on it,
 * shownApps reads the names from whichever app list is visible, and startedActivities drains the
 * activity starts recorded by the shadow. Tests select a tab before reading its list, so the names
 * come from the page the user sees.
 */
package com.galtator.appmarket

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.azhon.appupdate.view.UpdateDialogActivity
import com.flyco.tablayout.CommonTabLayout
import com.galtator.appmarket.AppTestSupport.allViews
import com.galtator.appmarket.AppTestSupport.layoutLists
import com.galtator.appmarket.AppTestSupport.settle
import com.galtator.appmarket.ui.home.AppListAdapter
import com.galtator.appmarket.ui.download.DownloadActivity
import com.galtator.appmarket.ui.home.MainActivity
import com.galtator.appmarket.ui.search.SearchActivity
import com.galtator.appmarket.update.CheckUpdateUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    init {
        AppTestSupport.host()
    }

    companion object {
        /** The apps the visible list shows, once it has loaded. */
        fun shownApps(root: View): List<String> {
            var names = emptyList<String>()
            settle {
                names = root.allViews(RecyclerView::class.java)
                    .filter { it.id == R.id.app_list && it.isShown && it.getGlobalVisibleRect(android.graphics.Rect()) }
                    .flatMap { (it.adapter as AppListAdapter).data.map { app -> app.appName!! } }
                names.isNotEmpty()
            }
            return names
        }

        fun selectTab(activity: MainActivity, index: Int) {
            ((activity.binding.tabBottom.getChildAt(0) as android.view.ViewGroup).getChildAt(index)).performClick()
            val pager = activity.binding.viewpager
            // The wait needs both the target page and an idle scroll state, because a page that is
            // still sliding can appear next to the old one.
            settle { pager.currentItem == index && pager.scrollState == androidx.viewpager2.widget.ViewPager2.SCROLL_STATE_IDLE }
        }

        /** The classes of the activities started since the last call. */
        fun startedActivities(activity: android.app.Activity): List<String> =
            generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component!!.className }.toList()
    }

    @Test
    fun theTabsListTheirAppsFromTheServer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        // The default tab lists the recommended apps in the order the server returns them.
        assertEquals(listOf("天气预报", "音乐播放器", "中国象棋", "星际远征", "文件管理"), shownApps(root))
        selectTab(activity, 2)
        assertEquals(listOf("中国象棋", "星际远征", "消消乐", "赛车竞速"), shownApps(root))
        val row = root.allViews(TextView::class.java).first { it.text == "中国象棋" && it.isShown }
        // The row shows the download count from the stub data, 4210 for this app, followed by a
        // suffix.
        assertEquals("4210次下载", (row.parent as View).findViewById<TextView>(R.id.download_des).text.toString())

        // This drains the starts made during setup, so only the two clicks below are compared.
        startedActivities(activity)
        activity.binding.tvSearch.performClick()
        activity.binding.iconDownload.performClick()
        assertEquals(setOf(SearchActivity::class.java.name, DownloadActivity::class.java.name),
            startedActivities(activity).filter { it.startsWith("com.galtator") }.toSet())
    }

    @Test
    fun eachTabFiltersByItsTypeAndRecommendAsksForRecommendedApps() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        shownApps(root)
        // The first tab's request carries recommendFlag 1.
        assertTrue(AppTestSupport.server.apiCalls.any { it.contains("listMarket") && it.contains("\"recommendFlag\":1") })
        selectTab(activity, 1)
        assertEquals(listOf("天气预报", "音乐播放器", "随手笔记", "相册"), shownApps(root))
        val zeroDownloads = root.allViews(TextView::class.java).first { it.text == "随手笔记" && it.isShown }
        // An app with no downloads hides its count with INVISIBLE rather than GONE, so the row
        // keeps its layout.
        assertEquals(View.INVISIBLE, (zeroDownloads.parent as View).findViewById<View>(R.id.download_des).visibility)
        selectTab(activity, 3)
        assertEquals(listOf("文件管理", "计算器", "手电筒", "录音机"), shownApps(root))
        // a short first page ends paging: no second page is asked for
        settle { true }
        // Among listMarket requests for appType 1, only pageNo 1 may appear; the page number is
        // compared as a string.
        val appPages = AppTestSupport.server.apiCalls.filter { it.contains("listMarket") && it.contains("\"appType\":1") }
        assertEquals(listOf("1"), appPages.map { Regex("\"pageNo\":(\\d+)").find(it)!!.groupValues[1] })
    }
}
