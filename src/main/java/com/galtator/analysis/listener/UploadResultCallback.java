/*
 * Receives the result of an upload and hands back the same batch of events on success or on
 * failure.
 */
package com.galtator.analysis.listener;

import com.galtator.analysis.model.EventData;

import java.util.List;

public interface UploadResultCallback {

    /**
     * 数据上传成功
     */
    void onSuccess(List<EventData> events);

    /**
     * 数据上传失败
     */
    void onError(List<EventData> events);
}
