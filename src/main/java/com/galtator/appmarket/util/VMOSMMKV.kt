/*
 * Gives the app one place to reach its MMKV key-value stores. initialize sets up the library and
 * turns off its logging. Each accessor opens its store on first use and returns the cached
 * instance afterwards, so initialize must run before any accessor is called or Default is touched.
 */
package com.galtator.appmarket.util

import android.content.Context
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import unnamed.MMKVDelegate

object VMOSMMKV {

    private const val TAG = "VMOSMMKV"
    fun initialize(context: Context) {
        MMKV.initialize(context)
        MMKV.setLogLevel(MMKVLogLevel.LevelNone)
    }

    private val mDefault by lazy {
        MMKV.defaultMMKV()
    }

    fun defaultConfig(): MMKV {
        return mDefault!!
    }

    private val fileTransferConfig by lazy {
        // Named stores are opened in MULTI_PROCESS_MODE so that several processes can use the same
        // file.
        MMKV.mmkvWithID("fileTransferConfig", MMKV.MULTI_PROCESS_MODE)
    }

    fun fileConfig(): MMKV {
        return fileTransferConfig!!
    }

    private val mConfig by lazy {
        MMKV.mmkvWithID("config", MMKV.MULTI_PROCESS_MODE)
    }

    fun config(): MMKV {
        return mConfig!!
    }

    private val pluginConfig by lazy {
        MMKV.mmkvWithID("plugin", MMKV.MULTI_PROCESS_MODE)
    }

    fun plugin(): MMKV {
        return pluginConfig!!
    }

    private val mMark by lazy {
        MMKV.mmkvWithID("mark", MMKV.MULTI_PROCESS_MODE)
    }

    fun mark(): MMKV {
        return mMark!!
    }

    object Default {

        /**
         * Creating Default calls defaultConfig(), so the first access to Default also requires
         * initialize to have run.
         */
        var userId by MMKVDelegate(defaultConfig(), "userId", "")
    }

}
