// Stand-in for the ByteDance message channel SDK (not served): callbacks from the channel.
package com.bytedance.vemsgchannel.api;

public interface IMessageHandler {
    void onInitSuccess();

    void onFailed(int errorCode, String message);

    void onSendResult(int resultCode, String messageId);

    void onReceivedMessage(String userId, VeMessage message);

    void onConnectionStateChanged(int state);
}
