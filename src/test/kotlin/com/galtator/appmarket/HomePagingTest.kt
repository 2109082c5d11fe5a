/*
 * Checks that the home list pages through the server's results. Before the host is set up, it
 * copies the stub market data, replaces its apps array with 25 tools, and points the market.data
 * property at the copy. The test then opens the tools tab and scrolls to the end twice. It checks
 * the names shown and the pageNo of every listMarket call the server recorded for appType 3.
 */
package com.galtator.appmarket

import androidx.recyclerview.widget.RecyclerView
import com.galtator.appmarket.AppTestSupport.allViews
import com.galtator.appmarket.AppTestSupport.settle
import com.galtator.appmarket.HomeTest.Companion.selectTab
import com.galtator.appmarket.HomeTest.Companion.shownApps
import com.galtator.appmarket.ui.home.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Its own server data: 25 tools, more than one page of 20. */
@RunWith(RobolectricTestRunner::class)
class HomePagingTest {
    init {
        // A system property lasts for the whole JVM, so once any instance has set it, later
        // instances reuse that file instead of writing a new one.
        if (System.getProperty("market.data") == null) {
            // Each tool i has appType 3 and carries its number in its name, package and download
            // count.
            val apps = (1..25).joinToString(",") { i ->
                """{"appId": $i, "appName": "工具$i", "appPkg": "com.example.tool$i", "appIcon": "", "appType": 3,
                   "downloadCount": $i, "recommend": false, "downloadType": "1", "appMarketChannelList": []}"""
            }
            val data = File.createTempFile("market", ".json")
            // The regex is non-greedy with DOT_MATCHES_ALL, so it replaces everything from the
            // apps key up to the first line made of two spaces, a closing bracket and a comma. The
            // stub file must close its apps array with exactly that layout.
            data.writeText(File("stubs/data/market.json").readText()
                .replace(Regex("\"apps\": \\[.*?\\n  ],", RegexOption.DOT_MATCHES_ALL), "\"apps\": [$apps],"))
            System.setProperty("market.data", data.path)
        }
        AppTestSupport.host()
    }

    @Test
    fun loadMoreAppendsTheNextPageAndAShortPageEndsPaging() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        selectTab(activity, 3)
        val calls = AppTestSupport.server.apiCalls
        val root = activity.window.decorView
        // The first page holds 20 of the 25 tools.
        settle { shownApps(root).size == 20 }
        // the user scrolls to the end of the list
        val list = root.allViews(RecyclerView::class.java).first { it.id == R.id.app_list && it.isShown && it.getGlobalVisibleRect(android.graphics.Rect()) }
        // Scrolling to the last item loads page 2, which brings the remaining 5.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        settle { shownApps(root).size == 25 }
        // Scrolling to the end again after the short page must not ask for a page 3; the pageNo
        // check below confirms this.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        assertEquals((1..25).map { "工具$it" }, shownApps(activity.window.decorView))
        settle { true }
        val toolPages = calls.filter { it.contains("listMarket") && it.contains("\"appType\":3") }
        // Exactly pages 1 and 2 were requested for the tools type, in that order.
        assertEquals(listOf(1, 2), toolPages.map { Regex("\"pageNo\":(\\d+)").find(it)!!.groupValues[1].toInt() })
    }
}
