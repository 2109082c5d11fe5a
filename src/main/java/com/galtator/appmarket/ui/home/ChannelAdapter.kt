/*
 * Binds market channels into list cells through view binding: onCreateDefViewHolder inflates the
 * item binding and wraps it in ChannelVH, and convert loads the channel's icon with Glide, showing
 * the launcher icon until it arrives, and sets the channel name.
 */
package com.galtator.appmarket.ui.home

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galtator.appmarket.R
import com.galtator.appmarket.databinding.ItemChannelChooseBinding
import com.galtator.appmarket.services.vo.ListMarketResp

class ChannelAdapter : BaseQuickAdapter<ListMarketResp.AppMarketChannel, ChannelVH>(R.layout.item_channel_choose) {

    /**
     * The holder is built from its binding, so convert can reach the views through holder.binding.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): ChannelVH {
        val binding = ItemChannelChooseBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ChannelVH(binding)
    }

    override fun convert(holder: ChannelVH, item: ListMarketResp.AppMarketChannel) {
        Glide.with(holder.itemView.context)
            .load(item.channelIconUrl)
            .placeholder(R.mipmap.ic_launcher)
            .into(holder.binding.ivIcon)
        holder.binding.tvChannelName.text = item.channel
    }
}
