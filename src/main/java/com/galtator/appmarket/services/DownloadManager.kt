/*
 * Keeps a persisted history of app and image downloads, starts and cancels them through
 * Downloader, and turns Downloader's event-bus broadcasts into listener callbacks.
 * onEventMessageReceive reads the package key from each event, finds the matching history entry
 * and passes the action to every registered VMOSAppDownloadListener in order. The built-in
 * listener is registered first, so it updates the cached DownloadTask objects and saves the whole
 * list as JSON under Const.MMKV_KEY_FILE_DOWNLOAD_LIST before later listeners run. The cache
 * (mAllDownloadTasks and its two groups) is reloaded from storage by getHistoryTaskGroup whenever
 * it is empty. A finished non-image download is installed on an IO coroutine, and the result comes
 * back to listeners on Main.
 */
package com.galtator.appmarket.services

import android.Manifest
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.Utils
import com.galtator.appmarket.Const
import com.galtator.appmarket.MainApplication
import com.galtator.appmarket.api.IInstallCallback
import com.galtator.appmarket.services.vo.ListMarketResp
import com.galtator.appmarket.ui.search.AppSearcher
import com.galtator.appmarket.util.ApkInstaller
import com.galtator.appmarket.util.AppUninstallReceiver
import com.galtator.appmarket.util.DownloadStatus
import com.galtator.appmarket.util.JsonUtils
import com.galtator.appmarket.util.REvent
import com.galtator.appmarket.util.Reporter
import com.galtator.appmarket.util.VMOSMMKV
import com.galtator.appmarket.util.each
import com.galtator.appmarket.util.removeAtIf
import com.galtator.appmarket.util.saveToMMKV
import com.galtator.appmarket.util.toJson
import com.vpi.ability.foundation.message.eventbus.EventMessage
import com.vpi.ability.foundation.message.eventbus.GlobalEventBus
import com.vpi.ability.foundation.message.eventbus.IEventMessageReceiver
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A singleton whose init block runs on first access to any member, so the event subscription, the
 * built-in listener and the package receiver are each set up exactly once.
 */
