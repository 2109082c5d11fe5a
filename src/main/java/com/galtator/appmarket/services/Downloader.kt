/*
 * Downloads app and ROM packages through FileDownloader, turns the library's callbacks into global
 * event-bus messages, and unpacks downloaded tar.gz archives. init must run before startDownload.
 * startDownload builds a task whose RomDownloadListener is bound to a package key, and that
 * listener calls back into the OnDownloadListener methods below. Those callbacks share
 * downloadIdMap: progress, paused and completed drop events for keys missing from it, and paused,
 * completed and error remove the key once their message is posted. extractTarGz runs separately on
 * the IO dispatcher and reports progress and completion on the bus, and failures through its
 * onError callback on Main.
 */
package com.galtator.appmarket.services

import android.Manifest
import android.app.Application
import android.util.ArrayMap
import android.util.Log

import cn.dreamtobe.filedownloader.OkHttp3Connection

import com.blankj.utilcode.util.PermissionUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import com.vpi.ability.foundation.message.eventbus.EventMessage
import com.vpi.ability.foundation.message.eventbus.GlobalEventBus

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream

/**
 * Singleton, so downloadIdMap is one map shared by every caller and by every task's listener
 * callbacks.
 */
object Downloader : RomDownloadListener.OnDownloadListener {

    /**
     * app安装的全局进度广播 app包名的key
     */
    const val DOWNLOAD_APP_KEY = "DOWNLOAD_APP_KEY"

    /**
     * app下载的全局进度广播 app下载进度的key
     */
    const val DOWNLOAD_PROGRESS_KEY = "DOWNLOAD_PROGRESS_KEY"
    /**
     * Extra keys under which completed() copies the values that startDownload stored as task tags.
     */
    const val DOWNLOAD_APP_ICON_URL = "DOWNLOAD_APP_ICON_URL"
    const val DOWNLOAD_APP_NAME = "DOWNLOAD_APP_NAME"
    const val DOWNLOAD_APP_TARGET_PATH = "DOWNLOAD_APP_TARGET_PATH"


    /**
     * app正在下载的全局广播
     */
    const val DOWNLOAD_PROGRESS_ACTION = "DOWNLOAD_PROGRESS_ACTION"

    /**
     * app正在等待下载的全局广播
     */
    const val DOWNLOAD_PENDING_ACTION = "DOWNLOAD_PENDING_ACTION"

    /**
     * app暂停下载的全局广播
     */
    const val DOWNLOAD_PAUSE_ACTION = "DOWNLOAD_PAUSE_ACTION"

    /**
     * app下载错误的全局广播
     */
    const val DOWNLOAD_ERROR_ACTION = "DOWNLOAD_ERROR_ACTION"

    /**
     * app下载完成的全局广播
     */
    const val DOWNLOAD_COMPLETE_ACTION = "DOWNLOAD_COMPLETE_ACTION"
    /**
     * Actions posted by extractTarGz, keyed by the same DOWNLOAD_APP_KEY extra as the download
     * actions.
     */
    const val EXTRACT_COMPLETE_ACTION = "EXTRACT_COMPLETE_ACTION"
    const val EXTRACT_PROGRESS_ACTION = "EXTRACT_PROGRESS_ACTION"
    const val INSTALL_FAILED_ACTION = "INSTALL_FAILED_ACTION"
    /**
     * Integer tag keys for BaseDownloadTask.setTag/getTag, separate from the string extra keys
     * used in event messages.
     */
    const val DOWNLOAD_APP_ICON_URL_KEY = 500
    const val DOWNLOAD_APP_NAME_KEY = 600
    const val DOWNLOAD_APP_TARGET_PATH_KEY = 700

    /**
     * 下载rom的最大任务数量
     */
    const val MAX_ALLOW_DOWNLOAD_ROM_TASK_COUNT = 4

    /**
     * 进度回调的最小间隔 500ms更新一次 太快没有意义
     */
    private const val PROGRESS_CALLBACK_MIN_INTERVAL = 500
    private var TAG = Downloader::class.java.simpleName
    /**
     * Call once from the Application before any download starts; it caps parallel network threads
     * at MAX_ALLOW_DOWNLOAD_ROM_TASK_COUNT and routes connections through an OkHttp client.
     */
    fun init(context: Application) {
        FileDownloader.setupOnApplicationOnCreate(context)
            .maxNetworkThreadCount(MAX_ALLOW_DOWNLOAD_ROM_TASK_COUNT)
            .connectionCreator(OkHttp3Connection.Creator(OkHttpClient.Builder()))

    }

