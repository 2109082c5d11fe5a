/*
 * Shows the given channels as a four-column grid in a bottom popup. A tap on a cell dismisses the
 * popup, then hands that channel to onChannelClick; cancel only dismisses.
 */
package com.galtator.appmarket.ui.home

import android.content.Context
import com.lxj.androidktx.core.click
import com.lxj.androidktx.util.SafeGridLayoutManager
import com.lxj.xpopup.core.BottomPopupView
import com.galtator.appmarket.R
import com.galtator.appmarket.databinding.PopupChannelChooseBinding
import com.galtator.appmarket.services.vo.ListMarketResp

class ChannelChoosePopup(
    context: Context,
    private val channels: List<ListMarketResp.AppMarketChannel>,
    private val onChannelClick: (channel: ListMarketResp.AppMarketChannel) -> Unit,
) : BottomPopupView(context) {

    private lateinit var binding: PopupChannelChooseBinding
    private val channelAdapter: ChannelAdapter by lazy { ChannelAdapter() }

    override fun onCreate() {
        super.onCreate()
        // Binds to the view inflated from getImplLayoutId's layout.
        binding = PopupChannelChooseBinding.bind(popupImplView)
        binding.rvChannel.layoutManager = SafeGridLayoutManager(context, 4)
        channelAdapter.setOnItemClickListener { _, _, position ->
            dismiss()
            // The position indexes channels directly, which holds because the adapter is given
            // this same list.
            onChannelClick(channels[position])
        }
        binding.rvChannel.adapter = channelAdapter
        channelAdapter.setList(channels)
        binding.tvCancel.click { dismiss() }
    }

    override fun getImplLayoutId(): Int = R.layout.popup_channel_choose
}
