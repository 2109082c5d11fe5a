/*
 * Holds the settings of the analysis library: application context, upload strategy, network and
 * cache hooks, interceptors, an encoder, and decoders keyed by data version. Setters return the
 * instance so calls can be chained. The constructor registers one DataCodec as both the default
 * encoder and a decoder. Turning the enable flag from off to on reports one event through the
 * VMOSAnalysis singleton.
 */
package com.galtator.analysis;

import android.content.Context;
import android.os.Process;

import com.galtator.analysis.cache.ICacheManager;
import com.galtator.analysis.code.IDataDecoder;
import com.galtator.analysis.code.IDataEncoder;
import com.galtator.analysis.interceptor.CommonPropertiesInterceptor;
import com.galtator.analysis.listener.EventDataInterceptor;
import com.galtator.analysis.network.INetworkUpload;
import com.galtator.analysis.strategy.IUploadStrategy;
import com.galtator.analysis.utils.DeviceIdCreator;
import com.galtator.analysis.utils.LoggerPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import codec.DataCodec;

import app.uuid.LogcatPrinter;
import app.uuid.Logger;

public class AnalysisConfig {
    public static final String EMPTY_EVENT_ID = "";
    public final Context context;
    /**
     * The event queue's consumer runs interceptors in the order they were added.
     */
    public final ArrayList<EventDataInterceptor> interceptors = new ArrayList<>();
    /**
     * Maps each data version to its decoder; each version may have only one decoder.
     */
    public final HashMap<Integer, IDataDecoder> decoders = new HashMap<>();
    public IUploadStrategy uploadStrategy;
    public CommonPropertiesInterceptor commonPropertiesInterceptor;
    public INetworkUpload networkUpload;
    public CommonPropertiesInterceptor requestHeaderInterceptor;
    public ICacheManager cacheManager;
    public boolean enable = false;//analysis 是否启用标记
    public IDataEncoder encoder;//数据编码用
    /**
     * A device-id creator and a logcat printer are set by default, so these getters return a value
     * unless a caller replaces them.
     */
    public DeviceIdCreator deviceIdCreator = new DefaultDeviceIdCreator();
    public LoggerPrinter loggerPrinter = new LogcatPrinter();

    public AnalysisConfig(Context context) {
        // Keeps the application context rather than the caller's context, so an Activity passed in
        // is not held.
        this.context = context.getApplicationContext();
        // The built-in codec claims its data versions first, so a later decoder registering any of
        // the same versions throws.
        DataCodec dataCodec = new DataCodec();
        registerDataDecoder(dataCodec);
        setDataEncoder(dataCodec);
        encoder = dataCodec;
    }

    public final AnalysisConfig setUploadStrategy(IUploadStrategy uploadStrategy) {
        this.uploadStrategy = uploadStrategy;
        return this;
    }

    public final AnalysisConfig setNetworkUpload(INetworkUpload networkUpload) {
        this.networkUpload = networkUpload;
        return this;
    }

    public final AnalysisConfig setCacheManger(ICacheManager cacheManger) {
        this.cacheManager = cacheManger;
        return this;
    }

    public AnalysisConfig registerDataDecoder(IDataDecoder dataHandler) {
        // Versions are checked and stored one at a time. Example: if 2 is already taken and the
        // new decoder lists 3 and then 2, version 3 is stored before the throw on 2 and stays
        // registered.
        for (Integer ver : dataHandler.dataVersions()) {
            if (ver == null) continue;
            if (ver < 0) {
                throw new IllegalArgumentException(
                        "dataVersion must >= 0, current is " + ver
                );
            }
            if (decoders.containsKey(ver)) {
                throw new IllegalArgumentException(
                        "dataVersion handler is contain: " + ver
                );
            }
            decoders.put(ver, dataHandler);
        }
        return this;
    }

    public AnalysisConfig setDataEncoder(IDataEncoder encoder) {
        // A null encoder keeps the current one, which is never null after construction.
        if (encoder != null)
            this.encoder = encoder;
        return this;
    }

    public AnalysisConfig setCommonPropertiesInterceptor(CommonPropertiesInterceptor propertiesInterceptor) {
        commonPropertiesInterceptor = propertiesInterceptor;
        return this;
    }

    public AnalysisConfig setRequestHeaderInterceptor(CommonPropertiesInterceptor requestHeaderInterceptor) {
        this.requestHeaderInterceptor = requestHeaderInterceptor;
        return this;
    }


    public final AnalysisConfig addEventDataInterceptor(EventDataInterceptor eventDataInterceptor) {
        // A null interceptor is ignored, so the consumer never calls a null entry.
        if (eventDataInterceptor != null)
            interceptors.add(eventDataInterceptor);
        return this;
    }

    public final AnalysisConfig removeParamsInterceptor(EventDataInterceptor interceptor) {
        interceptors.remove(interceptor);
        return this;
    }

    /**
     * Writes the same field as setUploadStrategy, which getUploadStage reads.
     */
    public AnalysisConfig setUploadStage(IUploadStrategy uploadStage) {
        this.uploadStrategy = uploadStage;
        return this;
    }

    /**
     * 设置 logger 输出扩展对象
     */
    public AnalysisConfig setLoggerPrinter(LoggerPrinter loggerPrinter) {
        this.loggerPrinter = loggerPrinter;
        return this;
    }

    /**
     * 设置自定义 deviceId 类
     */
    public AnalysisConfig setDeviceIdCreator(DeviceIdCreator deviceIdCreator) {
        this.deviceIdCreator = deviceIdCreator;
        return this;
    }

    public List<EventDataInterceptor> getInterceptor() {
        // Returns the live list, so callers that change it also change the config.
        return interceptors;
    }

    public Map<Integer, IDataDecoder> getDecoders() {
        return decoders;
    }

    public Context getContext() {
        return context;
    }

    public INetworkUpload getNetworkUpload() {
        return networkUpload;
    }

    public ICacheManager getCacheManger() {
        return cacheManager;
    }

    public CommonPropertiesInterceptor getCommonPropertiesInterceptor() {
        return commonPropertiesInterceptor;
    }

    public CommonPropertiesInterceptor getRequestHeaderInterceptor() {
        return requestHeaderInterceptor;
    }

    public IUploadStrategy getUploadStage() {
        return uploadStrategy;
    }

    public IDataEncoder getEncoder() {
        return encoder;
    }

    public LoggerPrinter getLoggerPrinter() {
        return loggerPrinter;
    }

    public DeviceIdCreator getDeviceIdCreator() {
        return deviceIdCreator;
    }

    public boolean isEnable() {
        return enable;
    }

    // 从未启用切换到启用时上报一个空事件
    public final void setEnable(boolean enable) {
        // The event is reported only when the flag goes from false to true; the report runs before
        // the field changes, and repeated true calls report nothing.
        if (!this.enable && enable) {
            VMOSAnalysis.getInstance().reportEvent(AnalysisConfig.EMPTY_EVENT_ID, null);
            Logger.logDebug("process " + Process.myPid() + " analysis is enable ");
        }
        this.enable = enable;
    }
}