    /**
     * id
     */
    private val downloadIdMap = ArrayMap<String, Int?>()

    /**
     * @param packageName  下载包名对应的key
     * @param url 下载链接
     * @param outFile 下载后存放的文件路径
     * @param iconUrl 应用icon链接 用以下载完成后，显示下载模块
     * @param appName 应用名称 用以下载完成后，显示下载模块
     * @param targetPath rom文件解压后的安装路径 用以下载模块解压完成后，显示可用模块
     */
    fun startDownload(
        packageName: String,
        url: String,
        outFile: File,
        iconUrl: String?,
        appName: String?,
        targetPath: String?
    ) {
        // Binding the listener to packageName lets each callback report the caller's key instead
        // of the numeric task id.
        val romDownloadListener = RomDownloadListener(this, packageName)
        // Icon URL, app name and target path ride along as task tags so completed() can read them
        // back without a second lookup table; progress callbacks come at most every 500 ms.
        val downloadID = FileDownloader.getImpl()
            .create(url)
            .setPath(outFile.absolutePath)
            .setListener(romDownloadListener)
            .setCallbackProgressMinInterval(PROGRESS_CALLBACK_MIN_INTERVAL)
            .setTag(DOWNLOAD_APP_ICON_URL_KEY, iconUrl)
            .setTag(DOWNLOAD_APP_NAME_KEY, appName)
            .setTag(DOWNLOAD_APP_TARGET_PATH_KEY, targetPath)
            .start()
        // A second start under the same key overwrites the stored id, so pause and cancel act only
        // on the newest task.
        downloadIdMap[packageName] = downloadID
    }

    /**
     * Returns false when the key has no live task; true only means the pause was requested, and
     * the entry leaves the map later, in paused().
     */
    fun pauseDownload(packageName: String): Boolean {
        if (!downloadIdMap.containsKey(packageName)) {
            return false
        }
        // Values are Int? because connected() may store a null task id.
        val downloadID = downloadIdMap[packageName]!!
        FileDownloader.getImpl().pause(downloadID)
        return true
    }

    /**
     * True from startDownload (or connected) until paused, completed or error removes the key.
     */
    fun isDownload(key:String): Boolean {
        return downloadIdMap.containsKey( key)
    }

    /**
     * Returns a copied list, so callers can iterate it while callbacks change the map.
     */
    fun getAllDownloadingList(): List<Pair<String, Int?>> {
        return downloadIdMap.toList()
    }

    /**
     * Leaves the map untouched; each entry is removed as its paused() callback arrives.
     */
    fun pauseAllDownload() {
        downloadIdMap.forEach { item ->
            val downloadID = item.value!!
            FileDownloader.getImpl().pause(downloadID)
        }
    }

    /**
     * Hands both the id and the file path to FileDownloader.clear; the map entry is not removed
     * here.
     */
    fun cancelDownload(packageName: String, outFile: File): Boolean {
        if (!downloadIdMap.containsKey(packageName)) {
            return false
        }
        val downloadID = downloadIdMap[packageName]!!
        FileDownloader.getImpl().clear(downloadID, outFile.absolutePath)
        return true
    }

    /**
     * Posts without checking the map, so a pending event reaches listeners even before the key is
     * recorded.
     */
    override fun pending(
        task: BaseDownloadTask?,
        soFarBytes: Int, totalBytes: Int,
        packageName: String
    ) {
        Log.i(TAG, "pending -- $packageName")
        val message = EventMessage(DOWNLOAD_PENDING_ACTION)
        message.putExtra(
            DOWNLOAD_APP_KEY,
            packageName
        )
        GlobalEventBus.getInstance().publisher.post(message)
    }

    override fun started(task: BaseDownloadTask?, packageName: String) {
        //启动了下载
        Log.i(TAG, "started -- $packageName")
    }

    override fun connected(
        task: BaseDownloadTask?,
        soFarBytes: Int,
        totalBytes: Int,
        packageName: String
    ) {
        Log.i(TAG, "connected -- $packageName")
        // Re-registers a key missing from the map, for example after paused() removed it and the
        // task was resumed, so later progress events are no longer dropped.
        if (!downloadIdMap.containsKey(packageName)) {
            Log.i(TAG, "connected task id :${task?.id} packageName :${packageName}")
            downloadIdMap[packageName] = task?.id
        }
    }

