/*
 * Collects analytics events and uploads them in the background with backoff. postEvent stamps each
 * event and puts it on a BlockingBatchQueue. The queue's consumer thread writes batches to the
 * cache manager and then calls scheduleUpload. scheduleUpload posts message 19394 to a handler
 * thread, either at once or after the current retry interval. Handling that message reads up to
 * 100 cached events and passes them to the network uploader along with an UploadResultHandler,
 * which then schedules the next round. Scheduling happens only when a config exists and this is
 * the upload process, and these fields are shared between the caller, consumer and handler
 * threads.
 */
package upload;

import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import app.uuid.BlockingBatchQueue;
import app.uuid.Callback;
import app.uuid.HandlerWorker;
import app.uuid.Logger;
import app.uuid.ThreadHandler;

import com.galtator.analysis.AnalysisConfig;
import com.galtator.analysis.VMOSAnalysis;
import com.galtator.analysis.cache.ICacheManager;
import com.galtator.analysis.model.EventData;
import com.galtator.analysis.network.INetworkUpload;
import com.galtator.analysis.strategy.IUploadStrategy;
import com.galtator.analysis.utils.ReportDataSerializer;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.LockSupport;

public final class EventUploader implements IUploadStrategy {
    /**
     * Indexes retryIntervals; UploadResultHandler resets it to 0 on success and increments it on
     * error, up to the last index.
     */
    public int retryIndex = 0;
    // Upload delays in milliseconds, indexed by the number of consecutive failed uploads
    public final long[] retryIntervals = {180000, 180000, 600000, 1200000, 1800000, 1800000, 1800000, 3600000, 3600000, 3600000, 10800000, 10800000, 10800000, 21600000};
    public final BlockingBatchQueue<EventData> eventQueue;
    /**
     * SystemClock.elapsedRealtime of the last scheduling, in ms; 0 makes the next non-immediate
     * schedule send at once.
     */
    public long lastCommitTime = 0;
    /**
     * Set by commitNow so that each following round is scheduled immediately until the cache is
     * found empty.
     */
    public boolean forceCommit = false;
    public ICacheManager cacheManager;
    /**
     * Runs on the "VmosAnalysis" handler thread and reacts only to message 19394.
     */
    public final HandlerWorker uploadHandler = (HandlerWorker) ThreadHandler.create(new Callback<Message>() {
        public final void accept(Message message) {
            if (message.what == 19394) {
                // "startSignal" marks the message posted by an immediate schedule.
                boolean startSignal = Objects.equals(message.obj, "startSignal");
                AnalysisConfig analysisConfig = VMOSAnalysis.getInstance().getAnalysisConfig();
                Logger.logDebug("check and upload");
                boolean isDebug = VMOSAnalysis.getInstance().isDebug();
                String error;
                if (analysisConfig == null) {
                    error = "config is null or disable";
                } else if (!analysisConfig.isEnable()) {
                    error = "config is disable";
                } else if (!VMOSAnalysis.getInstance().isUploadProcess()) {
                    error = "the process is not upload process: " + Process.myPid();
                } else {
                    ICacheManager manager = analysisConfig.getCacheManger();
                    cacheManager = manager;
                    if (manager == null) {
                        return;
                    }
                    // Each upload round takes at most 100 cached events.
                    List<EventData> cache = manager.getCache(100);
                    if (cache == null || cache.isEmpty()) {
                        // An empty cache ends a forced drain. After a start signal, lastCommitTime
                        // 0 makes the next check run at once, and later checks run every retry
                        // interval.
                        forceCommit = false;
                        if (startSignal) {
                            lastCommitTime = 0;
                        }
                        // In debug mode there is no periodic polling; the next round comes only
                        // from new batches, which schedule immediately.
                        if (!isDebug) {
                            scheduleUpload(false);
                        }
                        Logger.logDebug("all cached event commit finish " + Process.myPid());
                        return;
                    }
                    INetworkUpload networkUpload = analysisConfig.getNetworkUpload();
                    if (networkUpload != null) {
                        if (VMOSAnalysis.getInstance().isLogEnable()) {
                            for (EventData eventData : cache) {
                                Logger.logDebug(eventData.toString());
                            }
                        }
                        // The callback schedules the next round, so the handler returns here
                        // without logging an error.
                        networkUpload.doUpload(new ReportDataSerializer(cache, analysisConfig), new UploadResultHandler(EventUploader.this, isDebug));
                        return;
                    }
                    error = "uploadManager is null";
                }
                Logger.logError(error);
            }
        }
    });

