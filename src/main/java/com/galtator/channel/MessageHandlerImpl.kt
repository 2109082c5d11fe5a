/*
 * Receives callbacks from the message channel SDK and logs every one. onReceivedMessage parses the
 * text as a CMessageVo, then parses its payload a second time according to the message type. A
 * non-empty app list goes to AppSearcher, and a non-blank user id from CLIENT_CONNECTED is saved
 * in VMOSMMKV.Default. Other types are ignored.
 */
package com.galtator.channel

import android.util.Log

import com.blankj.utilcode.util.GsonUtils
import com.bytedance.vemsgchannel.api.IMessageHandler
import com.bytedance.vemsgchannel.api.VeMessage
import com.galtator.appmarket.ui.search.AppSearcher
import com.galtator.appmarket.util.VMOSMMKV

object MessageHandlerImpl : IMessageHandler {
    val TAG = "MessageHandlerImpl"

    override fun onInitSuccess() {
        Log.e(TAG, "onInitSuccess: ")
    }

    override fun onFailed(errorCode: Int, message: String?) {
        Log.e(TAG, "onFailed: $errorCode, $message")
    }

    override fun onSendResult(resultCode: Int, messageId: String?) {
        Log.e(TAG, "onSendResult: $resultCode, $messageId")
    }

    override fun onReceivedMessage(userId: String?, message: VeMessage?) {
        Log.e(TAG, "onReceivedMessage: $userId, $message")
        // A null message stops here, after it has been logged.
        message ?: return
        try {
            val vo = GsonUtils.fromJson(message.text, CMessageVo::class.java)
            when (vo.type) {
                CMessageType.GET_REAL_PHONE_APPS -> {
                    // The payload is turned into a string by a template and parsed again using the
                    // Type stored on the enum constant.
                    val list = GsonUtils.fromJson<List<String>>("${vo.payload}", vo.type.classType)
                    if (list.isNotEmpty()) {
                        AppSearcher.postRealPhoneApps(list)
                    }
                }

                CMessageType.CLIENT_CONNECTED -> {
                    val load = GsonUtils.fromJson("${vo.payload}", ClientConnectedLoad::class.java)
                    if (load != null && load.userId.isNotBlank()) {
                        VMOSMMKV.Default.userId = load.userId
                    }
                }

                else -> {}
            }
        } catch (t: Throwable) {
            // Any parse failure or exception in a branch is only printed, so one bad message never
            // escapes this callback.
            t.printStackTrace()
        }
    }

    override fun onConnectionStateChanged(state: Int) {
        Log.e(TAG, "onConnectionStateChanged: $state")
    }
}
