/*
 * Shows download entries in one row layout and keeps them in step with DownloadManager events.
 * Each holder keeps its view binding, and convert first passes that binding to the optional
 * itemListener, then draws name, icon, progress and status for the two known item types. A private
 * listener object, active between registerListener and releaseListener, finds rows by packageName,
 * changes their status and progress in place and notifies each changed position. Pending and
 * completed tasks are appended only when no row has that package, and what happens to a completed
 * row depends on the adapterType given at construction.
 */
package com.galtator.appmarket.ui.download

import android.Manifest
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.appmarket.R
import com.galtator.appmarket.databinding.DownloadItemDownloadingBinding
import com.galtator.appmarket.services.DownloadManager
import com.galtator.appmarket.util.DownloadStatus
import com.galtator.appmarket.util.GlideUtils
import com.galtator.appmarket.util.mapToDownloadItemBean
import com.galtator.appmarket.widget.AppDownloadProgressButton

/**
 * adapterType is only read on download completion: TYPE_DOWNLOADING removes the finished rows, and
 * any other value keeps them and redraws them as finished.
 */
class DownloadListAdapter(private val adapterType: Int = DownloadItemBean.TYPE_DOWNLOADING) :
    BaseQuickAdapter<DownloadListAdapter.DownloadItemBean, DownloadListAdapter.VH>(R.layout.download_item_downloading), LoadMoreModule {

    /**
     * Called at the start of convert with the row's absoluteAdapterPosition. For the two known
     * types, convert then sets the name, icon and progress button itself, so values the listener
     * puts on those views are overwritten.
     */
    var itemListener: ((binding: DownloadItemDownloadingBinding, item: DownloadItemBean, position: Int) -> Unit)? = null

    override fun onCreateDefViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VH {
        val binding =
            DownloadItemDownloadingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    /**
     * Items whose itemType is neither TYPE_DOWNLOADING nor TYPE_FINISH get only the itemListener
     * call and none of the default binding.
     */
    override fun convert(holder: VH, item: DownloadItemBean) {
        itemListener?.invoke(holder.binding, item, holder.absoluteAdapterPosition)
        when (item.itemType) {
            DownloadItemBean.TYPE_DOWNLOADING,
            DownloadItemBean.TYPE_FINISH -> {
                holder.setText(R.id.download_file_name, item.fileName)
                val imageView = holder.getView<ImageView>(R.id.file_icon)
                val appDownloadButton = holder.getView<AppDownloadProgressButton>(R.id.progress_button)
                GlideUtils.load(imageView, item.iconUrl)
                appDownloadButton.setProgress(item.progress.toFloat())
                // A bean with a null status is drawn as PENDING rather than UNDOWNLOAD.
                appDownloadButton.setStatus(item.status ?: DownloadStatus.PENDING)
            }
        }
    }

    /**
     * Every callback matches rows by packageName and edits the shared bean objects in data. When
     * several rows share a package, each one is updated and notified by its own index.
     */
    private val mDownloadStatusListener = object : DownloadManager.VMOSAppDownloadListener {

        override fun onDownloadTaskCreate(downloadTask: DownloadManager.DownloadTask) {}

        override fun onTaskPending(downloadTask: DownloadManager.DownloadTask) {

            // The task is wrapped in a one-element list for the list mapper, and first() takes the
            // result. first() throws NoSuchElementException if the mapper returns an empty list.
            val transform = listOf(downloadTask).mapToDownloadItemBean()
            transform.first().apply {
                // This guard keeps repeated pending events for the same package from adding a
                // second row. A task with a null packageName matches rows whose packageName is
                // also null.
                if (data.count { it.packageName == downloadTask.packageName } <= 0) {
                    addData(this)
                }
            }
        }

        override fun onDownloadComplete(downloadTask: DownloadManager.DownloadTask) {
            val transform = listOf(downloadTask).mapToDownloadItemBean()
            transform.first().apply {
                if (data.count { it.packageName == downloadTask.packageName } <= 0) {
                    addData(this)
                } else {
                    // Iterate over a snapshot, since items may be removed from data
                    data.toList().forEachIndexed { index, downloadItemBean ->
                        if (downloadItemBean.packageName == downloadTask.packageName) {
                            downloadItemBean.status = DownloadStatus.FINISH
                            downloadItemBean.progress = 100
                            // In a downloading list the finished row leaves the list, and its
                            // status and progress were already set above.
                            if (adapterType == DownloadItemBean.TYPE_DOWNLOADING) {
                                this@DownloadListAdapter.remove(downloadItemBean)
                            } else {
                                // Other lists keep the row and redraw it as FINISH at 100.
                                this@DownloadListAdapter.notifyItemChanged(index)
                            }
                        }
                    }
                }
            }
        }

        override fun onDownloadPause(downloadTask: DownloadManager.DownloadTask) {
            data.forEachIndexed { index, downloadItemBean ->
                if (downloadItemBean.packageName == downloadTask.packageName) {
                    // Only the status changes, so the row keeps showing the progress it had
                    // reached.
                    downloadItemBean.status = DownloadStatus.PAUSE
                    this@DownloadListAdapter.notifyItemChanged(index)
                }
            }
        }

        override fun onDownloadCancel(downloadTask: DownloadManager.DownloadTask) {
            data.forEachIndexed { index, downloadItemBean ->
                if (downloadItemBean.packageName == downloadTask.packageName) {
                    // Cancel returns the row to its not-downloaded state, with progress reset from
                    // any value to 0.
                    downloadItemBean.status = DownloadStatus.UNDOWNLOAD
                    downloadItemBean.progress = 0
                    this@DownloadListAdapter.notifyItemChanged(index)
                }
            }
        }

        override fun onProgressUpdate(downloadTask: DownloadManager.DownloadTask, progress: Int) {
            data.forEachIndexed { index, downloadItemBean ->
                if (downloadItemBean.packageName == downloadTask.packageName) {
                    // Every progress event forces the status to DOWNLOADING, so a row shown as
                    // paused flips back as soon as another progress value arrives.
                    downloadItemBean.status = DownloadStatus.DOWNLOADING
                    downloadItemBean.progress = progress
                    this@DownloadListAdapter.notifyItemChanged(index)
                }
            }
        }

        override fun onPackageInstalling(downloadTask: DownloadManager.DownloadTask) {
            data.forEachIndexed { index, downloadItemBean ->
                if (downloadItemBean.packageName == downloadTask.packageName) {
                    downloadItemBean.status = DownloadStatus.INSTALLING
                    // Progress is pinned at 100 while installing, whatever value the last progress
                    // event carried.
                    downloadItemBean.progress = 100
                    this@DownloadListAdapter.notifyItemChanged(index)
                }
            }
        }

        override fun onPackageInstallSuccess(downloadTask: DownloadManager.DownloadTask) {
            data.forEachIndexed { index, downloadItemBean ->
                if (downloadItemBean.packageName == downloadTask.packageName) {
                    downloadItemBean.status = DownloadStatus.INSTALLED
                    downloadItemBean.progress = 100
                    this@DownloadListAdapter.notifyItemChanged(index)
                    // The toast is shown once for each matching row, so duplicate rows produce
                    // duplicate toasts.
                    ToastUtils.showShort(R.string.package_installed, downloadTask.filename)
                }
            }
        }

        override fun onPackageInstallFailure(downloadTask: DownloadManager.DownloadTask) {
            data.forEachIndexed { index, downloadItemBean ->
                if (downloadItemBean.packageName == downloadTask.packageName) {
                    // After a failed install the row goes back to FINISH, so the button shows the
                    // downloaded state again.
                    downloadItemBean.status = DownloadStatus.FINISH
                    downloadItemBean.progress = 100
                    this@DownloadListAdapter.notifyItemChanged(index)
                    ToastUtils.showShort(R.string.package_install_failed, downloadTask.filename)

                    // Both install permissions are requested, then the system installer is started
                    // on the task's outputPath.
                    PermissionUtils.permission(Manifest.permission.INSTALL_PACKAGES).request()
                    PermissionUtils.permission(Manifest.permission.REQUEST_INSTALL_PACKAGES).request()
                    AppUtils.installApp(downloadTask.outputPath)
                }
            }
        }

        // Uninstall events carry only a nullable package name, and matching rows are reset to
        // UNDOWNLOAD at 0.
        override fun onAppUninstall(packageName: String?) {
            data.forEachIndexed { index, downloadItemBean ->
                if (downloadItemBean.packageName == packageName) {
                    downloadItemBean.status = DownloadStatus.UNDOWNLOAD
                    downloadItemBean.progress = 0
                    this@DownloadListAdapter.notifyItemChanged(index)
                }
            }
        }

        // Extract progress and completion are ignored, so rows do not change during extraction.
        override fun onExtractUpdate(
            downloadTask: DownloadManager.DownloadTask,
            progress: Int
        ) {
        }

        override fun onExtractComplete(downloadTask: DownloadManager.DownloadTask) {
        }

    }

    /**
     * Pair this with registerListener. Until it runs, the manager keeps a reference to this
     * adapter's listener.
     */
    fun releaseListener() {
        DownloadManager.unregisterDownloadListener(mDownloadStatusListener)
    }

    fun registerListener() {
        DownloadManager.registerDownloadListener(mDownloadStatusListener)
    }

    /**
     * A row model that the listener callbacks change in place. progress and status are mutable so
     * events can update a row without replacing the bean.
     */
    class DownloadItemBean(
        itemType: Int,
        val iconUrl: String? = null,
        val fileName: String? = null,
        val fileUrl: String? = null,
        val packageName: String? = null,
        val outputPath: String? = null,
        var progress: Int = 0,
        var downloadType: String? = "1",
        var status: DownloadStatus? = DownloadStatus.UNDOWNLOAD,
    ) : MultiItemEntity {
        /**
         * itemType comes from MultiItemEntity, so it is declared here and assigned from the
         * constructor argument in init.
         */
        override var itemType: Int

        init {
            this.itemType = itemType
        }

        companion object {
            const val TYPE_DOWNLOADING = 2
            const val TYPE_FINISH = 4
        }
    }

    /**
     * VH keeps the generated binding so that convert and itemListener can reach the typed views.
     */
    class VH(val binding: DownloadItemDownloadingBinding) : BaseViewHolder(binding.root)
}
