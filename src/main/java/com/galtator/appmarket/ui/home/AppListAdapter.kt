/*
 * Binds app market rows to a list and moves each row's download button through a download, install
 * and launch cycle. A click picks an action from the row's DownloadStatus and calls
 * DownloadManager. DownloadManager reports back through mDownloadStatusListener, which is only
 * attached between registerEventBus and releaseEventBus. Every callback ends in
 * updateDownloadStatusForPackage, which changes the matching rows and redraws them. Image-type
 * downloads take a longer path: a storage check, a remote shell command that prepares the target
 * folder, local tar.gz extraction, then a remote permission change and an install request before
 * the row is marked installed. Per-package timestamp maps in the companion object throttle
 * repeated callbacks and are shared by every adapter instance.
 */
package com.galtator.appmarket.ui.home

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SDCardUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrInvisible
import com.lxj.xpopup.XPopup
import com.galtator.appmarket.Const
import com.galtator.appmarket.R
import com.galtator.appmarket.services.DownloadManager
import com.galtator.appmarket.services.DownloadManager.DownloadTask
import com.galtator.appmarket.services.DownloadManager.VMOSAppDownloadListener
import com.galtator.appmarket.services.Downloader
import com.galtator.appmarket.services.httpCall
import com.galtator.appmarket.services.vo.AppImageInstallRequest
import com.galtator.appmarket.services.vo.ListMarketResp
import com.galtator.appmarket.services.vo.RunCommandRequest
import com.galtator.appmarket.ui.search.AppSearcher
import com.galtator.appmarket.util.DownloadStatus
import com.galtator.appmarket.util.GlideUtils
import com.galtator.appmarket.util.PodUtils
import com.galtator.appmarket.util.REvent
import com.galtator.appmarket.util.Reporter
import com.galtator.appmarket.util.toJson
import com.galtator.appmarket.widget.AppDownloadProgressButton
import com.vpi.ability.foundation.message.eventbus.EventMessage
import com.vpi.ability.foundation.message.eventbus.GlobalEventBus
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each row's ListMarketResp is the state the button shows: callbacks and clicks write
 * downloadStatus and downloadProgress into it, then request a rebind of that position.
 */