object DownloadManager : IEventMessageReceiver {
    const val TAG = "DownloadManager"
    /**
     * Set to true by the first getHistoryTaskGroup call; later reloads skip the block it guards.
     */
    @Volatile
    private var firstInit = false
    /**
     * CopyOnWriteArrayList lets the dispatch loops iterate over a snapshot while listeners
     * register or unregister, without a ConcurrentModificationException.
     */
    private val mDownloadStatusListenerList = CopyOnWriteArrayList<VMOSAppDownloadListener>()
    /**
     * Every callback here changes the shared cached task objects returned by getDownloadHistory,
     * then serializes the full history and overwrites the stored copy. If toJson gives null,
     * nothing is saved.
     */
    private val mDownloadStatusListener = object : VMOSAppDownloadListener {
        // Deduplicates by package name. If an entry for the package already exists, the new task
        // is dropped, even if its URL differs, but the list is still saved. For example,
        // submitting com.a twice keeps the first entry's URL and outputPath.
        override fun onDownloadTaskCreate(downloadTask: DownloadTask) {
            val downloadTasks = getDownloadHistory()
            val oldTask = downloadTasks.firstOrNull { it.packageName == downloadTask.packageName }
            Log.e(TAG, "oldTask = ${oldTask}")
            if (oldTask == null) {
                Log.e(TAG, "downloadTask = ${downloadTask}")

                downloadTasks.add(downloadTask)
            }
            downloadTasks.toJson()?.let {
                it.saveToMMKV(
                    Const.MMKV_KEY_FILE_DOWNLOAD_LIST
                )
            }
        }

        // Matches by package name, not URL. Every entry for the package gets the progress value
        // and is forced to DOWNLOADING, which moves a paused or pending entry back into the
        // downloading state.
        override fun onProgressUpdate(downloadTask: DownloadTask, progress: Int) {
            getDownloadHistory().each { task ->
                if (task.packageName == downloadTask.packageName) {
                    task.progress = progress
                    task.status = DownloadStatus.DOWNLOADING
                }
            }.toJson()?.let {
                it.saveToMMKV(
                    Const.MMKV_KEY_FILE_DOWNLOAD_LIST
                )
            }
        }

        // Fires one success report for each matching entry. The keyword and channel fall back to
        // "" so the map holds only non-null Strings, while a null appId becomes the text "null"
        // through the string template.
        override fun onDownloadComplete(downloadTask: DownloadTask) {
            getDownloadHistory().each { task ->
                if (task.packageName == downloadTask.packageName) {
                    task.status = DownloadStatus.FINISH
                    Reporter.fire(
                        REvent.ON_EVENT_APK_DOWNLOAD_SUCCESS(
                            downloadTask.packageName,
                            AppUtils.getAppName(downloadTask.packageName),
                            mutableMapOf<String, String>(
                                "searchKeyword" to (AppSearcher.keyword.value ?: ""),
                                "apkChannel" to (downloadTask.channel ?: ""),
                                "apkId" to "${downloadTask.appId}"
                            ).toJson().toString()
                        )
                    )
                }
            }.toJson()?.let {
                it.saveToMMKV(
                    Const.MMKV_KEY_FILE_DOWNLOAD_LIST
                )
            }
        }

        override fun onDownloadPause(downloadTask: DownloadTask) {
            getDownloadHistory().each { task ->
                if (task.packageName == downloadTask.packageName) {
                    task.status = DownloadStatus.PAUSE
                }
            }.toJson()?.let {
                it.saveToMMKV(
                    Const.MMKV_KEY_FILE_DOWNLOAD_LIST
                )
            }
        }

        // Removes the entry instead of marking it. Download errors are also routed here, so a
        // failed download disappears from the saved history.
        override fun onDownloadCancel(downloadTask: DownloadTask) {
            getDownloadHistory().removeAtIf {
                it.packageName == downloadTask.packageName
            }.toJson()?.let {
                it.saveToMMKV(
                    Const.MMKV_KEY_FILE_DOWNLOAD_LIST
                )
            }
        }

        // INSTALLING counts as finished in getHistoryTaskGroup, so the entry moves to the finished
        // group on the next reload.
        override fun onPackageInstalling(downloadTask: DownloadTask) {
            getDownloadHistory().each { task ->
                if (task.packageName == downloadTask.packageName) {
                    task.status = DownloadStatus.INSTALLING
                }
            }.toJson()?.let {
                it.saveToMMKV(
                    Const.MMKV_KEY_FILE_DOWNLOAD_LIST
                )
            }
        }

        // The install report is fired once per call, before the status update, even when no
        // history entry matches. onDownloadComplete, by contrast, reports only for matching
        // entries.
        override fun onPackageInstallSuccess(downloadTask: DownloadTask) {
            Reporter.fire(
                REvent.ON_EVENT_APK_INSTALL_SUCCESS(
                    downloadTask.packageName,
                    AppUtils.getAppName(downloadTask.packageName),
                    mutableMapOf<String, String>(
                        "searchKeyword" to (AppSearcher.keyword.value ?: ""),
                        "apkChannel" to (downloadTask.channel ?: ""),
                        "apkId" to "${downloadTask.appId}"
                    ).toJson().toString()
                )
            )
            getDownloadHistory().each { task ->
                if (task.packageName == downloadTask.packageName) {
                    task.status = DownloadStatus.INSTALLED
                }
            }.toJson()?.let {
                it.saveToMMKV(
                    Const.MMKV_KEY_FILE_DOWNLOAD_LIST
                )
            }
        }

        // Falls back to FINISH, the same status as a completed download, so the entry stays in the
        // finished group and is not marked INSTALLED.
        override fun onPackageInstallFailure(downloadTask: DownloadTask) {
            getDownloadHistory().each { task ->
                if (task.packageName == downloadTask.packageName) {
                    task.status = DownloadStatus.FINISH
                }
            }.toJson()?.let {
                it.saveToMMKV(
                    Const.MMKV_KEY_FILE_DOWNLOAD_LIST
                )
            }
        }

        override fun onTaskPending(downloadTask: DownloadTask) {
            getDownloadHistory().each { task ->
                if (task.packageName == downloadTask.packageName) {
                    task.status = DownloadStatus.PENDING
                }
            }.toJson()?.let {
                it.saveToMMKV(
                    Const.MMKV_KEY_FILE_DOWNLOAD_LIST
                )
            }
        }

        // The entry stays in history as UNDOWNLOAD, which getHistoryTaskGroup puts in the
        // downloading group. A null packageName matches nothing, because DownloadTask.packageName
        // is non-null.
        override fun onAppUninstall(packageName: String?) {
            getDownloadHistory().each { task ->
                if (task.packageName == packageName) {
                    task.status = DownloadStatus.UNDOWNLOAD
                }

            }.toJson()?.let {
                it.saveToMMKV(
                    Const.MMKV_KEY_FILE_DOWNLOAD_LIST
                )
            }
        }

        override fun onExtractUpdate(downloadTask: DownloadTask, progress: Int) {

        }

        // EXTRACTED is not in the finished set, so extracted tasks fall into the downloading group
        // on reload.
        override fun onExtractComplete(downloadTask: DownloadTask) {
            getDownloadHistory().each { task ->
                if (task.packageName == downloadTask.packageName) {
                    task.status = DownloadStatus.EXTRACTED
                }
            }.toJson()?.let {
                it.saveToMMKV(
                    Const.MMKV_KEY_FILE_DOWNLOAD_LIST
                )
            }
        }
    }
    private var mAutoInstallApp = true

