/*
 * Shows two tabs, each backed by a DownloadFragment of a different type, inside a ViewPager2 that
 * cannot be swiped, so tab taps drive paging. A page-change callback copies the selected page back
 * onto the tab bar. A switch shows a stored boolean config flag, which defaults to true, and
 * writes each toggle back. The back button finishes the activity.
 */
package com.galtator.appmarket.ui.download

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lxj.androidktx.core.click
import com.galtator.appmarket.Const
import com.galtator.appmarket.databinding.ActivityDownloadBinding
import com.galtator.appmarket.ui.download.DownloadListAdapter.DownloadItemBean
import com.galtator.appmarket.ui.home.TabEntity
import com.galtator.appmarket.util.VMOSMMKV

class DownloadActivity : AppCompatActivity() {
    private lateinit var binding: ActivityDownloadBinding;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDownloadBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbarBack.click {
            finish()
        }
        // Read here and written by the listener below under the same key.
        binding.autoDeletePackage.isChecked =
            VMOSMMKV.defaultConfig().decodeBool(Const.MMKV_KEY_CONFIG_REMOVE_PACKAGE_AT_INSTALLED, true)
        // The listener is attached only after the stored value is applied, so loading the initial
        // state does not trigger a write.
        binding.autoDeletePackage.setOnCheckedChangeListener { buttonView, isChecked ->
            VMOSMMKV.defaultConfig().putBoolean(Const.MMKV_KEY_CONFIG_REMOVE_PACKAGE_AT_INSTALLED, isChecked)
        }
        // The size of this list sets the page count, so each entry added here adds a page.
        val list = arrayListOf<CustomTabEntity>(TabEntity("下载中", 0, 0), TabEntity("已完成", 0, 0))

        binding.viewpager.adapter = object :
            FragmentStateAdapter(this@DownloadActivity) {
            override fun getItemCount(): Int {
                return list.size
            }

            // Only position 0 gets the downloading type; any other position gets the finished
            // type.
            override fun createFragment(position: Int): Fragment {
                // first tab lists running downloads, second the finished ones
                return DownloadFragment.newInstance(
                    if (position == 0) DownloadItemBean.TYPE_DOWNLOADING else DownloadItemBean.TYPE_FINISH
                )
            }

        }
        binding.tabLayout.setTabData(list)
        binding.tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // The second argument makes the pager animate to the page.
                binding.viewpager.setCurrentItem(position, true)
            }

            override fun onTabReselect(position: Int) {
            }

        })
        // With two pages, a limit of 2 keeps both fragments alive while off screen.
        binding.viewpager.offscreenPageLimit = 2
        // Swiping is turned off, so only tab taps move the pager.
        binding.viewpager.isUserInputEnabled = false
        binding.viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps the tab indicator in step with the current page.
                binding.tabLayout.currentTab = position
            }
        })
    }
}
