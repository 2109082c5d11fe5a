package com.galtator.appmarket.util

// 下载状态
enum class DownloadStatus {
    UNDOWNLOAD, // 未下载
    PENDING, // 连接中
    DOWNLOADING, // 下载中
    PAUSE, // 暂停
    FINISH, // 完成
    INSTALLING, // 安装中
    INSTALLED, // 安装完成
    EXTRACTING,
    EXTRACTED,
}
