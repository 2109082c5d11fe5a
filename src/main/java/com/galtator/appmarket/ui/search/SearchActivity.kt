/*
 * Ties the search box, the history chips and the hot-keyword chips to AppSearcher. Each search,
 * whether typed, sent from the keyboard or picked from a chip, goes through search(), which sets
 * the box text, starts AppSearcher's search and redraws the history. setUp attaches the results
 * fragment once. It draws the history at once, while the hot keywords arrive later from a
 * coroutine tied to the activity's lifecycle.
 */
package com.galtator.appmarket.ui.search

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.lifecycleScope
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.galtator.appmarket.Const
import com.galtator.appmarket.base.BaseCompatActivity
import com.galtator.appmarket.databinding.ActivitySearchBinding
import com.galtator.appmarket.ui.download.DownloadActivity
import com.galtator.appmarket.ui.home.AppListFragment
import com.galtator.appmarket.util.VMOSMMKV
import com.galtator.appmarket.widget.SearchView
import kotlinx.coroutines.launch

/**
 * Search box with hot keywords and saved history as chips; results are listed by an
 * AppListFragment without a tab, which follows AppSearcher.keyword.
 */
class SearchActivity : BaseCompatActivity<ActivitySearchBinding>() {
    companion object {
        fun startSelf(context: Context) {
            context.startActivity(Intent(context, SearchActivity::class.java))
        }
    }

    private val searchView get() = binding.searchView as SearchView

    override fun inflateViewBinding(inflater: LayoutInflater) = ActivitySearchBinding.inflate(inflater)

    override fun setUp() {
        binding.toolbarBack.click { finish() }
        binding.iconDownload.click { startActivity(Intent(this, DownloadActivity::class.java)) }
        binding.tvSearch.click { search(searchView.getInputText().toString()) }
        // Returns true only for the search action, so the keyboard handles every other action as
        // usual.
        searchView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(searchView.getInputText().toString())
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        // Removes the stored history and redraws it, so the section follows what AppSearcher now
        // returns.
        binding.ivClearHistory.click {
            VMOSMMKV.defaultConfig().remove(Const.MMKey.SEARCH_KEYWORD_HISTORY)
            showHistory()
        }
        supportFragmentManager.beginTransaction()
            .replace(binding.fragmentContainer.id, AppListFragment.newInstance(null))
            .commit()
        showHistory()
        lifecycleScope.launch {
            showChips(binding.cgHot, AppSearcher.fetchHotSearch())
            // Counts the chips after blank words are filtered out, so a hot list such as ["", " "]
            // leaves the section hidden.
            binding.clHotSearch.visibleOrGone(binding.cgHot.childCount > 0)
        }
    }

    private fun search(word: String) {
        searchView.setKeyword(word)
        AppSearcher.startSearch(word)
        // Redraws after the search starts, so the chips show whatever history AppSearcher holds
        // once the search has begun.
        showHistory()
    }

    private fun showHistory() {
        showChips(binding.cgHistory, AppSearcher.getSavedHistory() ?: emptyList())
        binding.clSearchHistory.visibleOrGone(binding.cgHistory.childCount > 0)
    }

    private fun showChips(group: ChipGroup, words: List<String>) {
        // Clearing first makes each call replace the chips rather than add to them.
        group.removeAllViews()
        words.filter { it.isNotBlank() }.forEach { word ->
            group.addView(Chip(this).apply {
                text = word
                // A chip runs the same search() path as a typed word, so its word also goes into
                // the box.
                setOnClickListener { search(word) }
            })
        }
    }
}
