/*
 * Builds one upload body from a batch of events, all inside the constructor. It collects headers
 * from the passed config's interceptor and turns each EventData into a protobuf EventParams
 * stamped with the device id. These are wrapped in a BatchProto with the app id and public
 * properties, serialized, and run through the config's encoder. The getters return the headers and
 * bytes computed here.
 */
package com.galtator.analysis.utils;

import com.google.protobuf.GeneratedMessageV3;
import com.galtator.analysis.AnalysisConfig;
import com.galtator.analysis.VMOSAnalysis;
import com.galtator.analysis.code.GzipAESDataCipherEncoder;
import com.galtator.analysis.code.IDataEncoder;
import com.galtator.analysis.interceptor.CommonPropertiesInterceptor;
import com.galtator.analysis.model.EventData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import proto.AnalysisProto;

public class ReportDataSerializer {
    public final List<EventData> events;
    public final byte[] reportBinaryData;
    public final HashMap<String, String> reportHeader = new HashMap<>();

    public ReportDataSerializer(List<EventData> events, AnalysisConfig config) {
        this.events = events;
        CommonPropertiesInterceptor requestHeaderInterceptor = config.getRequestHeaderInterceptor();
        if (requestHeaderInterceptor != null) {
            // The interceptor sees the whole batch and returns headers that apply to all of it.
            Map<String, String> headers = requestHeaderInterceptor.onReportEvent(events);
            if (headers != null) {
                // 丢弃值为空的请求头
                Iterator<Map.Entry<String, String>> iterator=headers.entrySet().iterator();
                // Removing through the iterator avoids a ConcurrentModificationException. This
                // edits the map the interceptor returned.
                while (iterator.hasNext()){
                    Map.Entry<String, String> entry = iterator.next();
                    if(entry.getValue()==null){
                        iterator.remove();
                    }
                }
                reportHeader.putAll(headers);
            }
        }


        // Creates one EventParams per event, in the same order as the input list.
        List<AnalysisProto.EventParams> logList = new ArrayList<>(this.events.size());
        for (int i = 0; i < this.events.size(); i++) {
            EventData event = this.events.get(i);
            // The getters turn a null channel or eventUid into "", but eventId and versionName are
            // passed as stored. Generated protobuf setters reject null, so events need both of
            // those set.
            AnalysisProto.EventParams.Builder log = AnalysisProto
                    .EventParams
                    .newBuilder()
                    .setTimestamp(event.getTimestamp())
                    .setEventId(event.getEventId())
                    .setVersionName(event.getVersionName())
                    .setVersionCode(event.getVersionCode())
                    .setEventUid(event.getEventUid())
                    .setChannel(event.getChannel())
                    .setDeviceId(VMOSAnalysis.getInstance().getDeviceId());
            if (event.getParams() != null) {
                log.putAllParams(event.getParams());
            }
            logList.add(log.build());
        }
        // Common properties come from the global instance's config, while headers and the encoder
        // come from the config passed in.
        AnalysisConfig globalConfig = VMOSAnalysis.getInstance().getAnalysisConfig();

        AnalysisProto.BatchProto.Builder batchBuilder = AnalysisProto
                .BatchProto
                .newBuilder()
                .setAppId(VMOSAnalysis.getInstance().getAppId())
                .setDataVersion(1)
                .addAllLog(logList);
        // Header entries go in first, so a common property with the same key replaces them. For
        // example, if both supply "lang", the common interceptor's value is kept.
        batchBuilder.putAllPublicProperties(this.reportHeader);
        if (globalConfig != null) {
            CommonPropertiesInterceptor commonInterceptor = globalConfig.getCommonPropertiesInterceptor();
            if (commonInterceptor != null) {
                batchBuilder.putAllPublicProperties(commonInterceptor.onReportEvent(this.events));
            }
        }
        GeneratedMessageV3 protoMessage = batchBuilder.build();

        IDataEncoder encoder = config.getEncoder();
        // The encryption header goes only into the request headers, after they were copied into
        // the batch, so it is not part of the encoded payload.
        if (encoder instanceof GzipAESDataCipherEncoder) {
            reportHeader.put("X-Encryption", "AES-128");
        }
        byte[] data = protoMessage.toByteArray();
        // The config must supply an encoder, because encode is called unconditionally and its
        // output is the uploaded body.
        reportBinaryData = encoder.encode(data);
    }


    public List<EventData> getEvents() {
        return events;
    }

    public boolean isEncryptData() {
        return false;
    }

    public String getMimeType() {
        return "application/x-protobuf;charset=UTF-8";
    }

    public byte[] getReportBinaryData() {
        return reportBinaryData;
    }


    public Map<String, String> getReportHeader() {
        return reportHeader;
    }
}
