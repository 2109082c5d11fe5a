/*
 * Installs APK files on the device and reports each outcome to an IInstallCallback together with
 * the file. install runs on an IO coroutine. It copies the file into a PackageInstaller session,
 * stores an InnerInstallCallback in mSessionCallbackMap under the session id, and commits with a
 * PendingIntent that broadcasts INSTALL_ACTION back to this app. InstallResultReceiver, registered
 * when the object is first used, takes that session's entry out of the map and calls success or
 * failure. installWithPm runs the pm shell command instead and blocks until it ends.
 */
package com.galtator.appmarket.util

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import com.blankj.utilcode.util.CloseUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.galtator.appmarket.R
import com.galtator.appmarket.api.IInstallCallback
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

object ApkInstaller {
    private const val TAG = "VMOS-InstallerUtil"

    /**
     * The same action is used for the registered filter and for the result intent, which
     * setPackage limits to this app.
     */
    private const val INSTALL_ACTION = "install_action"

    /**
     * A concurrent map, because entries are written from the install coroutine and removed on the
     * receiver's thread. An entry stays until a result broadcast for its session arrives.
     */
    val mSessionCallbackMap = ConcurrentHashMap<Int, InnerInstallCallback>()

    private val mReceiver = InstallResultReceiver()

    /**
     * Runs on first access of the object, so the receiver is in place before any install can
     * commit a session.
     */
    init {
        registerInstallResultReceiver()
    }

    /**
     * Pairs the caller's callback with its APK, since the result broadcast carries only a session
     * id.
     */
    class InnerInstallCallback(private val mBase: IInstallCallback, private val mApkFile: File) {

        fun installSuccess() {
            mBase.installSuccess(mApkFile)
        }

        fun installFailure(e: Exception) {
            mBase.installFailure(mApkFile, e)
        }
    }