class AppListAdapter(layoutResId: Int, private val lifecycleScope: CoroutineScope) :
    BaseQuickAdapter<ListMarketResp, BaseViewHolder>(layoutResId), LoadMoreModule {

    /**
     * Collects tasks whose completion was admitted by onDownloadComplete. The non-image FINISH
     * click looks up the APK path here by appId, so only downloads finished while this adapter was
     * listening can be installed from a click.
     */
    var myDownloadTask: ArrayList<DownloadTask>? = null

    init {
        myDownloadTask = arrayListOf()
    }

    /**
     * Runs on every bind and rebind, so the click listener is replaced each time and captures the
     * current item.
     */
    override fun convert(holder: BaseViewHolder, item: ListMarketResp) {
        val appIcon = holder.getView<ImageView>(R.id.app_icon)
        val appName = holder.getView<TextView>(R.id.app_name)
        val downloadDes = holder.getView<TextView>(R.id.download_des)
        val buttonContainer = holder.getView<AppDownloadProgressButton>(R.id.button_container)

        GlideUtils.load(appIcon, item.appIcon, R.mipmap.ic_launcher, 0)
        appName.text = item.appName
        context.run {
            downloadDes.text = getString(R.string.download_count, item.downloadCount)
            // A null download count is treated as 0, and the label is hidden for 0 but still keeps
            // its space.
            downloadDes.visibleOrInvisible((item.downloadCount ?: 0) > 0)
        }

        // The third argument is false only while the row is extracting; progress is taken from the
        // item, so a rebind after any status change redraws the bar.
        buttonContainer.setProgress(
            item.downloadProgress.toFloat(), false, item.downloadStatus != DownloadStatus.EXTRACTING
        )
        buttonContainer.setStatus(item.downloadStatus)
        // The position is read from the holder when the click happens, not when the row was bound,
        // so an earlier insert or removal does not point the redraw at the wrong row.
        buttonContainer.click {
            Log.e("DownloadManager", "buttonContainer click")
            // Rows without a package name ignore clicks, because DownloadManager and the status
            // lookups key everything by package.
            if (item.appPkg.isNullOrBlank()) return@click
            when (item.downloadStatus) {
                DownloadStatus.UNDOWNLOAD -> {
                    submitDownloadTask(item, holder.absoluteAdapterPosition)
                }

                // For an image, a finished download found in DownloadManager's history by package
                // goes back through the storage check and extraction; if no history entry matches,
                // the image is downloaded again.
                DownloadStatus.FINISH -> {
                    if (item.downloadType == ListMarketResp.DownLoadType.IMAGE.value) {
                        DownloadManager.getDownloadHistory().find { it.packageName == item.appPkg }?.let { task ->
                            checkStorageAndInstallImg(task)
                        } ?: submitDownloadTask(item, holder.absoluteAdapterPosition)
                    } else {
                        // The APK path comes from a task recorded in myDownloadTask by
                        // onDownloadComplete, matched on appId.
                        myDownloadTask?.filter { it.appId == item.appId }?.firstOrNull()?.outputPath.let {
                            AppUtils.installApp(it)
                        }
                    }
                }

                // The status is flipped on the item before DownloadManager is called, so the
                // redraw at the end of the handler already shows the new state without waiting for
                // a callback.
                DownloadStatus.DOWNLOADING -> {
                    item.downloadStatus = DownloadStatus.PAUSE
                    DownloadManager.pauseTask(item.appPkg)
                }

                DownloadStatus.PAUSE -> {
                    item.downloadStatus = DownloadStatus.DOWNLOADING
                    DownloadManager.resumeTaskByPackageName(item.appPkg)
                }

                DownloadStatus.INSTALLED -> {
                    AppUtils.launchApp(item.appPkg)
                }

                else -> {}
            }

            // Redraws this row after any branch, including states that did nothing, such as
            // PENDING or EXTRACTING.
            notifyItemChanged(holder.absoluteAdapterPosition)
        }
    }

    /**
     * Receives DownloadManager events and turns them into row updates. Most callbacks ignore
     * packages that are not in this adapter's list, either by an explicit check or because no row
     * matches.
     */
    private val mDownloadStatusListener = object : VMOSAppDownloadListener {
        override fun onTaskPending(downloadTask: DownloadTask) {
            Log.e("DownloadManager", "onTaskPending: $downloadTask")
        }

        // A new task starts the row at PENDING with 0 progress.
        override fun onDownloadTaskCreate(downloadTask: DownloadTask) {
            updateDownloadStatusForPackage(
                downloadTask.packageName, DownloadStatus.PENDING, 0
            )
        }

        override fun onProgressUpdate(downloadTask: DownloadTask, progress: Int) {
            updateDownloadStatusForPackage(
                downloadTask.packageName, DownloadStatus.DOWNLOADING, progress
            )
        }

        // Rows for other packages are skipped before any timestamp is written, so this adapter
        // never stamps a package it does not show.
        override fun onDownloadComplete(downloadTask: DownloadTask) {
            if (!data.any { it.appPkg == downloadTask.packageName }) return
            synchronized(lock) {
                val currentTime = System.nanoTime() / 1_000_000
                val lastTime = lastProcessedTimeMap[downloadTask.packageName]

                // Repeat completions for one package within 10 s are dropped, and the first call
                // is always let through. Example: a stamp at 1000 ms blocks a repeat at 8000 ms
                // and admits one at 12000 ms. The stamp map is shared with the cancel callback, so a
                // stamp from either gates the other; extraction keeps its own stamps.
                if (lastTime == null || currentTime - lastTime >= TimeUnit.SECONDS.toMillis(10)) {
                    // 只有在10秒以上才重新执行后续逻辑
                    lastProcessedTimeMap[downloadTask.packageName] = currentTime
                } else {
                    // 10秒内，不执行后续逻辑
                    return
                }
            }
            Log.e("DownloadManager", "onDownloadComplete  $downloadTask  ")
            myDownloadTask?.add(downloadTask)
            // Image archives go on to the storage check and extraction instead of stopping at
            // FINISH, so a click is not needed to install them.
            if (downloadTask.downloadType == ListMarketResp.DownLoadType.IMAGE.value) {
                checkStorageAndInstallImg(downloadTask)
            } else {
                updateDownloadStatusForPackage(downloadTask.packageName, DownloadStatus.FINISH)
            }
        }

        // A cancel resubmits the same task to DownloadManager. The 5 s window uses the same stamp
        // map as completion: a cancel stamped at 2000 ms suppresses another cancel or a completion
        // until 7000 ms and 12000 ms respectively.
        override fun onDownloadCancel(downloadTask: DownloadTask) {
            Log.e("DownloadManager", "onDownloadCancel: $downloadTask")
            if (!data.any { it.appPkg == downloadTask.packageName }) return
            synchronized(lock) {
                val currentTime = System.nanoTime() / 1_000_000
                val lastTime = lastProcessedTimeMap[downloadTask.packageName]

                if (lastTime == null || currentTime - lastTime >= TimeUnit.SECONDS.toMillis(5)) {
                    // 只有在5秒以上才重新执行后续逻辑
                    lastProcessedTimeMap[downloadTask.packageName] = currentTime
                } else {
                    // 5秒内，不执行后续逻辑
                    return
                }
            }
            DownloadManager.submitAppDownloadTask(downloadTask)
        }

        // The task's own progress is kept, so the bar stays where the download stopped.
        override fun onDownloadPause(downloadTask: DownloadTask) {
            Log.e("DownloadManager", "onDownloadPause: $downloadTask")
            updateDownloadStatusForPackage(
                downloadTask.packageName, DownloadStatus.PAUSE, downloadTask.progress
            )

        }

        override fun onPackageInstalling(downloadTask: DownloadTask) {
            Log.e("DownloadManager", "onPackageInstalling: $downloadTask")
            updateDownloadStatusForPackage(
                downloadTask.packageName, DownloadStatus.INSTALLING
            )
        }

        override fun onPackageInstallSuccess(downloadTask: DownloadTask) {
            Log.e("DownloadManager", "onPackageInstallSuccess: $downloadTask")
            ToastUtils.showShort(R.string.package_installed, downloadTask.filename)
            updateDownloadStatusForPackage(
                downloadTask.packageName, DownloadStatus.INSTALLED
            )
        }

        override fun onPackageInstallFailure(downloadTask: DownloadTask) {
            if (!data.any { it.appPkg == downloadTask.packageName }) return
            Log.e("DownloadManager", "onPackageInstallFailure: $downloadTask")
            // The row falls back to FINISH so a click retries the install. Install permissions are
            // then requested and the system installer is opened on an APK (an image is an archive).
            updateDownloadStatusForPackage(
                downloadTask.packageName, DownloadStatus.FINISH
            )
            ToastUtils.showShort(R.string.package_install_failed, downloadTask.filename)
            PermissionUtils.permission(Manifest.permission.INSTALL_PACKAGES).request()
            PermissionUtils.permission(Manifest.permission.REQUEST_INSTALL_PACKAGES).request()
            if (downloadTask.downloadType != ListMarketResp.DownLoadType.IMAGE.value) AppUtils.installApp(downloadTask.outputPath)
        }

        // Resets the row so the button offers a download again. A null package name becomes the
        // text "null", which only matches a row with that exact package string.
        override fun onAppUninstall(packageName: String?) {
            Log.e("DownloadManager", "onAppUninstall: PackageName=$packageName")
            updateDownloadStatusForPackage(
                packageName.toString(), DownloadStatus.UNDOWNLOAD, 0
            )
        }

        // Extraction progress reuses the download progress field; convert passes false as the
        // third button argument while in this state.
        override fun onExtractUpdate(downloadTask: DownloadTask, progress: Int) {
            updateDownloadStatusForPackage(downloadTask.packageName, DownloadStatus.EXTRACTING, progress)
        }

        // The row switches to INSTALLING before the membership check and the 10 s throttle, so a
        // repeated call still redraws the row but does not start a second install.
        override fun onExtractComplete(downloadTask: DownloadTask) {
            updateDownloadStatusForPackage(downloadTask.packageName, DownloadStatus.INSTALLING)

            if (!data.any { it.appPkg == downloadTask.packageName }) return
            synchronized(lock) {
                val currentTime = System.nanoTime() / 1_000_000
                val lastTime = lastExtractTimeMap[downloadTask.packageName]

                if (lastTime == null || currentTime - lastTime >= TimeUnit.SECONDS.toMillis(10)) {
                    // 只有在10秒以上才重新执行后续逻辑
                    lastExtractTimeMap[downloadTask.packageName] = currentTime
                } else {
                    // 10秒内，不执行后续逻辑
                    return
                }
            }
            // Remote steps run in order with fixed waits: 1 s, then a recursive chmod on the
            // target path for this device's pod code, 4 s, the image install request, 1 s, then a
            // local check that the package exists. All three failure branches post the same
            // INSTALL_FAILED_ACTION event carrying the package name.
            lifecycleScope.launch {
                delay(1000)
                val command: String = "chmod -R 777 ${shellQuote(downloadTask.targetPath.toString())};"
                val response = httpCall { runCommand(RunCommandRequest(listOf(PodUtils.getPodCode()), command)) }
                delay(4000)
                if (response.isOk()) {
                    val installResponse = httpCall {
                        appImageInstall(
                            AppImageInstallRequest(
                                downloadTask.appId?.toInt(), PodUtils.getPodCode(), downloadTask.supplierType
                            )
                        )
                    }

                    if (installResponse.isOk()) {
                        delay(1000)
                        if (isAppInstalled(context, downloadTask.packageName)) {
                            // The downloaded archive is deleted only after the package is
                            // confirmed installed, so a failed install keeps the file for a retry.
                            File(downloadTask.outputPath.toString()).apply {
                                if (exists()) {
                                    delete()
                                }
                            }
                            ToastUtils.showShort(R.string.package_installed, downloadTask.filename)
                            updateDownloadStatusForPackage(
                                downloadTask.packageName, DownloadStatus.INSTALLED
                            )
                        } else {
                            val event = EventMessage(Downloader.INSTALL_FAILED_ACTION)
                            event.putExtra(Downloader.DOWNLOAD_APP_KEY, downloadTask.packageName)
                            GlobalEventBus.getInstance().getPublisher().post(event)
                        }
                    } else {
                        val event = EventMessage(Downloader.INSTALL_FAILED_ACTION)
                        event.putExtra(Downloader.DOWNLOAD_APP_KEY, downloadTask.packageName)
                        GlobalEventBus.getInstance().getPublisher().post(event)
                        Log.e("DownloadManager", "解压失败" + installResponse.msg)
                    }
                } else {
                    Log.e("DownloadManager", "解压失败" + response.msg)
                    val event = EventMessage(Downloader.INSTALL_FAILED_ACTION)
                    event.putExtra(Downloader.DOWNLOAD_APP_KEY, downloadTask.packageName)
                    GlobalEventBus.getInstance().getPublisher().post(event)
                }
            }
        }
    }

    /**
     * Pairs with registerEventBus; after this, callbacks stop reaching the list, while downloads
     * already in progress keep running in DownloadManager.
     */
    fun releaseEventBus() {
        DownloadManager.unregisterDownloadListener(mDownloadStatusListener)
    }

    fun registerEventBus() {
        Log.e("DownloadManager", "registerEventBus")
        DownloadManager.registerDownloadListener(mDownloadStatusListener)
    }

    /**
     * Every row whose package matches is updated and redrawn separately, so duplicates stay in
     * step; an unknown package changes nothing. The progress defaults to 100, so callers that omit
     * it, such as FINISH, INSTALLING and INSTALLED, show a full bar.
     */
    fun updateDownloadStatusForPackage(
        packageName: String, status: DownloadStatus, progress: Int = 100
    ) {
        data.forEachIndexed { index, app ->
            if (app.appPkg == packageName) {
                app.downloadStatus = status
                app.downloadProgress = progress
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Copies the row's image settings from marketConfig into the task; if marketConfig is null,
     * the target path, supplier type, storage size and wait time stay null.
     */
    private fun createDownloadTask(
        url: String, item: ListMarketResp, channel: String? = null
    ): DownloadTask {
        return DownloadTask(url, item.appPkg.toString()).apply {
            downloadFileImgUrl = item.appIcon
            filename = item.appName
            status = DownloadStatus.PENDING
            appId = item.appId
            downloadType = item.downloadType
            targetPath = item.marketConfig?.absolutePath
            this.channel = channel
            supplierType = item.marketConfig?.supplierType
            appStorageSpace = item.marketConfig?.appStorageSpace
            decompressionWaitTime = item.marketConfig?.decompressionWaitTime
        }
    }

    /**
     * A missing search keyword is reported as an empty string, and the custom fields are sent as
     * one JSON string.
     */
    private fun fireDownloadStartEvent(item: ListMarketResp, channel: String) {
        val customData = mutableMapOf(
            "searchKeyword" to (AppSearcher.keyword.value ?: ""),
            "apkChannel" to channel,
            "apkId" to item.appId.toString()
        )
        val reportEventAction = REvent.ON_CLICK_APK_DOWNLOAD_START(
            item.appPkg.toString(), item.appName.toString(), customData.toJson().toString()
        )
        Reporter.fire(reportEventAction)
    }

    /**
     * A blank URL shows a toast and returns before reporting or status changes, so the row stays
     * as it was. On success, the row shows PENDING at once, before DownloadManager's create
     * callback arrives.
     */
    private fun trySubmitDownloadTask(url: String?, item: ListMarketResp, channel: String, position: Int) {
        if (url.isNullOrBlank()) {
            ToastUtils.showShort("无法获取下载地址!")
            return
        }
        fireDownloadStartEvent(item, channel)
        item.downloadStatus = DownloadStatus.PENDING
        val downloadTask = createDownloadTask(url, item, channel)
        DownloadManager.submitAppDownloadTask(downloadTask)
        notifyItemChanged(position)
    }

    /**
     * Both failure routes, the onError callback and a thrown exception, go through
     * onPackageInstallFailure. For an image, that sets the row to FINISH without opening the
     * installer, so a later click retries from history.
     */
    private fun startExtraction(downloadTask: DownloadTask) {
        lifecycleScope.launch {
            try {
                Downloader.extractTarGz(
                    downloadTask, onError = { error ->
                        mDownloadStatusListener.onPackageInstallFailure(downloadTask)
                        Log.e(
                            "DownloadManager", "解压失败" + error
                        )
                    })
            } catch (e: Exception) {
                mDownloadStatusListener.onPackageInstallFailure(downloadTask)
                Log.e("DownloadManager", "解压任务出现错误: ${e.message}")
            }
        }
    }

    /**
     * The row is set to EXTRACTING at 0 before the check, so the button reflects the work even
     * while the dialog is open.
     */
    private fun checkStorageAndInstallImg(downloadTask: DownloadTask) {
        updateDownloadStatusForPackage(
            downloadTask.packageName, DownloadStatus.EXTRACTING, 0
        )

        val availableSizeInBytes = SDCardUtils.getExternalAvailableSize()
        // Free bytes are converted to gigabytes and 5 is added before the comparison. With 3 GB
        // free and appStorageSpace 10, 8 < 10 shows the dialog; with 6 GB free, 11 ≥ 10 skips it.
        val availableGigabytes = (availableSizeInBytes.toDouble() / Const.BYTES_IN_GB) + 5

        val requiredStorageSpace = downloadTask.appStorageSpace?.toLong()

        Log.e(
            "DownloadManager",
            " requiredStorageSpace =$requiredStorageSpace  availableGigabytes =$availableGigabytes "
        )

        // A null storage requirement skips the check. The dialog only warns: its single confirm
        // button continues to extraction.
        if (requiredStorageSpace != null && availableGigabytes < requiredStorageSpace) {
            showInsufficientStorageDialog(context, requiredStorageSpace) {
                extractAndInstallImg(downloadTask)
            }
        } else {
            extractAndInstallImg(downloadTask)
        }
    }

    /**
     * The remote command clears and recreates the target folder and opens permissions on its
     * parent before extraction writes into it. On failure the row resets to UNDOWNLOAD with the
     * server message; on success it waits 2 s before extracting.
     */
    private fun extractAndInstallImg(downloadTask: DownloadTask) {
        val file = File(downloadTask.targetPath.toString())

        lifecycleScope.launch {
            val targetDir = shellQuote(file.absolutePath)
            val parentDir = shellQuote(file.parentFile?.absolutePath.toString())
            val command: String =
                "rm -rf $targetDir;mkdir -p $targetDir;chmod -R 777 $parentDir;"
            val response = httpCall { runCommand(RunCommandRequest(listOf(PodUtils.getPodCode()), command)) }
            if (!response.isOk()) {
                ToastUtils.showShort(response.msg)
                updateDownloadStatusForPackage(downloadTask.packageName, DownloadStatus.UNDOWNLOAD, 0)
            } else {
                delay(2000)
                startExtraction(downloadTask)
            }
        }
    }

    /**
     * Wraps the value in single quotes and rewrites each embedded quote as '\'' so the shell reads
     * one literal argument; for example a'b becomes 'a'\''b'.
     */
    private fun shellQuote(value: String): String {
        return "'" + value.replace("'", "'\\''") + "'"
    }

    /**
     * Images download from marketConfig.imageUrl under the fixed channel "imageInstall". Other
     * apps open a channel picker, with an empty list when none are given, and the chosen channel's
     * URL is submitted.
     */
    private fun submitDownloadTask(item: ListMarketResp, position: Int) {
        if (item.downloadType == ListMarketResp.DownLoadType.IMAGE.value) {
            trySubmitDownloadTask(item.marketConfig?.imageUrl, item, "imageInstall", position)
        } else {
            val channelList = item.appMarketChannelList ?: emptyList()
            XPopup.Builder(context).asCustom(ChannelChoosePopup(context, channelList, { choose ->
                trySubmitDownloadTask(choose.apkUrl, item, choose.channel ?: "", position)
            })).show()
        }
    }

    /**
     * Back presses and outside touches are disabled, so the only way out is the confirm button,
     * which dismisses the dialog before running block.
     */
    private fun showInsufficientStorageDialog(
        context: Context, requiredSpace: Long, block: () -> Unit
    ) {
        Log.e("DownloadManager", "showInsufficientStorageDialog")
        val dialog = AlertDialog.Builder(context).create()
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_insufficient_storage, null)
        view.findViewById<TextView>(R.id.tv_content).text =
            "请确保在下载游戏时，云机的储存空间大于 $requiredSpace G，否则游戏会下载失败"
        view.findViewById<ConstraintLayout>(R.id.constraint)
            .setBackgroundResource(R.drawable.common_dialog_bg)
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
            block()
        }

        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // The content view is set after show, which replaces the dialog's default layout with the
        // inflated one.
        dialog.window?.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Used after the remote image install to confirm the package is visible on this device; a
     * lookup miss is reported as false rather than thrown.
     */
    fun isAppInstalled(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager
        return try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true  // 包信息存在，说明应用已安装
        } catch (e: PackageManager.NameNotFoundException) {
            false  // 包信息不存在，说明应用未安装
        }
    }

    /**
     * Kept in the companion object, so one lock and one set of throttle stamps cover every
     * AppListAdapter. Stamps persist after an adapter is released and can suppress callbacks for a
     * new adapter within the window.
     */
    companion object {
        private val lock = Any()
        private val lastProcessedTimeMap = ConcurrentHashMap<String, Long>()
        private val lastExtractTimeMap = ConcurrentHashMap<String, Long>()
    }
}