    /**
     * The in-memory history: downloading tasks first, then finished ones. getDownloadHistory
     * returns this same list, so callers' changes alter the cache directly. Saving happens only
     * when a callback or syncAppUninstallStatus serializes the list.
     */
    @Volatile
    private var mAllDownloadTasks = mutableListOf<DownloadTask>()

    /**
     * The Pair returned by getHistoryTaskGroup holds these live lists, so the next reload clears
     * and refills what earlier callers still hold.
     */
    @Volatile
    private var mDownloadingTasks = mutableListOf<DownloadTask>()
    private var mFinishedTasks = mutableListOf<DownloadTask>()

    /**
     * Order matters: the subscription and the built-in listener are in place before any other
     * listener can register, which keeps the built-in listener first in the dispatch list.
     */
    init {
        // Subscribes only to the eight Downloader actions handled in onEventMessageReceive; other
        // actions never reach this object.
        GlobalEventBus.getInstance().getSubscriberMain(this)
            .addAction(Downloader.DOWNLOAD_PENDING_ACTION)
            .addAction(Downloader.DOWNLOAD_PROGRESS_ACTION)
            .addAction(Downloader.INSTALL_FAILED_ACTION)
            .addAction(Downloader.DOWNLOAD_PAUSE_ACTION)
            .addAction(Downloader.DOWNLOAD_COMPLETE_ACTION)
            .addAction(Downloader.DOWNLOAD_ERROR_ACTION)
            .addAction(Downloader.EXTRACT_COMPLETE_ACTION)
            .addAction(Downloader.EXTRACT_PROGRESS_ACTION)
            .register()
        registerDownloadListener(mDownloadStatusListener)

        // For each package broadcast, stale app data is removed through MainApplication.sContext
        // (skipped when it is null), then every listener is told the package name, and the
        // built-in listener marks the entry UNDOWNLOAD.
        val appUninstallReceiver = AppUninstallReceiver {
            MainApplication.sContext?.removeUnExistAppData(it)
            for (l in mDownloadStatusListenerList) {
                l.onAppUninstall(it)
            }
        }
        // Uses the application context. The "package" data scheme is needed because package
        // broadcasts carry package: URIs, and a filter without that scheme matches none of them.
        // Removal and change broadcasts both reach the same callback.
        Utils.getApp().registerReceiver(appUninstallReceiver, IntentFilter().also {
            it.addDataScheme("package")
            it.addAction(Intent.ACTION_PACKAGE_REMOVED)
            it.addAction(Intent.ACTION_PACKAGE_CHANGED)
        })
    }

    /**
     * DownloadTask-style identity applies here too: a listener is skipped if an equal one is
     * already registered, so no listener is called twice for the same event.
     */
    fun registerDownloadListener(listener: VMOSAppDownloadListener) {
        if (!mDownloadStatusListenerList.contains(listener)) {
            mDownloadStatusListenerList.add(listener)
        }
    }

