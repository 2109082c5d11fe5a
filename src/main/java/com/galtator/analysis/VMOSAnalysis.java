/*
 * Acts as the process-wide entry point of the analysis library. initialize checks its arguments,
 * stores the context, channel, app id and upload role, and installs an AnalysisConfig. Installing
 * a new config runs onConfigChange, which reads the app version, restores the enable flag from a
 * marker file, uses a lock file to decide whether this process uploads, marks the instance
 * initialized, and starts the event queue. reportEvent stamps each event with a timestamp and
 * enqueues it. The queue consumer runs interceptors, adds version, channel, a random uid and the
 * debug flag, and passes the event to the upload strategy.
 */
package com.galtator.analysis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import com.galtator.analysis.listener.ConfigChangeListener;
import com.galtator.analysis.listener.EventDataInterceptor;
import com.galtator.analysis.model.EventData;
import com.galtator.analysis.strategy.IUploadStrategy;
import com.galtator.analysis.utils.DefaultConfig;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import app.uuid.AsyncQueue;
import app.uuid.Callback;
import app.uuid.LockedFile;
import app.uuid.Logger;
import app.uuid.UuidFormatter;

public class VMOSAnalysis implements ConfigChangeListener {
    /**
     * Listeners are notified after the internal handler on every config change; the add method
     * keeps duplicates out.
     */
    public final ArrayList<ConfigChangeListener> configChangeListeners = new ArrayList<>();

    public AnalysisConfig analysisConfig;
    public Context context;
    public String appId;
    public String channel;
    public String versionName;
    public int versionCode;
    public boolean logEnabled;
    public boolean analysisEnabled;
    //是否为负责上传数据的进程
    public volatile boolean uploadProcess = true;
    public volatile boolean initialized = false;
    //true，上报的事件标记为 debug
    public boolean debug = false;
    //分析工具芯开关标记文件
    public File enableFlagFile;
    // 文件锁持有对象
    public volatile LockedFile fileLockHolder;

