// Stand-in for the ByteDance message channel SDK (not served): one text message.
package com.bytedance.vemsgchannel.api;

public class VeMessage {
    private final String text;

    public VeMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "VeMessage(" + text + ")";
    }
}
