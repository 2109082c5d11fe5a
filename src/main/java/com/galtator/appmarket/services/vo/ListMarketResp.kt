/*
 * Describes one app entry in a market listing: its identity, type, download count, sort order,
 * download type, optional market config and per-channel download links. It also holds two mutable
 * fields that track local download progress and status.
 */
package com.galtator.appmarket.services.vo

import com.galtator.appmarket.util.DownloadStatus

/**
 * Every field except marketConfig has a default, so callers must always pass marketConfig;
 * downloadType defaults to "1", the same string as DownLoadType.NORMAL.
 */
data class ListMarketResp(
    val appId: Long? = 0,
    val appName: String? = "",
    val appPkg: String? = "",
    val appIcon: String? = "",
    val appType: Int? = 0,
    val downloadCount: Int? = 0,
    val sort: Int? = 0,
    val downloadType: String? = "1",
    val marketConfig: MarketConfig?,
    val appMarketChannelList: List<AppMarketChannel>? = emptyList(),
    var downloadProgress: Int = 0,
    var downloadStatus: DownloadStatus = DownloadStatus.UNDOWNLOAD
) {
    data class MarketConfig(
        val supplierType: String? = "",
        val absolutePath: String? = "",
        val imageUrl: String? = "",
        val appStorageSpace: Int? = 0,
        val decompressionWaitTime: Int? = 0
    )

    data class AppMarketChannel(
        val appId: Int? = 0,
        val channel: String? = "",
        val channelIconUrl: String? = null,
        val apkUrl: String? = "",
        val appName: String? = "",
    )

    /**
     * Names the Int codes that appType carries.
     */
    enum class AppType(val value: Int) {
        APP(1),
        GAME(2),
        TOOL(3)
    }

    /**
     * Names the string codes that downloadType carries; a string other than "1" or "2" matches
     * neither entry.
     */
    enum class DownLoadType(val value: String) {
        NORMAL("1"),
        IMAGE("2")
    }
}