    /**
     * The single consumer of reported events; it reads analysisConfig each time it runs, so it
     * always uses the most recently installed config.
     */
    public final AsyncQueue<EventData> eventReporter = new AsyncQueue<EventData>()
            .setConsumer(new Callback<EventData>() {
                @Override
                public final void accept(EventData data) {
                    // Without a config the event is dropped. An error is logged only when the
                    // event has a non-empty id.
                    if (analysisConfig == null) {
                        if (!TextUtils.isEmpty(data.getEventId())) {
                            Logger.logError("config not found");
                        }
                        return;
                    }

                    // The EMPTY_EVENT_ID event sent on enabling skips the interceptors but is
                    // still stamped and uploaded like any other event.
                    boolean enableEvent = Objects.equals(data.getEventId(), AnalysisConfig.EMPTY_EVENT_ID);
                    if (!enableEvent) {
                        AnalysisConfig config = VMOSAnalysis.getInstance().getAnalysisConfig();
                        if (config != null) {
                            List<EventDataInterceptor> interceptors = config.getInterceptor();
                            for (EventDataInterceptor interceptor : interceptors) {
                                // One failing interceptor is logged and does not stop the later
                                // ones or the upload.
                                try {
                                    interceptor.onInterceptEvent(data);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        }
                    }
                    IUploadStrategy uploadStage = analysisConfig.getUploadStage();
                    if (uploadStage != null) {
                        // Version, channel and debug values are read when the event is consumed,
                        // not when it was reported.
                        data.setVersionCode(versionCode);
                        data.setChannel(channel);
                        data.setVersionName(versionName);
                        // Each event gets a fresh random UUID as its uid here, so the same
                        // EventData posted twice would get two different uids.
                        data.setEventUid(UuidFormatter.format(UUID.randomUUID()));
                        data.setDebug(VMOSAnalysis.getInstance().isDebug());
                        uploadStage.postEvent(data);
                    } else {
                        Logger.logError("uploadStrategy is null");
                    }
                }
            });//播发队列

    public static VMOSAnalysis getInstance() {
        // The holder class creates the instance once, the first time this method touches it.
        return InstanceHolder.INSTANCE;
    }

    /**
     * @param context   在application onCreate中可直接传入，
     * @param appId     在后台获取的app，用户和数据区分
     */
    public static void initialize(Context context,
                                  String appId) {
        initialize(context, appId, null);
    }

    /**
     * @param context   上下文，框架功能依赖环境
     * @param appId     在管理后台添加的app id
     * @param channel   渠道好，在gp或者电商市场上传的渠道号
     */
    public static void initialize(Context context,
                                  String appId, String channel) {
        initialize(context, appId, channel, true, new DefaultConfig(context));
    }

    /**
     * @param context       上下文，框架功能依赖环境
     * @param appId         在管理后台添加的app id
     * @param channel       渠道号，在gp或者电商市场上传的渠道号
     * @param uploadProcess 用于多进程情况，标记配置哪个进程可以上传数据
     */
    public static void initialize(Context context,
                                  String appId,
                                  String channel,
                                  boolean uploadProcess,
                                  AnalysisConfig config) {
        // A null context or an empty app id fails fast, before any state is changed.
        if (context == null) throw new IllegalArgumentException("context must be not null");
        if (TextUtils.isEmpty(appId))
            throw new IllegalArgumentException("appId can not set null or empty");

        // setAnalysisConfig comes last because its change handler reads the context and the upload
        // role set just before it.
        getInstance().setContext(context.getApplicationContext())
                .setChannel(channel)
                .setAppId(appId)
                .setIsUploadProcess(uploadProcess)
                .setAnalysisConfig(config);
    }

    public void reportEvent(String eventId, Map<String, String> params) {
        EventData data = new EventData();
        data.setEventId(eventId);
        data.setParams(params);
        reportEvent(data);
    }

    public void reportEvent(EventData eventData) {
        try {
            // A null id is rejected, but the exception is caught below and only logged, so callers
            // never see it.
            if (eventData.getEventId() == null) throw new IllegalArgumentException("eventId is null");
            eventData.setTimestamp(System.currentTimeMillis());
            eventReporter.enqueue(eventData);
            // Before initialization events are only enqueued; onConfigChange starts the queue once
            // setup is done.
            if (isInitialized()) {
                eventReporter.start();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 立刻提交缓存中所有未提交事件
     */
    public void commitAllCacheNow() {
        // Needs a config to be installed, because analysisConfig is dereferenced without a null
        // check.
        IUploadStrategy uploadStrategy = analysisConfig.getUploadStage();
        if (uploadStrategy != null)
            uploadStrategy.commitNow();
    }

    public String getDeviceId() {
        // Delegates to the config's device-id creator, which is DefaultDeviceIdCreator unless
        // replaced.
        return analysisConfig.getDeviceIdCreator().createDeviceId(getContext());
    }

    public Context getContext() {
        return context;
    }

    public boolean isLogEnable() {
        return logEnabled;
    }

    public boolean isUploadProcess() {
        return uploadProcess;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getAppId() {
        return appId;
    }

    //接管 setAnalysisConfig 事件
    @Override
    public void onConfigChange(AnalysisConfig config) {
        // A null config changes nothing here: the queue is not started and initialized stays as it
        // was.
        if (config == null) return;
        Context ctx = config.getContext();
        if(ctx!=null){
            try {
                PackageManager packageManager = ctx.getPackageManager();
                // Flag 0 requests the plain PackageInfo; on failure the previous versionCode and
                // versionName are kept.
                PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // Uses the instance context, not the config's, so setContext must run before a config is
        // installed.
        enableFlagFile = new File(getContext().getFilesDir().getAbsolutePath(), "vmos_analysis_enable");

        try {
            // The marker file's presence is the enable state saved across process restarts.
            analysisEnabled = enableFlagFile.exists();
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            if (uploadProcess) {
                //配置为上传进程，判断当前进程是否可以单实例
                //上传进程为完成单实例判断，如果锁上了，则上传进程为当前进程
                //如果锁关闭了，则上传进程为其他进程
                if (fileLockHolder == null) {
                    // The lock file lives in the app's files directory, so all processes of the
                    // app compete for the same file.
                    File lockFile = new File(config.getContext().getFilesDir().getAbsolutePath(), "vmos_analysis_lock.lock");
                    if (!lockFile.exists()) {
                        lockFile.createNewFile();
                    }
                    try {
                        // If creating or locking throws, this process gives up the upload role and
                        // keeps running as a non-upload process.
                        fileLockHolder = new LockedFile(lockFile.getAbsolutePath());
                        fileLockHolder.lock();
                    } catch (Exception e) {
                        Logger.logError("more than one process is configured to report process, "
                                + Process.myPid()
                                + " configured failed");
                        uploadProcess = false;
                    }
                }
            } else {
                // A process that is no longer the uploader releases any lock it holds so another
                // process can take the role.
                if (fileLockHolder != null) {
                    LockedFile holder = fileLockHolder;
                    FileLock fileLock = holder.lock;
                    if (fileLock != null) {
                        fileLock.release();
                        holder.lock = null;
                    }
                    fileLockHolder = null;
                }
            }
        } catch (IOException e) {
            Logger.logException(e);
        }

        initialized = true;
        // The queue starts only after initialized is set; the config is then given the saved
        // enable flag, which reports the enable event through this now-running queue.
        eventReporter.start();
        //分析配置被覆盖，刷新新配置下的事件执行状态
        config.setEnable(analysisEnabled);
    }

    public AnalysisConfig getAnalysisConfig() {
        return analysisConfig;
    }

    public VMOSAnalysis setAnalysisConfig(AnalysisConfig config) {
        // Passing the current instance again does nothing. The config is assigned before the
        // internal handler starts the event queue, so queued events and the enable event find it;
        // the internal handler runs before external listeners.
        if (config != analysisConfig) {
            analysisConfig = config;
            onConfigChange(config);//先通知内部修改
            for (ConfigChangeListener l : configChangeListeners) {//在通知外部修改
                l.onConfigChange(config);
            }
        }
        return this;
    }

    public VMOSAnalysis addConfigChangeListener(ConfigChangeListener l) {
        // Null and already registered listeners are ignored, so each listener is notified at most
        // once per change.
        if (l != null && !configChangeListeners.contains(l))
            configChangeListeners.add(l);
        return this;
    }

    public VMOSAnalysis removeConfigChangeListener(ConfigChangeListener l) {
        configChangeListeners.remove(l);
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public VMOSAnalysis setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public VMOSAnalysis setContext(Context context) {
        this.context = context;
        return this;
    }

    public VMOSAnalysis setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public VMOSAnalysis setChannel(String channel) {
        this.channel = channel;
        return this;
    }


    public VMOSAnalysis setLogEnable(boolean enable) {
        this.logEnabled = enable;
        return this;
    }

    public VMOSAnalysis setIsUploadProcess(boolean processEnable) {
        this.uploadProcess = processEnable;
        return this;
    }

    public static final class InstanceHolder {
        /**
         * Built by the JVM when the holder class is first initialized, which happens on the first
         * getInstance call.
         */
        public static final VMOSAnalysis INSTANCE = new VMOSAnalysis();
    }

    /**
     * Updates the in-memory flag, forwards it to the current config, and then mirrors it in the
     * marker file that onConfigChange reads.
     */
    public VMOSAnalysis setAnalysisEnable(boolean analysisEnable) {
        this.analysisEnabled = analysisEnable;
        if (analysisConfig != null)
            analysisConfig.setEnable(analysisEnable);
        //建立标记
        try {
            // The file is created only when enabling and deleted only when disabling, so its
            // existence always matches the last value set here.
            if (enableFlagFile.exists()) {
                if (!analysisEnabled) enableFlagFile.delete();
            } else {
                if (analysisEnabled) enableFlagFile.createNewFile();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return this;
    }
}