    fun unregisterDownloadListener(listener: VMOSAppDownloadListener) {
        mDownloadStatusListenerList.remove(listener)
    }

    /**
     * An unknown or null URL returns silently. The DOWNLOADING status is set in memory only.
     * isCreate=false skips onDownloadTaskCreate, so the existing history entry is reused and no
     * duplicate is attempted.
     */
    fun resumeTask(downloadUrl: String?) {
        val task = findDownloadTaskByUrl(downloadUrl) ?: return
        task.status = DownloadStatus.DOWNLOADING
        submitAppDownloadTask(task, isCreate = false)
    }

    @Deprecated(
        "以下载地址为唯一表示更通用",
        ReplaceWith("resumeTask(url)")
    )
    fun resumeTaskByPackageName(packageName: String) {
        val task = findDownloadTaskByPackageName(packageName) ?: return
        task.status = DownloadStatus.DOWNLOADING
        submitAppDownloadTask(task, isCreate = false)
    }

    /**
     * Exact string comparison on the URL against the cached history, loading it from storage first
     * if the cache is empty.
     */
    fun taskIsExist(downloadUrl: String): Boolean {
        return getDownloadHistory().any { it.downloadUrl == downloadUrl }
    }

    /**
     * Builds the output file, records its absolute path on the task, and only then fires
     * onDownloadTaskCreate. Because of this order, the saved JSON already has outputPath, which
     * removeTask later needs to delete the file and its .temp companion.
     */
    fun submitAppDownloadTask(task: DownloadTask, isCreate: Boolean = true) {
        val appPackageFile = newAppPackageFile(
            task.packageName,
            task.versionCode,
            task.downloadType == ListMarketResp.DownLoadType.IMAGE.value,
            task.targetPath
        )
        task.outputPath = appPackageFile.absolutePath
        if (isCreate) {
            for (l in mDownloadStatusListenerList) {
                l.onDownloadTaskCreate(task)
            }
        }
        Downloader.startDownload(
            task.packageName,
            task.downloadUrl,
            appPackageFile,
            task.downloadFileImgUrl,
            task.filename,
            task.targetPath
        )
    }

    /**
     * Takes the text before the first underscore. For example, "com.a_12" gives "com.a". A key
     * without an underscore is returned whole, and "" gives "".
     */
    private fun getDownloadPackageName(eventDownloadKey: String): String? {
        val keyArgs = eventDownloadKey.split("_")
        return keyArgs.getOrNull(0)
    }

    @Deprecated(
        "以下载地址为唯一表示更通用",
        ReplaceWith("findDownloadTaskByUrl(url)")
    )
    /**
     * Returns the first cached entry whose package name equals the argument. A null argument
     * matches nothing.
     */
    fun findDownloadTaskByPackageName(packageName: String?): DownloadTask? {
        return getDownloadHistory().firstOrNull {
            it.packageName == packageName
        }
    }

    fun findDownloadTaskByUrl(downloadUrl: String?): DownloadTask? {
        return getDownloadHistory().firstOrNull {
            it.downloadUrl == downloadUrl
        }
    }