    override fun progress(
        task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int,
        packageName: String
    ) {
        Log.i(TAG, "progress -- $packageName $soFarBytes $totalBytes")
        if (!downloadIdMap.containsKey(packageName)) {
            return
        }

        // Multiplying as Long avoids Int overflow: 30,000,000 of 60,000,000 bytes gives
        // 3,000,000,000 / 60,000,000 = 50. A total of 0 yields 0 instead of dividing by zero.
        val progress =
            (if (totalBytes != 0) soFarBytes.toLong() * 100 / totalBytes else 0L).toInt()
        val message = EventMessage(DOWNLOAD_PROGRESS_ACTION)
        message.putExtra(
            DOWNLOAD_APP_KEY,
            packageName
        )
        // Out-of-range values, such as one from a negative total, leave the progress extra out
        // while still posting the action.
        if (progress in 0..100) {
            message.putExtra(DOWNLOAD_PROGRESS_KEY, progress)
        }
        GlobalEventBus.getInstance().publisher.post(message)

    }

    override fun paused(
        task: BaseDownloadTask?,
        soFarBytes: Int,
        totalBytes: Int,
        packageName: String
    ) {
        Log.i(TAG, "paused -- $packageName")
        if (!downloadIdMap.containsKey(packageName)) {
            return
        }
        // Same Long-based percentage as progress(), so the pause event carries the last known
        // position.
        val progress =
            (if (totalBytes != 0) soFarBytes.toLong() * 100 / totalBytes else 0L).toInt()
        val message = EventMessage(DOWNLOAD_PAUSE_ACTION)
        message.putExtra(
            DOWNLOAD_APP_KEY,
            packageName
        )
        if (progress in 0..100) {
            message.putExtra(DOWNLOAD_PROGRESS_KEY, progress)
        }
        GlobalEventBus.getInstance().publisher.post(message)
        // Removed after posting, so isDownload turns false once paused and pauseDownload returns
        // false until the task is started or connects again.
        downloadIdMap.remove(packageName)

    }

    override fun completed(task: BaseDownloadTask?, packageName: String) {
        Log.i(TAG, "completed -- $packageName")
        if (!downloadIdMap.containsKey(packageName)) {
            return
        }
        val message = EventMessage(DOWNLOAD_COMPLETE_ACTION)
        message.putExtra(
            DOWNLOAD_APP_KEY,
            packageName
        )
        // Tags come back as Any?; a null task or a missing tag gives a null extra rather than an
        // exception.
        message.putExtra(DOWNLOAD_APP_NAME, task?.getTag(DOWNLOAD_APP_NAME_KEY)?.toString())
        message.putExtra(DOWNLOAD_APP_ICON_URL, task?.getTag(DOWNLOAD_APP_ICON_URL_KEY)?.toString())
        message.putExtra(
            DOWNLOAD_APP_TARGET_PATH,
            task?.getTag(DOWNLOAD_APP_TARGET_PATH_KEY)?.toString()
        )
        // Completion always reports 100 regardless of the last progress value sent.
        message.putExtra(DOWNLOAD_PROGRESS_KEY, 100)
        GlobalEventBus.getInstance().publisher.post(message)
        downloadIdMap.remove(packageName)

    }

    /**
     * Unlike the other terminal callbacks, error posts even when the key is not in the map, always
     * with progress 0.
     */
    override fun error(
        task: BaseDownloadTask?,
        e: Throwable?,
        packageName: String,
    ) {
        e?.printStackTrace()
        Log.i(TAG, "error: $e  -- $packageName  ")
        val message = EventMessage(DOWNLOAD_ERROR_ACTION)
        message.putExtra(
            DOWNLOAD_APP_KEY,
            packageName
        )
        message.putExtra(DOWNLOAD_PROGRESS_KEY, 0)
        GlobalEventBus.getInstance().publisher.post(message)
        downloadIdMap.remove(packageName)
    }

    override fun warn(task: BaseDownloadTask?, packageName: String) {
        Log.i(TAG, "warn  -- $packageName")
    }

