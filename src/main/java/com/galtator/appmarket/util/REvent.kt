/*
 * Defines the analytics events that Reporter.fire sends. Each event is a class nested in the
 * marker interface: its simple class name becomes the reported event name, and its constructor
 * properties become the string parameters.
 */
package com.galtator.appmarket.util

/**
 * Reporter.fire converts every event through Gson into a Map<String, String>, so event properties
 * are kept as strings.
 */
interface REvent {
    /**
     * 搜索关键词
     */
    class ON_CLICK_SEARCH_KEYWORD(val content: String?) : REvent

    /**
     * 点击启动下载
     */
    class ON_CLICK_APK_DOWNLOAD_START(
        val appPackageName: String,
        val appName: String,
        val content: String,
    ) : REvent


    /**
     * 下载完成
     */
    class ON_EVENT_APK_DOWNLOAD_SUCCESS(
        val appPackageName: String,
        val appName: String,
        val content: String,
    ) : REvent


    /**
     * 安装完成
     */
    class ON_EVENT_APK_INSTALL_SUCCESS(
        val appPackageName: String,
        val appName: String,
        val content: String,
    ) : REvent

    /**
     * 安装到全局云机完成
     */
    class ON_EVENT_APK_GLOBAL_INSTALL_SUCCESS(
        val appPackageName: String,
        val appName: String,
        val appVersionCode: String,
        val content: String,
    ) : REvent


    /**
     * 卸载完成
     */
    class ON_EVENT_APK_UNINSTALL_SUCCESS(
        val appPackageName: String,
        val appName: String,
    ) : REvent

    /**
     * 更新完成
     */
    class ON_EVENT_APK_UPDATE_SUCCESS(
        val appPackageName: String,
        val appName: String,
        val appVersionName: String,
        val appVersionCode: String,
    ) : REvent

}
