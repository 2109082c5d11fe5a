/*
 * Keeps a channel row's view binding so an adapter reaches its views directly.
 */
package com.galtator.appmarket.ui.home

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.appmarket.databinding.ItemChannelChooseBinding

class ChannelVH(val binding: ItemChannelChooseBinding) : BaseViewHolder(binding.root)
