/*
 * Sets up the analytics SDK singleton and sends REvent instances to it. initialize registers an
 * interceptor that stamps podCode and userId onto event data. fire works on the IO dispatcher: it
 * turns the event into a string map, merges in user info read from a shell file, and reports the
 * map under the event's class name. The user info is read once and cached in cachedUserInfo.
 */
package com.galtator.appmarket.util

import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ProcessUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.reflect.TypeToken
import com.galtator.analysis.VMOSAnalysis
import com.galtator.analysis.model.EventData
import com.galtator.analysis.utils.DefaultConfig
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers

object Reporter {
    val TAG = "Reporter.."
    /**
     * Set by the first readUserInfoFromShell call; later calls return it without reading the file
     * again.
     */
    private var cachedUserInfo: Map<String, String>? = null
    fun initialize() {
        VMOSAnalysis.initialize(
            Utils.getApp(),//context
            "elf-cloud-phone",//projectId 项目ID
            "app",//appSimpleName 应用二级名称简称
            "com.android.appstores" == ProcessUtils.getCurrentProcessName(),//isMainProcess 是否主进程
            DefaultConfig(Utils.getApp())
                .addEventDataInterceptor {
                    // Adds the device serial and the stored user id to each event the SDK
                    // intercepts.
                    addCommonParams(it)
                }
        )
        // Logging and debug are off, and collection is on.
        VMOSAnalysis.getInstance().setLogEnable(false).setDebug(false).setAnalysisEnable(true)
    }

    private fun addCommonParams(data: EventData){
        data.params.put("podCode", CloudDeviceUtils.serialno())
        data.params.put("userId", VMOSMMKV.Default.userId)
    }

    fun fire(event: REvent) {
        AppScope.launchSafe(Dispatchers.IO) {
            // Round-trips through JSON, so each event property becomes a map entry keyed by its
            // property name.
            val eventJson = GsonUtils.toJson(event)
            val map: MutableMap<String, String> = GsonUtils.fromJson(
                eventJson,
                object : TypeToken<Map<String, String>>() {}.type
            )

            // Missing keys fall back to userId "0" and to empty equipmentId and
            // registerChannelCode. padCode comes from PodUtils, not from the file.
            with(readUserInfoFromShell()) {
                map["userId"] = this["userId"] ?: "0"
                map["equipmentId"] = this["equipmentId"] ?: ""
                map["padCode"] = PodUtils.getPodCode()
                map["registerChannelCode"] = this["registerChannelCode"] ?: ""
            }
            Log.d(TAG, "fireEvent: ${event::class.java.simpleName} => $eventJson")
            // The event name is the nested class's simple name, for example
            // ON_EVENT_APK_INSTALL_SUCCESS.
            VMOSAnalysis.getInstance()
                .reportEvent(
                    event::class.java.simpleName,
                    map
                )
        }
    }

    fun readUserInfoFromShell(): Map<String, String> {
        // 有缓存，直接返回
        cachedUserInfo?.let {
            return it
        }
        val result = mutableMapOf<String, String>()
        try {
            // 启动进程执行命令
            val process = Runtime.getRuntime().exec("cat /data/local/user-info")

            // 读取标准输出，每行为 key=value
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            while (true) {
                val line = reader.readLine() ?: break
                // Skips blank lines and lines without "=". A line splits at its first "=" only, so
                // "a = b=c" gives key "a" and value "b=c".
                if (line.isNotBlank() && line.contains("=")) {
                    val parts = line.split("=", limit = 2).map { it.trim() }
                    result[parts[0]] = parts[1]
                }
            }
            reader.close()

            // 等待命令执行结束
            process.waitFor()

            // 读取标准错误
            process.errorStream.bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            // Any failure is logged, and the entries parsed before it are kept.
            Log.e("ShellRead", "读取 user-info 失败", e)
        }
        // Cached even when empty, so a failed read is not retried.
        cachedUserInfo = result
        return result
    }


}
