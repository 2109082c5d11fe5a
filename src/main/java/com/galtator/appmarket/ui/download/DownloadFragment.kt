/*
 * Shows one tab of the download screen, listing either in-progress or finished tasks taken from
 * the download manager's history according to the tab type. Each row's cancel control removes the
 * task, and its progress button goes through handleItemButton. That method maps the button's
 * current status to removing, pausing, resuming, launching or installing the app. Installing runs
 * on an IO coroutine and reports back through a callback that switches to the main thread to
 * update the item and redraw its row. The adapter's listener is registered when the view is
 * created and released when it is destroyed.
 */
package com.galtator.appmarket.ui.download

import android.Manifest
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.galtator.appmarket.Const
import com.galtator.appmarket.R
import com.galtator.appmarket.api.IInstallCallback
import com.galtator.appmarket.databinding.DownloadItemEmptyBinding
import com.galtator.appmarket.databinding.FragmentDownloadBinding
import com.galtator.appmarket.services.DownloadManager
import com.galtator.appmarket.ui.download.DownloadListAdapter.DownloadItemBean
import com.galtator.appmarket.util.ApkInstaller
import com.galtator.appmarket.util.BaseUtil
import com.galtator.appmarket.util.DownloadStatus
import com.galtator.appmarket.util.VMOSMMKV
import com.galtator.appmarket.util.mapToDownloadItemBean
import com.galtator.appmarket.widget.AppDownloadProgressButton
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DownloadFragment : Fragment() {

    companion object {
        private const val INTENT_KEY_TAB = "INTENT_KEY_TAB"

        /**
         * Stores the tab type in the arguments bundle so it survives fragment recreation and is
         * read back in onViewCreated.
         */
        fun newInstance(adapterType: Int) = DownloadFragment().apply {
            arguments = Bundle().apply {
                putInt(INTENT_KEY_TAB, adapterType)
            }
        }
    }

    private lateinit var binding: FragmentDownloadBinding

    private lateinit var downloadAdapter: DownloadListAdapter

    private val TAG = "DownloadFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached to the container here; the fragment manager adds the returned root itself.
        binding = FragmentDownloadBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments the tab falls back to the downloading list. Only the downloading and
        // finished types load a list; any other value leaves the adapter empty, showing the empty view.
        val adapterType = arguments?.getInt(INTENT_KEY_TAB) ?: DownloadItemBean.TYPE_DOWNLOADING
        downloadAdapter = DownloadListAdapter(adapterType)
        val downloadEmptyBinding = DownloadItemEmptyBinding.inflate(layoutInflater)
        // Registered here and released in onDestroyView, so each created view is paired with one
        // release.
        downloadAdapter.registerListener()
        downloadAdapter.setEmptyView(downloadEmptyBinding.root)
        downloadAdapter.isUseEmpty = true
        // Called per bound row with its binding, item and position; the click handlers capture
        // that position at bind time.
        downloadAdapter.itemListener = { bind, item, pos ->
            bind.cancelTask.click {
                downloadAdapter.remove(item)
                // Tasks are removed and resumed by file URL, while pausing below is keyed by
                // package name.
                DownloadManager.removeTask(item.fileUrl)
            }
            bind.progressButton.click {
                handleItemButton(it as AppDownloadProgressButton, item, pos)
            }
        }
        binding.rvDownload.adapter = downloadAdapter
        // The first list holds tasks still downloading, the second those finished; only the one
        // matching this tab is shown.
        val (downloadList, installedList) = DownloadManager.getHistoryTaskGroup()
        if (adapterType == DownloadItemBean.TYPE_DOWNLOADING) {
            downloadAdapter.setList(downloadList.mapToDownloadItemBean())
        } else if (adapterType == DownloadItemBean.TYPE_FINISH) {
            downloadAdapter.setList(installedList.mapToDownloadItemBean())
        }
    }

    private fun handleItemButton(button: AppDownloadProgressButton, item: DownloadItemBean, pos: Int) {
        // The button exposes its status as an Int, so it is matched against enum ordinals; for
        // example a button showing PAUSE resumes the task, one showing DOWNLOADING pauses it.
        when (button.currentStatus) {
            DownloadStatus.UNDOWNLOAD.ordinal -> {
                // An undownloaded entry is dropped entirely and the user is asked to download
                // again.
                downloadAdapter.remove(item)
                DownloadManager.removeTask(item.fileUrl)
                ToastUtils.showShort(getString(R.string.download_again))
            }

            DownloadStatus.DOWNLOADING.ordinal -> {
                DownloadManager.pauseTask(item.packageName)
            }

            DownloadStatus.PAUSE.ordinal -> {
                DownloadManager.resumeTask(item.fileUrl)
            }

            DownloadStatus.INSTALLED.ordinal -> {
                AppUtils.launchApp(item.packageName)
            }

            DownloadStatus.FINISH.ordinal -> {
                // If the package is already installed, launching it is enough and the APK is not
                // needed.
                if (AppUtils.isAppInstalled(item.packageName)) {
                    AppUtils.launchApp(item.packageName)
                } else {
                    val apkFile = File(item.outputPath ?: "")
                    // A missing APK file means the entry can no longer be installed, so both the
                    // row and the task are removed.
                    if (!apkFile.exists()) {
                        downloadAdapter.remove(item)
                        DownloadManager.removeTask(item.fileUrl)
                        ToastUtils.showShort(getString(R.string.file_deleted))
                        return
                    }
                    // The row is switched to INSTALLING and redrawn before the background install
                    // starts, so the user sees immediate feedback.
                    item.progress = 0
                    item.status = DownloadStatus.INSTALLING
                    downloadAdapter.notifyItemChanged(pos)
                    lifecycleScope.launch(Dispatchers.IO) {
                        val appContext = BaseUtil.getContext()
                        ApkInstaller.install(appContext, apkFile, item.packageName, item.iconUrl, item.fileName, object : IInstallCallback {
                            override fun installSuccess(apkFile: File) {
                                // The APK is deleted after a successful install unless this config
                                // flag is set to false; it defaults to true.
                                if (VMOSMMKV.defaultConfig().getBoolean(Const.MMKV_KEY_CONFIG_REMOVE_PACKAGE_AT_INSTALLED, true)) {
                                    FileUtils.delete(apkFile)
                                }
                                lifecycleScope.launch(Dispatchers.Main) {
                                    ToastUtils.showShort(getString(R.string.install_success))
                                    item.progress = 0
                                    item.status = DownloadStatus.INSTALLED
                                    // The position is looked up again rather than reusing pos,
                                    // since the list may have changed while the install ran.
                                    downloadAdapter.notifyItemChanged(downloadAdapter.getItemPosition(item))
                                }
                            }

                            override fun installFailure(apkFile: File, e: Exception?) {
                                lifecycleScope.launch(Dispatchers.Main) {
                                    Log.e(TAG, "installFailure: ${e?.message}")
                                    ToastUtils.showShort(getString(R.string.install_failed))
                                    // Failure restores FINISH at full progress so the button
                                    // offers install again. It then requests install permissions
                                    // and hands the file to the system installer.
                                    item.progress = 100
                                    item.status = DownloadStatus.FINISH
                                    downloadAdapter.notifyItemChanged(downloadAdapter.getItemPosition(item))
                                    PermissionUtils.permission(Manifest.permission.INSTALL_PACKAGES).request()
                                    PermissionUtils.permission(Manifest.permission.REQUEST_INSTALL_PACKAGES).request()
                                    AppUtils.installApp(apkFile)
                                }
                            }
                        })
                    }
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with registerListener in onViewCreated, so each created view releases its listener
        // once.
        downloadAdapter.releaseListener()
    }
}
