/*
 * Posts a serialized batch of events over HTTP with OkHttp and reports the outcome through a
 * callback. The serializer supplies the body bytes, MIME type, extra headers and the event list,
 * and doUpload sends them to a URL picked by debug mode unless a system property overrides it. A
 * 2xx response passes the list to onSuccess, while any other status or any exception passes the
 * same list to onError.
 */
package network.upload;

import com.galtator.analysis.VMOSAnalysis;
import com.galtator.analysis.listener.UploadResultCallback;
import com.galtator.analysis.model.EventData;
import com.galtator.analysis.network.INetworkUpload;
import com.galtator.analysis.utils.ReportDataSerializer;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.uuid.Logger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class NetworkUploader implements INetworkUpload {

    /**
     * Client with 30-second call, connect, read and write timeouts; it stays null if building it
     * throws, after which each doUpload ends in onError.
     */
    public OkHttpClient client;

    public NetworkUploader() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            client = builder.callTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void doUpload(ReportDataSerializer serializer, UploadResultCallback callback) {
        // Taken before the try so the catch block can still hand the same events to onError.
        List<EventData> eventDataList = serializer.getEvents();
        try {
            byte[] data = serializer.getReportBinaryData();
            MediaType mediaType = MediaType.get(serializer.getMimeType());
            RequestBody body = RequestBody.create(mediaType, data);
            String url;
            if (VMOSAnalysis.getInstance().isDebug()) {
                // The analysis.upload.url system property overrides both the debug and the release
                // default.
                url = System.getProperty("analysis.upload.url", "http://test.analytics.example:28080/open/event/analysisLog");
            } else {
                url = System.getProperty("analysis.upload.url", "https://analytics.example/open/event/analysisLog");
            }

            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(body);

            Map<String, String> header = serializer.getReportHeader();
            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
            // Set after the serializer's headers; header() replaces any earlier value, so an appId
            // from the serializer is overwritten.
            builder.header("appId", VMOSAnalysis.getInstance().getAppId());

            Request request = builder.build();
            // Synchronous call that blocks the calling thread, so it cannot run on the Android
            // main thread.
            // The response is closed after use, which frees its connection.
            try (Response response = client.newCall(request).execute()) {
                // Only status codes 200 to 299 count as success; every other code goes to onError
                // with the same events.
                if (response.isSuccessful()) {
                    Logger.logDebug("upload success " + eventDataList.size() + " " + System.currentTimeMillis());
                    callback.onSuccess(eventDataList);
                } else {
                    Logger.logDebug("upload exception, http code:" + response.code());
                    callback.onError(eventDataList);
                }
            }
        } catch (Exception e) {
            Logger.log(Log.ERROR, "upload error", e);
            callback.onError(eventDataList);
        }
    }
}
