/*
 * Kotlin extension helpers for pixel conversion from dp and sp, view visibility, list filtering
 * and lookup, JSON and MMKV persistence, and turning download tasks into adapter beans. Pixel
 * values come from the display metrics of the context returned by BaseUtil. The download helpers
 * are meant to be chained: mapToDownloadItemBean gives each bean an item type from its task
 * status, and splitDownloadList then partitions the beans on that type.
 */
package com.galtator.appmarket.util

import android.util.Log
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.galtator.appmarket.services.DownloadManager.DownloadTask
import com.galtator.appmarket.ui.download.DownloadListAdapter
import com.galtator.appmarket.ui.download.DownloadListAdapter.DownloadItemBean

fun Float.dp(): Int = dp.toInt()

fun Int.dp(): Int = dp.toInt()

fun Float.sp(): Int = sp.toInt()

fun Int.sp(): Int = sp.toInt()

/**
 * The 0.5f offset makes the Int conversion in dp() round to nearest instead of truncate; for
 * example, 3 at density 2.5 gives 7.5 + 0.5 = 8.0, so dp() returns 8 instead of 7.
 */
val Float.dp: Float
    get() = this * BaseUtil.getContext().resources.displayMetrics.density + 0.5f

val Int.dp: Float
    get() = this * BaseUtil.getContext().resources.displayMetrics.density + 0.5f

/**
 * scaledDensity includes the user's font scale, so sp results grow with the system text size, and
 * the same 0.5f rounding offset applies.
 */
val Int.sp: Float
    get() = this * BaseUtil.getContext().resources.displayMetrics.scaledDensity + 0.5f

val Float.sp: Float
    get() = this * BaseUtil.getContext().resources.displayMetrics.scaledDensity + 0.5f

/**
 * 隐藏view
 */
fun View.gone() {
    visibility = View.GONE
}

/**
 * 显示view
 */
fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * 移除容器中符合条件的内容
 */
fun <E> MutableList<E>.removeAtIf(block: (E) -> Boolean): List<E> {
    val iterator = iterator()
    while (iterator.hasNext()) {
        if (block(iterator.next())) {
            iterator.remove()
        }
    }
    return this
}

/**
 * 移除容器中符合条件的内容
 */
fun <E> List<E>.removeIf(block: (E) -> Boolean) = toMutableList().removeAtIf(block)

fun Any?.toJson(): String = GsonUtils.toJson(this)

/**
 * 存储到MMKV
 */
fun String?.saveToMMKV(key: String) {
    Log.d("Brook", "$key = $this")
    VMOSMMKV.defaultConfig().putString(key, this).commit()
    VMOSMMKV.defaultConfig().async()
}

fun <E> List<E>.each(block: (E) -> Unit): List<E> {
    forEach { block(it) }
    return this
}

/**
 * Gives the index and element of the first match, or null for a null list, an empty list or no
 * match; for [a, b, c] where b and c match, the result is 1 to b.
 */
fun <E> List<E>?.findFirst(block: (E) -> Boolean): Pair<Int, E>? {
    this ?: return null
    for (i in indices) {
        val t = this[i]
        if (block(t)) {
            return i to t
        }
    }
    return null
}

fun List<DownloadTask>.mapToDownloadItemBean(): List<DownloadItemBean> {
    return map {
        DownloadListAdapter.DownloadItemBean(
            itemType = convertTaskStatusToDownloadItemStatus(it.status),
            iconUrl = it.downloadFileImgUrl,
            fileName = it.filename,
            fileUrl = it.downloadUrl,
            packageName = it.packageName,
            progress = it.progress,
            status = it.status,
            downloadType = it.downloadType,
            outputPath = it.outputPath
        )
    }
}

// TYPE_FINISH: 已完成条目, TYPE_DOWNLOADING: 下载中条目
private fun convertTaskStatusToDownloadItemStatus(status: DownloadStatus?) = when (status) {
    // FINISH, INSTALLING and INSTALLED map to TYPE_FINISH, and any other status, including null,
    // maps to TYPE_DOWNLOADING.
    DownloadStatus.FINISH -> DownloadItemBean.TYPE_FINISH
    DownloadStatus.INSTALLING -> DownloadItemBean.TYPE_FINISH
    DownloadStatus.INSTALLED -> DownloadItemBean.TYPE_FINISH
    else -> DownloadItemBean.TYPE_DOWNLOADING
}

/**
 * The in-progress list is the first element of the Pair and the finished list is the second.
 */
fun List<DownloadItemBean>.splitDownloadList(): Pair<List<DownloadItemBean>, List<DownloadItemBean>> {
    val downloadList = arrayListOf<DownloadItemBean>()
    val finishList = arrayListOf<DownloadItemBean>()
    forEach {
        // Split is by item type: finished, installing and installed entries go to the finished
        // list, and both lists keep their input order.
        if (it.itemType == DownloadListAdapter.DownloadItemBean.TYPE_FINISH) {
            finishList.add(it)
        } else {
            downloadList.add(it)
        }
    }
    return downloadList to finishList
}
