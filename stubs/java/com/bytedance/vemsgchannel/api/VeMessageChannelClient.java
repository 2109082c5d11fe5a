// Stand-in for the ByteDance message channel SDK (not served). The other end is the phone client,
// a device: this keeps the handler, records what the app sends, and lets the phone side deliver a
// message to the handler through deliverFromClient.
package com.bytedance.vemsgchannel.api;

import android.content.Context;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VeMessageChannelClient {
    private static final VeMessageChannelClient INSTANCE = new VeMessageChannelClient();
    private IMessageHandler handler;
    private String userId;
    /** The texts sent to the phone client, oldest first. */
    public final List<String> sentMessages = new CopyOnWriteArrayList<>();

    public static VeMessageChannelClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String userId, String token, IMessageHandler handler) {
        this.userId = userId;
        this.handler = handler;
        handler.onInitSuccess();
    }

    public String sendMessageToClient(String text, boolean needAck, long timeoutMs) {
        sentMessages.add(text);
        String messageId = UUID.randomUUID().toString();
        if (handler != null) handler.onSendResult(0, messageId);
        return messageId;
    }

    /** The phone side: hands one message to the registered handler. */
    public void deliverFromClient(VeMessage message) {
        if (handler != null) handler.onReceivedMessage(userId, message);
    }
}