    /**
     * Expects the archive at downloadTask.outputPath and extracts into downloadTask.targetPath;
     * any existing contents of the target directory are deleted first.
     */
    suspend fun extractTarGz(
        downloadTask: DownloadManager.DownloadTask,
        onError: (String) -> Unit
    ) {
        withContext(Dispatchers.IO) {
            val archiveFile = File(downloadTask.outputPath.toString())
            val targetDir = File(downloadTask.targetPath.toString())
            // 创建输出目录
            if (!targetDir.exists()) {
                targetDir.mkdirs()
            }
            Log.e("DownloadManager", " 开始解压：file = " + archiveFile.absolutePath)
            // A zero-length archive stops here with onError and no extract events.
            if (archiveFile.length() == 0L) {
                withContext(Dispatchers.Main) {
                    onError("原压缩文件为空: ${archiveFile.absolutePath}")
                }
                return@withContext
            }
            // 尝试获取写入权限
            try {
                // Passing false as the second argument widens read, write and execute to all
                // users, not just the owner.
                targetDir.setReadable(true, false)
                targetDir.setWritable(true, false)
                targetDir.setExecutable(true, false)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onError("设置目录权限失败: ${e.message}")
                }
                return@withContext
            }

            // Clearing old contents keeps files from an earlier extraction from mixing with the
            // new ones; the directory itself is kept.
            if (targetDir.exists()) {
                // 清理已有文件
                targetDir.listFiles()?.forEach { deleteRecursively(it) }
            }
            // A gzip stream cannot be rewound, so the archive is read once just to count entries
            // for the percentage denominator.
            try {
                // 第一次遍历获取总条目数
                val totalEntries = FileInputStream(archiveFile).use { fileIn ->
                    GzipCompressorInputStream(fileIn).use { gzipIn ->
                        TarArchiveInputStream(gzipIn).use { tarIn ->
                            generateSequence { tarIn.nextEntry }.count()
                        }
                    }
                }

                var processedEntries = 0
                // Starting at -1 guarantees the first computed percentage is posted.
                var lastProgress = -1
                // 第二次遍历实际解压文件
                FileInputStream(archiveFile).use { fileIn ->
                    GzipCompressorInputStream(fileIn).use { gzipIn ->
                        TarArchiveInputStream(gzipIn).use { tarIn ->
                            val basePath = targetDir.canonicalPath
                            var entry = tarIn.nextEntry
                            // Checking isActive lets cancellation stop between entries; files
                            // already written stay on disk.
                            while (entry != null && coroutineContext.isActive) {
                                val outputFile = File(targetDir, entry.name)
                                val outputPath = outputFile.canonicalPath
                                // Canonical paths resolve "..", so an entry like "../x" ends
                                // outside basePath and aborts extraction; the added separator
                                // stops a sibling such as "/a/bc" from matching base "/a/b".
                                if (outputPath != basePath &&
                                    !outputPath.startsWith(basePath + File.separator)
                                ) {
                                    throw IOException("Entry is outside of the target dir: ${entry.name}")
                                }
                                // 请求权限
                                PermissionUtils.permission(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                ).request()
                                if (entry.isDirectory) {
                                    outputFile.mkdirs()
                                } else {
                                    // 确保父目录存在
                                    outputFile.parentFile?.mkdirs()
                                    // copyTo on the tar stream reads only the current entry's
                                    // bytes, ending at that entry's boundary.
                                    FileOutputStream(outputFile).use { out ->
                                        tarIn.copyTo(out)
                                    }
                                }
                                processedEntries++
                                val progress = ((processedEntries * 100) / totalEntries)
                                // Posts only when the integer percent changes: with 1000 entries,
                                // entries 1 to 9 give 0 and entry 10 gives 1, so roughly 100
                                // events in total.
                                if (progress != lastProgress) {
                                    Log.e(
                                        "DownloadManager",
                                        "processedEntries = " + processedEntries + "   totalEntries=" + totalEntries + "  progress =" + progress
                                    )
                                    lastProgress = progress
                                    withContext(Dispatchers.Main) {
                                        if (progress in 0..100) {
                                            val message =
                                                EventMessage(EXTRACT_PROGRESS_ACTION)
                                            message.putExtra(
                                                DOWNLOAD_APP_KEY,
                                                downloadTask.packageName
                                            )
                                            message.putExtra(DOWNLOAD_PROGRESS_KEY, progress)
                                            GlobalEventBus.getInstance().publisher.post(message)
                                        }

                                    }
                                }
                                entry = tarIn.nextEntry
                            }
                        }
                    }
                }

                // Reached after the loop ends normally; exceptions from the path check or I/O skip
                // it and go to onError below.
                withContext(Dispatchers.Main) {
                    val message =
                        EventMessage(EXTRACT_COMPLETE_ACTION)
                    message.putExtra(
                        DOWNLOAD_APP_KEY,
                        downloadTask.packageName
                    )
                    GlobalEventBus.getInstance().publisher.post(message)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    // Falls back to a fixed text when the exception has no message.
                    onError(e.message ?: "未知错误")
                }
            }
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty directory; a null listFiles
     * result deletes nothing below and only the entry itself is tried.
     */
    fun deleteRecursively(file: File) {
        if (file.isDirectory) {
            // 递归删除所有子文件和子目录
            file.listFiles()?.forEach { child ->
                deleteRecursively(child)
            }
        }
        // 删除当前文件或空目录
        file.delete()
    }

}
