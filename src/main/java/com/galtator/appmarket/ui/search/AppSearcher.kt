/*
 * A singleton view model that holds the current search keyword and the package list of the user's
 * real phone, and runs market searches and real-phone top-app lookups through httpCall. Search
 * history and the real-phone list are kept in MMKV as comma-joined strings. startSearch cleans a
 * keyword, publishes it, saves it to history and reports the click. Both fetch methods tag every
 * returned app with a download status before handing the list back.
 */
package com.galtator.appmarket.ui.search

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.bytedance.vemsgchannel.api.VeMessageChannelClient
import com.galtator.appmarket.Const
import com.galtator.appmarket.services.DownloadManager
import com.galtator.appmarket.services.httpCall
import com.galtator.appmarket.services.vo.ListMarketReq
import com.galtator.appmarket.services.vo.ListMarketResp
import com.galtator.appmarket.services.vo.ListUserAppTopReq
import com.galtator.appmarket.util.DownloadStatus
import com.galtator.appmarket.util.PodUtils
import com.galtator.appmarket.util.REvent
import com.galtator.appmarket.util.Reporter
import com.galtator.appmarket.util.VMOSMMKV
import com.galtator.appmarket.util.each
import com.galtator.appmarket.util.toJson
import com.galtator.channel.CMessageType
import com.galtator.channel.CMessageVo

object AppSearcher : AndroidViewModel(Utils.getApp()) {
    val keyword: MutableLiveData<String?> = MutableLiveData(null)
    val realPhoneApps: MutableLiveData<List<String>> = MutableLiveData(emptyList())

    /**
     * 热门搜索
     */
    suspend fun fetchHotSearch(): List<String> {
        return httpCall { it.hotSearch() }.data ?: emptyList()
    }

    /**
     * 开始搜索
     */
    fun startSearch(word: String?) {
        // Commas are removed because history is stored joined by commas; for example " a,b "
        // becomes "ab".
        val keywordNew = word?.replace(",", "")?.trim()
        this.keyword.postValue(keywordNew)
        // saveHistory skips null or blank words, so an empty search is published but never saved.
        saveHistory(keywordNew)
        keywordNew?.let {
            Reporter.fire(REvent.ON_CLICK_SEARCH_KEYWORD(mutableMapOf("searchKeyword" to it).toJson().toString()))
        }
    }


    /**
     * 获取当前搜索结果应用列表
     */
    suspend fun fetchApps(
        keyword: String? = null,
        type: Int? = null,
        page: Int, pageSize: Int, fetchRealManifest: Boolean
    ): MutableList<ListMarketResp> {
        return httpCall {
            it.listMarket(
                ListMarketReq(
                    keyword, type, page, pageSize,
                    PodUtils.getPodCode(), PodUtils.getPodCode(), if (fetchRealManifest) 1 else null
                )
            )
        }.data?.each {
            val downloadStatus = kotlin.run {
                // An installed app is INSTALLED. Otherwise its status comes from the first
                // matching download-history record, or UNDOWNLOAD if there is none.
                when {
                    !AppUtils.isAppInstalled(it.appPkg) ->
                        DownloadManager.getDownloadHistory().firstOrNull { r -> r.packageName == it.appPkg }?.status
                            ?: DownloadStatus.UNDOWNLOAD
                    else -> DownloadStatus.INSTALLED
                }
            }
            it.downloadStatus = downloadStatus // 处理该应用下载状态
        }?.toMutableList() ?: mutableListOf()
    }

    /**
     * 获取真机top列表
     */
    suspend fun fetchRealPhoneApps(page: Int, pageSize: Int): MutableList<ListMarketResp> {
        // Only a known-empty list short-circuits. A null value still sends the request, with an
        // empty package list.
        return if (realPhoneApps.value?.isEmpty() == true) {
            mutableListOf()
        } else {
            val response = httpCall {
                it.listUserAppTop(
                    ListUserAppTopReq(
                        realPhoneApps.value ?: listOf(), page, pageSize
                    )
                )
            }
            response.data?.each {
                val downloadStatus = kotlin.run {
                    when {
                        !AppUtils.isAppInstalled(it.appPkg) ->
                            DownloadManager.getDownloadHistory().firstOrNull { r -> r.packageName == it.appPkg }?.status
                                ?: DownloadStatus.UNDOWNLOAD
                        else -> DownloadStatus.INSTALLED
                    }
                }
                it.downloadStatus = downloadStatus // 处理该应用下载状态
            }
            // The status was set on the response objects themselves, so this copy carries it.
            response.data?.toMutableList() ?: mutableListOf()
        }
    }

    /**
     * 保持记录到本地
     */
    fun saveHistory(keyword: String?) {
        if (keyword.isNullOrBlank()) {
            return
        }
        (getSavedHistory()?.toMutableList() ?: mutableListOf()).also { if (it.contains(keyword)) it.remove(keyword) }
            .apply {
                add(0, keyword)
            }.also {
                VMOSMMKV.defaultConfig().encode(Const.MMKey.SEARCH_KEYWORD_HISTORY, it.joinToString(","))
            }
    }

    /**
     * 从本地获取历史关键字
     */
    fun getSavedHistory(): List<String>? {
        // Returns null when nothing has been saved yet.
        return VMOSMMKV.defaultConfig().decodeString(Const.MMKey.SEARCH_KEYWORD_HISTORY, null)?.split(",")
    }


    /**
     * 首次请求获取真机应用包名列表
     */
    fun firstGetRealPhoneAppPackages() {
        // The cached list is published first, so searches have packages to use before the client
        // replies.
        VMOSMMKV.defaultConfig().decodeString(Const.MMKey.REAL_PHONE_APPS)?.run {
            if (isNotBlank()) {
                realPhoneApps.postValue(this.split(","))
            }
        }

        // Asks the client side, over the message channel, for the current real-phone package list.
        val msg = GsonUtils.toJson(CMessageVo(CMessageType.GET_REAL_PHONE_APPS))
        VeMessageChannelClient.getInstance().sendMessageToClient(msg, true, 10000L)
    }

    fun postRealPhoneApps(newApps: List<String>) {
        // Comparing as sets ignores order and repeats; [a, b] against [b, a] changes nothing and
        // skips the write.
        if (newApps.toSet() == realPhoneApps.value?.toSet()) {
            return
        } else {
            realPhoneApps.postValue(newApps)
            // The list is persisted so the next firstGetRealPhoneAppPackages call can restore it.
            VMOSMMKV.defaultConfig().encode(Const.MMKey.REAL_PHONE_APPS, newApps.joinToString(","))
        }
    }
}