    /**
     * 注册安装结果的监听广播
     */
    private fun registerInstallResultReceiver() {
        IntentFilter().also {
            it.addAction(INSTALL_ACTION)
            // From Android 13 a receiver registered at runtime must state whether it is exported.
            // A non-exported receiver still gets the installer's result, because the PendingIntent
            // is sent with this app's identity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                BaseUtil.getContext().registerReceiver(mReceiver, it, Context.RECEIVER_NOT_EXPORTED)
            } else {
                BaseUtil.getContext().registerReceiver(mReceiver, it)
            }
        }
    }

    private class InstallResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (StringUtils.equals(intent.action, INSTALL_ACTION)) {
                intent.extras?.let { bundle ->
                    val status = bundle.getInt(PackageInstaller.EXTRA_STATUS)
                    val sessionId = bundle.getInt(PackageInstaller.EXTRA_SESSION_ID)
                    val packageName = bundle.getString(PackageInstaller.EXTRA_PACKAGE_NAME) ?: ""
                    val message = bundle.getString(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: ""
                    // The entry is removed rather than read, so each session's callback fires at
                    // most once and later broadcasts for the same id find nothing.
                    val callback = mSessionCallbackMap.remove(sessionId)
                    Log.e(
                        TAG,
                        "install onReceive: $bundle, $status, $sessionId, $packageName, $message",
                    )
                    if (callback != null) {
                        // Only STATUS_SUCCESS counts as success. Any other status,
                        // STATUS_PENDING_USER_ACTION included, reaches installFailure with the
                        // installer's message, or an empty one.
                        if (status == PackageInstaller.STATUS_SUCCESS) {
                            callback.installSuccess()
                        } else {
                            callback.installFailure(Exception(message))
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns at once. The callback is called later, either on the IO thread for an error before
     * or during commit, or from the receiver once the installer reports.
     */
    fun install(
        context: Context,
        apkFile: File,
        packageName: String?,
        iconUrl: String?,
        appName: String?,
        callback: IInstallCallback,
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            var outputStream: OutputStream? = null
            var session: PackageInstaller.Session? = null
            try {
                val packageInstaller = context.packageManager.packageInstaller
                val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
                // Suspends until Glide delivers a result, which is never null because a failed
                // load falls back to the default icon.
                val bitmap = fetchIcon(iconUrl)
                params.setAppIcon(bitmap)
                params.setAppLabel(appName ?: "正在安装")
                params.setAppPackageName(packageName)
                val sessionId = packageInstaller.createSession(params)
                session = packageInstaller.openSession(sessionId)
                // Offset 0 and length -1 write the APK as one stream of unknown size.
                outputStream = session.openWrite(apkFile.name, 0, -1)
                FileInputStream(apkFile).use {
                    val buffer = ByteArray(20 * 1024)
                    var len: Int
                    // also stores each read count in len before the -1 end-of-file test, so each
                    // write copies exactly the bytes just read.
                    while (it.read(buffer).also { l -> len = l } != -1) {
                        outputStream?.write(buffer, 0, len)
                    }
                }
                // fsync flushes the written bytes to disk. The stream must then be closed, because
                // commit fails while a session stream is still open.
                session.fsync(outputStream)
                outputStream.close()

                // 安装结果监听
                val intent = Intent(INSTALL_ACTION).setPackage(context.packageName)
                // Using the session id as the request code gives each session its own
                // PendingIntent, instead of reusing an earlier one's extras. It is mutable, since the
                // installer adds the result extras; from Android 12 the flag must be given.
                val pendingIntent =
                    PendingIntent.getBroadcast(
                        context,
                        sessionId,
                        intent,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0,
                    )
                val pendingIntentSender = pendingIntent.intentSender
                // Registered before commit, so a result that arrives at once finds its callback.
                mSessionCallbackMap[sessionId] = InnerInstallCallback(callback, apkFile)
                session.commit(pendingIntentSender)
                // Closing only releases this handle; the committed install goes on and its result
                // arrives through the broadcast.
                session.close()
            } catch (e: Exception) {
                e.printStackTrace()
                session?.abandon()
                callback.installFailure(apkFile, e)
            } finally {
                // Covers the case where an exception skipped the close above.
                CloseUtils.closeIO(outputStream)
            }
        }
    }

    /**
     * Wraps Glide's callback target in a suspend function that resumes at most once. It returns
     * the loaded image scaled to 120 by 120, or the default icon at that size when the load fails
     * or the target is cleared first.
     */
    suspend fun fetchIcon(url: String?): Bitmap =
        suspendCancellableCoroutine { continuation ->
            Glide.with(Utils.getApp())
                .asBitmap()
                .load(url)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?,
                    ) {
                        // 防止图标过大
                        if (continuation.isActive) continuation.resume(ImageUtils.scale(resource, 120, 120))
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        // Glide may report a failed load again when it restarts its requests, and
                        // clears the target after success; the coroutine is resumed only once.
                        if (continuation.isActive) continuation.resume(ImageUtils.getBitmap(R.mipmap.ic_default_icon, 120, 120))
                    }

                    // Resuming here keeps the caller from waiting forever if the request is
                    // cleared before any result.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        if (continuation.isActive) continuation.resume(ImageUtils.getBitmap(R.mipmap.ic_default_icon, 120, 120))
                    }
                })
        }

    /**
     * Runs pm on the caller's thread and blocks until it exits. -i names packageName as the
     * installer and -r replaces an existing install. The install counts as a success only if all
     * non-empty output lines, joined together, equal "success", ignoring case.
     */
    @Throws(IOException::class)
    fun installWithPm(packageName: String, apkFile: File, callback: IInstallCallback) {
        // 使用 "pm install -i <installer_package_name>" 参数安装
        val process = ProcessBuilder(arrayListOf("pm", "install", "-i", packageName, "-r", apkFile.absolutePath)).start()
        // Only stdout is read, and its lines are joined without separators. Output "Performing
        // Streamed Install" then "Success" becomes "Performing Streamed InstallSuccess", which
        // counts as failure.
        BufferedReader(InputStreamReader(process.inputStream)).use {
            val sb = StringBuilder()
            do {
                val line = it.readLine()
                if (!line.isNullOrEmpty()) {
                    sb.append(line)
                }
            } while (line != null)
            // Waits for exit only after stdout is drained; the exit code itself is not checked.
            process.waitFor()
            if (sb.toString().equals("success", ignoreCase = true)) {
                callback.installSuccess(apkFile)
            } else {
                callback.installFailure(apkFile, Exception("pm install failed"))
            }
        }
    }

    /**
     * Returns true only if the package is installed and has FLAG_SYSTEM; a missing package throws
     * inside, is printed, and gives false.
     */
    private fun isSystemApp(context: Context, pkgName: String): Boolean {
        try {
            val packageInfo =
                context.packageManager.getPackageInfo(
                    pkgName,
                    PackageManager.GET_CONFIGURATIONS,
                )
            if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }
}
