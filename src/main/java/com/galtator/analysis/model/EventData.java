/*
 * Holds one analytics event: a key, a string-to-string parameter map, ids, a timestamp, app
 * version data, a channel and a debug flag. Setters return the instance so calls can be chained.
 * The event can be written to an Android Parcel and rebuilt from one, and both directions must use
 * exactly the same field order. toString prefers Gson's JSON output.
 */
package com.galtator.analysis.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.uuid.GsonHolder;

/**
 * <pre>
 *     desc   : 事件描述
 * </pre>
 */
public class EventData implements Parcelable {

    @Override
    public String toString() {
        // The hand-built string below is only a fallback for when Gson returns null.
        String json = GsonHolder.GSON.toJson(this);
        if (json == null) {
            return "EventData{" +
                    "key='" + key + '\'' +
                    ", params=" + params +
                    ", eventId='" + eventId + '\'' +
                    ", eventUid='" + eventUid + '\'' +
                    ", timestamp=" + timestamp +
                    ", versionCode=" + versionCode +
                    ", versionName='" + versionName + '\'' +
                    ", channel='" + channel + '\'' +
                    ", isDebug=" + isDebug +
                    '}';
        }
        return json;
    }

    public EventData() {
    }

    public EventData(Parcel in) {
        key = in.readString();
        // The map is stored as a count followed by that many key/value string pairs, so the count
        // both sizes the HashMap and bounds the loop; a count of 0 gives an empty map.
        int size = in.readInt();
        params = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            params.put(in.readString(), in.readString());
        }
        eventId = in.readString();
        eventUid = in.readString();
        timestamp = in.readLong();
        versionCode = in.readInt();
        versionName = in.readString();
        channel = in.readString();
        // The boolean is stored as a byte: 1 for true and 0 for false. Any non-zero byte reads
        // back as true.
        isDebug = in.readByte() != 0;
    }

    public static final Creator<EventData> CREATOR = new Creator<EventData>() {
        @Override
        public EventData createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads fields in the same order that
            // writeToParcel writes them.
            return new EventData(in);
        }

        @Override
        public EventData[] newArray(int size) {
            return new EventData[size];
        }
    };

    /**
     * 事件key
     */
    private String key = "";
    /**
     * 事件app端消息体
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * 事件id
     */
    private String eventId;
    /**
     * 事件uid
     */
    private String eventUid;
    /**
     * 事件触发时间
     */
    private long timestamp;
    /**
     * 事件触发时版本号
     */
    private int versionCode;
    /**
     * 事件触发时版本名称
     */
    private String versionName;

    /**
     * 事件来源
     */
    private String channel;

    /**
     * 是否是调试模式
     */
    private boolean isDebug;

    public String getChannel() {
        // Null and empty both come back as "", so this getter never returns null; getEventUid
        // works the same way.
        if (TextUtils.isEmpty(channel)) {
            return "";
        }
        return channel;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventUid() {
        if (TextUtils.isEmpty(eventUid)) {
            return "";
        }
        return eventUid;
    }

    public String getKey() {
        return key;
    }

    public Map<String, String> getParams() {
        // Returns the internal map itself, so edits made through it change this event.
        return params;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public EventData setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public EventData setDebug(boolean debug) {
        isDebug = debug;
        return this;
    }

    public EventData setEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public EventData setEventUid(String eventUid) {
        this.eventUid = eventUid;
        return this;
    }

    public EventData setKey(String key) {
        this.key = key;
        return this;
    }

    public EventData setParams(Map<String, String> params) {
        // The existing map is cleared and refilled with copies of the entries, so later edits to
        // the caller's map do not affect this event. Passing null leaves the map empty.
        this.params.clear();
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public EventData setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public EventData setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public EventData setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        // This write order must match the Parcel constructor field by field. Adding a field means
        // changing both methods.
        dest.writeInt(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeString(eventId);
        dest.writeString(eventUid);
        dest.writeLong(timestamp);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeString(channel);
        dest.writeByte((byte) (isDebug ? 1 : 0));
    }
}
