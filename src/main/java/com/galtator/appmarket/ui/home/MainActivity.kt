/*
 * Builds the market's home screen, where a bottom tab bar drives a ViewPager2 of SubFragment
 * pages, one per MainTAB and chosen by position. The top bar opens search and the download list.
 * After setup, the screen asks the server whether the market may run on this device and exits if
 * it may not, then starts an update check.
 */
package com.galtator.appmarket.ui.home

import android.Manifest
import android.content.Intent
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lxj.androidktx.core.click
import com.galtator.appmarket.R
import com.galtator.appmarket.base.BaseCompatActivity
import com.galtator.appmarket.databinding.ActivityMainBinding
import com.galtator.appmarket.services.httpCall
import com.galtator.appmarket.ui.download.DownloadActivity
import com.galtator.appmarket.ui.search.SearchActivity
import com.galtator.appmarket.update.CheckUpdateUtil
import com.galtator.appmarket.util.AppScope
import com.galtator.appmarket.util.CloudDeviceUtils
import com.galtator.appmarket.util.launchSafe
import kotlinx.coroutines.launch

class MainActivity : BaseCompatActivity<ActivityMainBinding>() {
    companion object {
        const val TAG = "MainActivity"
    }

    override fun inflateViewBinding(inflater: LayoutInflater) = ActivityMainBinding.inflate(inflater)

    override fun setUp() {
        // No callback is attached, so the permission outcome does not affect the rest of setup.
        PermissionUtils.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).request()
        binding.tvSearch.click { SearchActivity.startSelf(this) }
        binding.iconDownload.setOnClickListener {
            startActivity(Intent(this, DownloadActivity::class.java))
        }

        // Keep these entries in MainTAB's declaration order, because the page position indexes
        // both this list and MainTAB.values(), and both hold four entries.
        val mTabEntities = arrayListOf<CustomTabEntity>(
            TabEntity("推荐", R.mipmap.ic_recomand, R.mipmap.ic_recomand_2),
            TabEntity("应用", R.mipmap.ic_app, R.mipmap.ic_app_2),
            TabEntity("游戏", R.mipmap.ic_game, R.mipmap.ic_game_2),
            TabEntity("工具", R.mipmap.ic_tool, R.mipmap.ic_tool_2)
        )

        binding.viewpager.adapter =
            object : FragmentStateAdapter(this) {
                override fun getItemCount() = mTabEntities.size
                override fun createFragment(position: Int): Fragment {
                    // Position 2, for example, yields MainTAB.GAME.
                    return SubFragment.newInstance(MainTAB.values()[position])
                }
            }
        binding.viewpager.offscreenPageLimit = 1
        // With swiping disabled, pages change only through the tab listener below, so no page
        // callback is needed to sync the tab bar back.
        binding.viewpager.isUserInputEnabled = false
        binding.tabBottom.setTabData(mTabEntities)
        binding.tabBottom.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                binding.viewpager.setCurrentItem(position, true)
            }

            override fun onTabReselect(position: Int) {
            }
        })

        // Exit the app when the server disables the market for this device
        lifecycleScope.launch {
            val res = httpCall { getAppChannelSwitch(CloudDeviceUtils.serialno()) }
            // The app exits only when the call succeeds and the flag is explicitly false; a failed
            // call, null data or a null flag leaves it running.
            if (res.isOk()) {
                if (res.data?.marketUseFlag == false) {
                    ToastUtils.showShort("不允许运行!")
                    AppUtils.exitApp()
                }
            }
        }
        checkUpdate()
    }

    private fun checkUpdate() {
        // Launched on AppScope rather than lifecycleScope, so it is not cancelled with this
        // activity's lifecycleScope.
        AppScope.launchSafe {
            CheckUpdateUtil.checkUpdate(this@MainActivity)
        }
    }
}