    /**
     * The event's DOWNLOAD_APP_KEY is used directly as a package name. Events with no key, or for
     * packages not in history, are dropped before any listener runs. A missing progress extra
     * reads as 0.
     */
    override fun onEventMessageReceive(eventMessage: EventMessage?) {
        eventMessage ?: return
        val eventDownloadKey = eventMessage.getStringExtra(Downloader.DOWNLOAD_APP_KEY)
        val progress = eventMessage.getIntExtra(Downloader.DOWNLOAD_PROGRESS_KEY, 0)
        val iconUrl = eventMessage.getStringExtra(Downloader.DOWNLOAD_APP_ICON_URL)
        eventMessage.getStringExtra(Downloader.DOWNLOAD_APP_TARGET_PATH)

        val appName = eventMessage.getStringExtra(Downloader.DOWNLOAD_APP_NAME)
        val downloadTask = findDownloadTaskByPackageName(eventDownloadKey) ?: return

        Log.e(
            TAG,
            "eventMessage.action =${eventMessage.action} downloadTask = $downloadTask  progress =$progress"
        )
        when (eventMessage.action) {
            Downloader.DOWNLOAD_PROGRESS_ACTION -> {
                for (l in mDownloadStatusListenerList) {
                    l.onProgressUpdate(downloadTask, progress)
                }
            }

            Downloader.DOWNLOAD_PENDING_ACTION -> {
                for (l in mDownloadStatusListenerList) {
                    l.onTaskPending(downloadTask)
                }
            }

            Downloader.INSTALL_FAILED_ACTION -> {
                for (l in mDownloadStatusListenerList) {
                    l.onPackageInstallFailure(downloadTask)
                }
            }

            Downloader.DOWNLOAD_PAUSE_ACTION -> {
                for (l in mDownloadStatusListenerList) {
                    l.onDownloadPause(downloadTask)
                }
            }

            Downloader.EXTRACT_PROGRESS_ACTION -> {
                for (l in mDownloadStatusListenerList) {
                    l.onExtractUpdate(downloadTask, progress)
                }
            }

            Downloader.EXTRACT_COMPLETE_ACTION -> {
                for (l in mDownloadStatusListenerList) {
                    l.onExtractComplete(downloadTask)
                }
            }

            // Listeners first get onDownloadComplete for every download type. Only after that do
            // non-image tasks get onPackageInstalling and an install attempt.
            Downloader.DOWNLOAD_COMPLETE_ACTION -> {
                Log.e(TAG, "mDownloadStatusListenerList =${mDownloadStatusListenerList.size}")
                for (l in mDownloadStatusListenerList) {
                    l.onDownloadComplete(downloadTask)
                }

                // Images are not installed, only APK packages are
                if (downloadTask.downloadType != ListMarketResp.DownLoadType.IMAGE.value) {
                    for (l in mDownloadStatusListenerList) {
                        l.onPackageInstalling(downloadTask)
                    }
                    // Installation runs on an IO coroutine in GlobalScope, outside any lifecycle.
                    // Both install callbacks switch back to Main before calling listeners, so
                    // listener code runs on the main thread.
                    GlobalScope.launch(Dispatchers.IO) {
                        // The path is rebuilt from the event key with isImage left false. For
                        // example, key "com.a" gives appstore/com.a.apk under the external
                        // Downloads directory, the same file submitAppDownloadTask created for a
                        // non-image task of that package.
                        val appPackageFile = newAppPackageFile(eventDownloadKey, downloadTask.versionCode)
                        ApkInstaller.install(
                            Utils.getApp(),
                            appPackageFile,
                            eventDownloadKey,
                            iconUrl,
                            appName,
                            object : IInstallCallback {
                                override fun installSuccess(apkFile: File) {
                                    GlobalScope.launch(Dispatchers.Main) {
                                        for (l in mDownloadStatusListenerList) {
                                            l.onPackageInstallSuccess(downloadTask)
                                        }
                                    }
                                    // The package file is deleted after a successful install
                                    // unless the config flag is set to false; the flag defaults to
                                    // true. The deletion runs on the installer's callback thread,
                                    // not in the Main coroutine.
                                    if (VMOSMMKV.defaultConfig().getBoolean(
                                            Const.MMKV_KEY_CONFIG_REMOVE_PACKAGE_AT_INSTALLED,
                                            true
                                        )
                                    ) {
                                        FileUtils.delete(appPackageFile)
                                    }
                                }

                                override fun installFailure(apkFile: File, e: Exception?) {
                                    Log.e(TAG, "installFailure: ${apkFile.name}, ${e?.message}")
                                    GlobalScope.launch(Dispatchers.Main) {
                                        for (l in mDownloadStatusListenerList) {
                                            l.onPackageInstallFailure(downloadTask)
                                        }
                                    }
                                }
                            }
                        )
                    }
                }
            }

            // Errors go through onDownloadCancel, so the built-in listener removes the task from
            // history rather than keeping it in a failed state.
            Downloader.DOWNLOAD_ERROR_ACTION -> {
                for (l in mDownloadStatusListenerList) {
                    l.onDownloadCancel(downloadTask)
                }
            }
        }
    }

