/*
 * Sets up app-wide services at startup and deletes leftover data of image downloads whose app is
 * not installed. onCreate stores the instance in sContext and initializes helpers in order, with
 * context and MMKV storage first. Cleanup reads the saved download tasks from MMKV as JSON and
 * keeps image-type tasks whose package is absent. For each such task it sends an rm -rf command
 * for the target path through a remote run-command request aimed at this pod's code. Both cleanup
 * entry points launch on a new IO coroutine, so callers return before anything is deleted.
 */
package com.galtator.appmarket

import android.content.Context
import androidx.multidex.MultiDexApplication
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.bytedance.vemsgchannel.api.VeMessageChannelClient
import com.bytedance.vemsgchannel.utils.DigestUtils
import com.tencent.bugly.crashreport.CrashReport
import com.galtator.appmarket.services.DownloadManager
import com.galtator.appmarket.services.Downloader
import com.galtator.appmarket.services.httpCall
import com.galtator.appmarket.services.vo.ListMarketResp
import com.galtator.appmarket.services.vo.RunCommandRequest
import com.galtator.appmarket.util.BaseUtil
import com.galtator.appmarket.util.JsonUtils
import com.galtator.appmarket.util.PodUtils
import com.galtator.appmarket.util.Reporter
import com.galtator.appmarket.util.SignatureUtils
import com.galtator.appmarket.util.VMOSMMKV
import com.galtator.channel.MessageHandlerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainApplication : MultiDexApplication() {
    companion object {
        var sContext: MainApplication? = null
    }

    override fun onCreate() {
        super.onCreate()
        sContext = this
        BaseUtil.setContext(this)
        // MMKV must be ready before removeAllUnExistAppData, because getDownloadTasks reads the
        // saved task list from it.
        VMOSMMKV.initialize(this)
        val packageName = AppUtils.getAppPackageName()
        val md5Hex = DigestUtils.md5Hex(packageName)
        // The channel client is identified by the package name plus the MD5 hex digest of that
        // name.
        VeMessageChannelClient.getInstance().init(this, packageName, md5Hex, MessageHandlerImpl)
        Downloader.init(this)
        DownloadManager.syncAppUninstallStatus()
        bugly(this)
        removeAllUnExistAppData()
        SignatureUtils.printAppSignatures(this, AppUtils.getAppPackageName())
        Reporter.initialize()
    }

    private fun bugly(context: Context) {
        CrashReport.initCrashReport(
            context,
            Const.BUGLY_KEY,
            false
        )
        CrashReport.setDeviceId(context, DeviceUtils.getUniqueDeviceId())
        CrashReport.putUserData(context, "PodCode", PodUtils.getPodCode())
    }

    private fun removeAllUnExistAppData() {
        // A new scope is made per call and not kept, so onCreate does not wait for or cancel the
        // deletions.
        CoroutineScope(Dispatchers.IO).launch {
            getDownloadTasks().filter {
                it.downloadType == ListMarketResp.DownLoadType.IMAGE.value && !AppUtils.isAppInstalled(
                    it.packageName
                )
            }.forEach {
                executeRemoveDataCommand(
                    it.targetPath.toString()
                )
            }
        }
    }

    /**
     * Same cleanup limited to one package; if that package is installed by the time the filter
     * runs, nothing is removed.
     */
    fun removeUnExistAppData(packageName: String) {
        CoroutineScope(Dispatchers.IO).launch {
            getDownloadTasks().filter {
                it.packageName == packageName && it.downloadType == ListMarketResp.DownLoadType.IMAGE.value && !AppUtils.isAppInstalled(
                    it.packageName
                )
            }.forEach {
                executeRemoveDataCommand(
                    it.targetPath.toString()
                )
            }
        }
    }

    private suspend fun executeRemoveDataCommand(targetPath: String) {
        // Quote the path so it is passed to the shell as a single literal argument
        val quotedPath = "'" + targetPath.replace("'", "'\\''") + "'"
        val cmd = "rm -rf $quotedPath;"
         // The command targets only this pod's code; the value returned by httpCall is discarded
         // here.
         httpCall {
            it.runCommand(
                RunCommandRequest(
                    listOf(PodUtils.getPodCode()), cmd
                )
            )
        }
    }

    private suspend fun getDownloadTasks(): MutableList<DownloadManager.DownloadTask> {
        // If the key is absent, the null string goes to parseJsonArray as is.
        val fileListJson = VMOSMMKV.defaultConfig().getString(Const.MMKV_KEY_FILE_DOWNLOAD_LIST, null)
        return JsonUtils.parseJsonArray(fileListJson, DownloadManager.DownloadTask::class.java).toMutableList()
    }
}