    public EventUploader() {
        this(180000, 5000);
    }

    public EventUploader(int retryInterval, int maxEventCount) {
        this.eventQueue = new BlockingBatchQueue<>();
        // This consumer runs on the batch thread. For each batch it refreshes cacheManager from
        // the config, persists the batch, and schedules an upload, immediately in debug mode.
        this.eventQueue.setConsumer(new Callback<List<EventData>>() {
            public void accept(List<EventData> list) {
                try {
                    AnalysisConfig analysisConfig = VMOSAnalysis.getInstance().getAnalysisConfig();
                    if (analysisConfig != null) {
                        EventUploader.this.cacheManager = analysisConfig.getCacheManger();
                    }
                    ICacheManager manager = EventUploader.this.cacheManager;
                    if (manager != null) {
                        manager.putCache(list);
                        scheduleUpload(VMOSAnalysis.getInstance().isDebug());
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Synchronized so that the size check, the drop, the offer and the one-time thread start are
     * not interleaved with another postEvent call.
     */
    public synchronized void postEvent(EventData eventData) {
        if (eventData.getTimestamp() <= 0) {
            eventData.setTimestamp(System.currentTimeMillis());
        }
        // An event whose id is "" is not queued and only triggers a scheduling; a null id is not
        // equal to "" and is queued.
        if (Objects.equals(eventData.getEventId(), "")) {
            scheduleUpload(false);
            return;
        }
        Logger.logDebug("post event " + eventData.getEventId());
        BlockingBatchQueue<EventData> queue = this.eventQueue;
        // At the 5000-item capacity, the oldest queued event is discarded.
        if (queue.queue.size() >= queue.capacity) {
            queue.queue.poll();
            Logger.logError("drop a event");
        }
        queue.queue.offer(eventData);
        if (queue.enabled) {
            // The consumer thread is started on the first post, because a Thread can be started
            // only once.
            if (!queue.started) {
                queue.started = true;
                queue.consumerThread.start();
            }
            // This wakes the consumer, or leaves a permit if the consumer has not parked yet.
            LockSupport.unpark(queue.consumerThread);
        }
    }

    /**
     * Starts an upload round now and keeps the following rounds immediate until the cache empties.
     */
    public void commitNow() {
        this.lastCommitTime = 0;
        this.forceCommit = true;
        scheduleUpload(true);
    }

    public final long getRetryInterval() {
        // An index out of range falls back to the first interval; for example, retryIndex 3 gives
        // 1200000 ms.
        int i = this.retryIndex;
        return (i < 0 || i >= this.retryIntervals.length) ? this.retryIntervals[0] : this.retryIntervals[i];
    }

    public final void scheduleUpload(boolean immediate) {
        if (VMOSAnalysis.getInstance().getAnalysisConfig() == null) {
            Logger.logDebug("config is null");
        } else if (!VMOSAnalysis.getInstance().isUploadProcess()) {
            Logger.logDebug("current process is not upload process");
        } else {
            // An immediate request replaces any pending message with a start-signal message that
            // is sent now.
            if (immediate) {
                this.uploadHandler.removeMessages(19394);
                Message message = Message.obtain();
                message.what = 19394;
                message.obj = "startSignal";
                this.uploadHandler.sendMessage(message);
            } else if (this.uploadHandler.hasMessages(19394)) {
                return;
            } else {
                this.uploadHandler.removeMessages(19394);
                // With retryIndex 0 (180000 ms), a last scheduling 200000 ms ago sends now, while
                // one 60000 ms ago waits the full 180000 ms rather than the remaining 120000 ms.
                if (SystemClock.elapsedRealtime() - this.lastCommitTime >= getRetryInterval()) {
                    this.uploadHandler.sendEmptyMessage(19394);
                } else {
                    this.uploadHandler.sendEmptyMessageDelayed(19394, getRetryInterval());
                }
            }
            // This records when the round was scheduled, not when the upload ran.
            this.lastCommitTime = SystemClock.elapsedRealtime();
        }
    }
}