    /**
     * Creates only the appstore directory itself, with mkdir, inside the external Downloads path.
     * The file name depends only on packageName and isImage. For example, "com.a" gives
     * com.a.tar.gz when isImage is true and com.a.apk otherwise.
     */
    private fun newAppPackageFile(
        packageName: String,
        versionCode: Long?,
        isImage: Boolean = false,
        targetPath: String? = "",
    ): File {
        PermissionUtils
            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .request()
        val appStorePath =
            File(PathUtils.getExternalDownloadsPath(), "appstore")
        if (!appStorePath.exists()) {
            appStorePath.mkdir()
        }
        return if (isImage) {
            File(appStorePath, "${packageName}.tar.gz")
        } else {
            File(appStorePath, "${packageName}.apk")
        }
    }

    @Synchronized
    fun getHistoryTaskGroup(): Pair<List<DownloadTask>, List<DownloadTask>> {
        val jsonTasks =
            VMOSMMKV.defaultConfig().getString(Const.MMKV_KEY_FILE_DOWNLOAD_LIST, null)
        Log.d(TAG, "Tasks=${jsonTasks}")
        val tasks = JsonUtils.parseJsonArray(jsonTasks, DownloadTask::class.java).toMutableList()
        // The lists are cleared in place rather than replaced, so references held elsewhere see
        // the new content. The parsed tasks are new objects, however, so DownloadTask instances
        // obtained before the reload are no longer in the cache.
        mAllDownloadTasks.clear()
        mDownloadingTasks.clear()
        mFinishedTasks.clear()
        // Split the stored tasks into finished and still-downloading groups
        tasks.each {
            // Any status outside these three, including null, PENDING, PAUSE, EXTRACTED and
            // UNDOWNLOAD, goes to the downloading group.
            if (arrayOf(
                    DownloadStatus.FINISH,
                    DownloadStatus.INSTALLED,
                    DownloadStatus.INSTALLING
                )
                    .contains(it.status)
            ) {
                mFinishedTasks.add(it)
            } else {
                mDownloadingTasks.add(it)
            }
        }
        if (!firstInit) {
            firstInit = true
            mDownloadingTasks.each {

            }
        }
        mAllDownloadTasks.addAll(mDownloadingTasks)
        mAllDownloadTasks.addAll(mFinishedTasks)
        return mDownloadingTasks to mFinishedTasks
    }

    /**
     * Storage is read only when the cache is empty. Once it holds entries, later calls return the
     * same live list without rereading. When the history really is empty, every call parses
     * storage again. Unlike the reload, this method is not synchronized.
     */
    fun getDownloadHistory(): MutableList<DownloadTask> {
        if (mAllDownloadTasks.isEmpty()) {
            getHistoryTaskGroup()
        }
        return mAllDownloadTasks
    }

    @Deprecated("以下载地址为唯一表示更通用")
    fun removeTaskByPackageName(packageName: String?) {
        if (packageName.isNullOrEmpty()) {
            return
        }
        // The built-in listener already removes the entry and saves the history during
        // onDownloadCancel. The remove below then just drops the object from the cache if it is
        // still there.
        val task = findDownloadTaskByPackageName(packageName) ?: return
        for (l in mDownloadStatusListenerList) {
            l.onDownloadCancel(task)
        }

        // DownloadTask does not override equals, so this removal compares references. It works
        // because the task came from this same list.
        mAllDownloadTasks.remove(task)
        Downloader.cancelDownload(
            packageName,
            newAppPackageFile(task.packageName, task.versionCode, task.downloadType == ListMarketResp.DownLoadType.IMAGE.value)
        )
    }

    /**
     * Cancels by URL. If outputPath is non-empty, the download is stopped and both the file and
     * "<outputPath>.temp" are deleted; for example, .../com.a.apk and .../com.a.apk.temp. Tasks
     * without an outputPath are only removed from history.
     */
    fun removeTask(downloadUrl: String?) {
        val task = findDownloadTaskByUrl(downloadUrl) ?: return
        for (l in mDownloadStatusListenerList) {
            l.onDownloadCancel(task)
        }
        task.outputPath?.let {
            if (it.isNotEmpty()) {
                val outputFile = File(it)
                Downloader.cancelDownload(task.packageName, outputFile)
                FileUtils.delete(outputFile)
                FileUtils.delete(File("${task.outputPath}" + ".temp"))
            }
        }
        mAllDownloadTasks.remove(task)
    }

