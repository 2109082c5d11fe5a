/*
 * Sends a serialized report batch and reports the outcome through the given callback.
 */
package com.galtator.analysis.network;

import com.galtator.analysis.listener.UploadResultCallback;
import com.galtator.analysis.utils.ReportDataSerializer;

public interface INetworkUpload {
    void doUpload(ReportDataSerializer serializer, UploadResultCallback resultCallback);
}
