/*
 * Shows one paged list of apps for a main tab and an optional sub tab, filled from AppSearcher.
 * setUp routes three triggers into doSearch: changes in observed search data, pull-to-refresh and
 * scroll-to-end load-more. doSearch picks a fetch by tab, then replaces or appends the adapter's
 * data depending on mPageIndex. mPageIndex is the shared paging state: the observers and the
 * refresh listener reset it to FIRST_PAGE, load-more leaves it alone, and doSearch advances it
 * only after a non-empty page. The adapter's event bus is registered in setUp and released in
 * onDestroy.
 */
package com.galtator.appmarket.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.lxj.androidktx.core.visibleOrGone
import com.galtator.appmarket.R
import com.galtator.appmarket.databinding.FragmentAppListBinding
import com.galtator.appmarket.ui.search.AppSearcher
import kotlinx.coroutines.launch

class AppListFragment : Fragment() {
    companion object {
        const val PAGE_SIZE = 20
        const val FIRST_PAGE = 1

        /**
         * Both tabs go into the arguments as Serializable; a null tab puts the fragment in
         * keyword-search mode in doSearch.
         */
        fun newInstance(tab: MainTAB?, subTab: SubTAB? = null): AppListFragment {
            val args = Bundle()
            args.putSerializable("KEY_MAIN_TAB", tab)
            args.putSerializable("KEY_SUB_TAB", subTab)
            val fragment = AppListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var binding: FragmentAppListBinding
    /**
     * Built lazily, on first use in setUp, with the fragment's lifecycleScope.
     */
    private val mAppListAdapter: AppListAdapter by lazy { AppListAdapter(R.layout.app_list_item, lifecycleScope) }

    /**
     * Read and written from both the observers and the coroutine in doSearch.
     */
    @Volatile
    private var mPageIndex = FIRST_PAGE

    /**
     * A missing argument or one of another type yields null.
     */
    private val mainTAB: MainTAB? by lazy { arguments?.getSerializable("KEY_MAIN_TAB") as? MainTAB }
    private val subTAB: SubTAB? by lazy { arguments?.getSerializable("KEY_SUB_TAB") as? SubTAB }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with the fragment's own layoutInflater and not attached to the container.
        binding = FragmentAppListBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUp()
    }

    private fun setUp() {
        // Only the recommend tab's phone sub tab follows the phone's package set; every other tab
        // follows the search keyword.
        if (mainTAB == MainTAB.RECOMMEND && subTAB == SubTAB.PHONE_RECOMMEND) {
            AppSearcher.realPhoneApps.observe(viewLifecycleOwner) {
                // A new package set restarts from page 1, replacing the list instead of appending
                // to it. The refresh shows its animation only, so its listener does not load again.
                mPageIndex = FIRST_PAGE
                binding.srlAppList.autoRefreshAnimationOnly()
                doSearch()
            }
        } else {
            // Each keyword change restarts this list from page 1.
            AppSearcher.keyword.observe(viewLifecycleOwner) {
                mPageIndex = FIRST_PAGE
                binding.srlAppList.autoRefreshAnimationOnly()
                doSearch()
            }
        }
        // Refresh restarts at page 1; the phone sub tab asks AppSearcher for the packages again
        // instead of searching here.
        binding.srlAppList.setOnRefreshListener {
            mPageIndex = FIRST_PAGE
            if (mainTAB == MainTAB.RECOMMEND && subTAB == SubTAB.PHONE_RECOMMEND) {
                AppSearcher.firstGetRealPhoneAppPackages()
            } else {
                doSearch()
            }
        }
        mAppListAdapter.registerEventBus()
        mAppListAdapter.loadMoreModule.isEnableLoadMore = true
        // Load-more keeps mPageIndex, so the next page is appended.
        mAppListAdapter.loadMoreModule.setOnLoadMoreListener {
            doSearch()
        }
        binding.appList.adapter = mAppListAdapter
        val emptyView = layoutInflater.inflate(R.layout.download_item_empty, null, false)
        // The empty view fills the list area.
        emptyView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mAppListAdapter.setEmptyView(emptyView)
        // Called on every setup, whatever the tab.
        AppSearcher.firstGetRealPhoneAppPackages()
    }

    private fun doSearch() {
        lifecycleScope.launch {
            val apps = when {
                // With no main tab the list shows keyword results and is hidden while the keyword
                // is null.
                mainTAB == null -> {
                    binding.srlAppList.visibleOrGone(AppSearcher.keyword.value != null)
                    AppSearcher.fetchApps(
                        keyword = AppSearcher.keyword.value,
                        page = mPageIndex,
                        pageSize = PAGE_SIZE,
                        fetchRealManifest = false,
                    )
                }

                subTAB == SubTAB.PHONE_RECOMMEND -> AppSearcher.fetchRealPhoneApps(page = mPageIndex, pageSize = PAGE_SIZE)

                else -> {
                    // RECOMMEND gets no type filter; any other tab filters by its appType.
                    val appType: Int? =
                        if (mainTAB !in listOf(MainTAB.RECOMMEND, null)) mainTAB?.appType else null
                    AppSearcher.fetchApps(
                        keyword = "",
                        page = mPageIndex,
                        pageSize = PAGE_SIZE,
                        fetchRealManifest = mainTAB == MainTAB.RECOMMEND,
                        type = appType,
                    )
                }
            }
            // At page 1 or below the data is replaced; later pages are appended.
            if (mPageIndex <= FIRST_PAGE) mAppListAdapter.setNewInstance(apps) else mAppListAdapter.addData(apps)
            // A short page marks the end: 12 of 20 calls loadMoreEnd. A full page of 20 keeps
            // load-more open, even if the next page is empty. It comes after setNewInstance, which
            // resets the load-more state.
            if (apps.size < PAGE_SIZE) mAppListAdapter.loadMoreModule.loadMoreEnd(false) else mAppListAdapter.loadMoreModule.loadMoreComplete()
            // Stops whichever indicator matches the request: refresh for page 1, load-more after
            // it.
            if (mPageIndex <= FIRST_PAGE) binding.srlAppList.finishRefresh() else binding.srlAppList.finishLoadMore()
            // An empty page does not advance, so the next load-more asks for the same page again.
            // After two pages of 20, the index is 3.
            if (apps.isNotEmpty()) ++mPageIndex
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mAppListAdapter.releaseEventBus()
    }
}