    /**
     * Only asks Downloader to pause. The PAUSE status is written later, when DOWNLOAD_PAUSE_ACTION
     * comes back through onEventMessageReceive.
     */
    fun pauseTask(packageName: String?) {
        if (packageName.isNullOrEmpty()) {
            return
        }
        Downloader.pauseDownload(packageName)
    }

    /**
     * Every entry whose package is not installed becomes UNDOWNLOAD, whatever its previous status,
     * including entries that are downloading or finished but not installed. The whole list is then
     * saved.
     */
    fun syncAppUninstallStatus() {
        getDownloadHistory().each {
            if (!AppUtils.isAppInstalled(it.packageName)) {
                it.status = DownloadStatus.UNDOWNLOAD
            }
        }.toJson()?.let {
            it.saveToMMKV(
                Const.MMKV_KEY_FILE_DOWNLOAD_LIST
            )
        }
    }

    /**
     * Stored inside the JSON history and changed in place by the built-in listener. Since equality
     * is by reference, lookups compare packageName or downloadUrl explicitly.
     */
    class DownloadTask(
        var downloadUrl: String,
        val packageName: String,
    ) {
        var appId: Long? = null
        var channel: String? = null
        var versionCode: Long? = null
        var downloadFileImgUrl: String? = null
        var filename: String? = null
        var progress: Int = 0
        /**
         * Nullable. A null status, as well as the PENDING default, puts the task in the
         * downloading group.
         */
        var status: DownloadStatus? = DownloadStatus.PENDING
        var outputPath: String? = null
        /**
         * Compared with ListMarketResp.DownLoadType.IMAGE.value to choose the .tar.gz name and to
         * skip installation.
         */
        var downloadType: String? = "1"
        var targetPath: String? = null
        var supplierType: String? = null
        var appStorageSpace: Int? = null
        var decompressionWaitTime:Int? = null
        override fun toString(): String {
            return "DownloadTask(downloadUrl='$downloadUrl', packageName='$packageName', appId=$appId, channel=$channel, versionCode=$versionCode, downloadFileImgUrl=$downloadFileImgUrl, filename=$filename, progress=$progress, status=$status, outputPath=$outputPath, downloadType=$downloadType, targetPath=$targetPath, supplierType=$supplierType)"
        }
    }

    /**
     * Every method is called for each listener in registration order, after the built-in listener
     * has updated and saved the history for the same event.
     */
    interface VMOSAppDownloadListener {
        /**
         * 下载任务刚刚创建完成
         */
        fun onDownloadTaskCreate(downloadTask: DownloadTask)

        /**
         * 下载任务下载进度更新
         */
        fun onProgressUpdate(downloadTask: DownloadTask, progress: Int)

        /**
         * 下载完成
         */
        fun onDownloadComplete(downloadTask: DownloadTask)

        /**
         * 下载暂停
         */
        fun onDownloadPause(downloadTask: DownloadTask)

        /**
         * 下载任务取消（取消下载、下载失败）
         */
        fun onDownloadCancel(downloadTask: DownloadTask)

        /**
         * apk正在安装
         */
        fun onPackageInstalling(downloadTask: DownloadTask)

        /**
         * APK安装完成
         */
        fun onPackageInstallSuccess(downloadTask: DownloadTask)

        /**
         * APK安装失败
         */
        fun onPackageInstallFailure(downloadTask: DownloadTask)

        /**
         * 下载任务进入队列等到状态
         */
        fun onTaskPending(downloadTask: DownloadTask)

        /**
         * 应用被卸载
         */
        fun onAppUninstall(packageName: String?)
        /**
         *解压进度更新
         */
        fun onExtractUpdate(downloadTask: DownloadTask, progress: Int)

        /**
         *解压完成
         */
        fun onExtractComplete(downloadTask: DownloadTask)
    }
}
