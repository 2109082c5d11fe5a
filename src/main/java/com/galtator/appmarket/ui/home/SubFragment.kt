/*
 * Shows one main tab's content as a nested ViewPager2 of AppListFragment pages, kept in step with
 * a top tab bar. The main tab arrives through the arguments that newInstance sets. The recommend
 * tab gets two visible sub tabs, and every other tab gets a single untitled page. Selecting a tab
 * moves the pager, and changing the page moves the tab highlight.
 */
package com.galtator.appmarket.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lxj.androidktx.core.visible
import com.galtator.appmarket.databinding.FragmentSubBinding

class SubFragment : Fragment() {

    private lateinit var binding: FragmentSubBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?{
        binding = FragmentSubBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is null when the fragment was created without newInstance arguments, and that null
        // is passed on to AppListFragment unchanged.
        val mainTab = arguments?.getSerializable(KEY_MAIN_TAB) as? MainTAB

        // Only RECOMMEND makes tabTop visible; for other tabs, its visibility comes from the
        // layout.
        val subTabs = if (mainTab == MainTAB.RECOMMEND) {
            binding.tabTop.visible()
            arrayListOf<CustomTabEntity>(
                TabEntity("热门应用", 0, 0),
                TabEntity("本机应用", 0, 0)
            )
        } else {
            // The single page maps to position 0, so GAME, for example, yields AppListFragment for
            // GAME and HOT_RECOMMEND.
            arrayListOf<CustomTabEntity>(TabEntity("", 0, 0))
        }

        binding.viewpager.isUserInputEnabled = false
        binding.viewpager.offscreenPageLimit = 1
        binding.viewpager.adapter =
            object : FragmentStateAdapter(this) {
                override fun getItemCount() = subTabs.size
                override fun createFragment(position: Int): Fragment {
                    // The page position indexes SubTAB.values(), so subTabs can hold at most two
                    // entries.
                    return AppListFragment.newInstance(mainTab, SubTAB.values()[position])
                }
            }

        binding.tabTop.setTabData(subTabs)
        binding.tabTop.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                binding.viewpager.setCurrentItem(position, true)
            }

            override fun onTabReselect(position: Int) {
            }
        })
        binding.viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                binding.tabTop.setCurrentTab(position)
            }
        })

    }

    companion object {
        const val KEY_MAIN_TAB = "KEY_MAIN_TAB"
        const val KEY_SUB_TAB = "KEY_SUB_TAB"
        fun newInstance(mainTAB: MainTAB):SubFragment{
            val args = Bundle().apply {
                putSerializable(KEY_MAIN_TAB, mainTAB)
            }
            val fragment = SubFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
