/*
 * Callback pair reporting success or failure of installing an APK file.
 */
package com.galtator.appmarket.api

import java.io.File

interface IInstallCallback {
    // 安装成功
    fun installSuccess(apkFile: File)

    // 安装失败
    fun installFailure(apkFile: File, e: Exception?)
}
