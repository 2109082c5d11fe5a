/*
 * Checks SearchActivity and the search history kept by AppSearcher. The first test waits for the
 * hot-word chips, then searches by typing and by tapping a chip, and reads the results with
 * shownApps and the history from the history chips. Clearing removes the chips, hides the history
 * section and leaves no saved history. The second test calls startSearch directly to pin down the
 * history rules.
 */
package com.galtator.appmarket

import com.galtator.appmarket.AppTestSupport.settle
import com.galtator.appmarket.HomeTest.Companion.shownApps
import com.galtator.appmarket.ui.search.AppSearcher
import com.galtator.appmarket.ui.search.SearchActivity
import com.galtator.appmarket.widget.SearchView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    init {
        AppTestSupport.host()
    }

    /**
     * Chip labels in child order, which for the history is newest first.
     */
    private fun chips(group: ChipGroup) = (0 until group.childCount).map { (group.getChildAt(it) as Chip).text.toString() }

    @Test
    fun searchingListsTheMatchesAndKeepsTheWordInHistory() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val b = activity.binding
        // The hot words arrive after the screen opens, so the test waits for the first chip.
        settle { b.cgHot.childCount > 0 }
        assertEquals(listOf("天气", "音乐", "象棋", "笔记"), chips(b.cgHot))

        (b.searchView as SearchView).setText("播放")
        b.tvSearch.performClick()
        assertEquals(listOf("音乐播放器"), shownApps(b.root))
        assertEquals("播放", chips(b.cgHistory).first())

        // Tapping a chip puts its word in the box and searches for it, which moves that word ahead
        // of the earlier one in the history.
        b.cgHot.getChildAt(2).performClick()
        assertEquals("象棋", (b.searchView as SearchView).getInputText().toString())
        settle { shownApps(b.root) == listOf("中国象棋") }
        assertEquals(listOf("象棋", "播放"), chips(b.cgHistory).take(2))

        b.ivClearHistory.performClick()
        assertEquals(0, b.cgHistory.childCount)
        assertEquals(View.GONE, b.clSearchHistory.visibility)
        assertNull(AppSearcher.getSavedHistory())
    }

    @Test
    fun historyIsNewestFirstEachWordOnceWithoutCommasAndSkipsBlanks() {
        // Worked case: after 天气 comes a,b, which is stored as ab. The second 天气 moves back to the
        // front instead of being added twice. The blank and null searches add nothing, which
        // leaves 天气 then ab.
        AppSearcher.startSearch("天气")
        AppSearcher.startSearch("a,b")
        AppSearcher.startSearch("天气")
        AppSearcher.startSearch("   ")
        AppSearcher.startSearch(null)
        assertEquals(listOf("天气", "ab"), AppSearcher.getSavedHistory())
        settle { AppSearcher.keyword.value == null }
    }
}
