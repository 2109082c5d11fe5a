/*
 * Receives the outcome of one network upload for an EventUploader. On success it deletes the
 * uploaded events from the cache by key and resets the backoff. On error it steps to the next,
 * longer interval. In both cases it schedules the next round, immediately in debug mode or during
 * a forced commit.
 */
package upload;

import com.galtator.analysis.listener.UploadResultCallback;
import com.galtator.analysis.model.EventData;

import java.util.ArrayList;
import java.util.List;

public final class UploadResultHandler implements UploadResultCallback {
    public final EventUploader owner;
    public final boolean debug;

    public void onSuccess(List<EventData> list) {
        // Events with a null or empty key cannot be removed, so they stay in the cache.
        ArrayList<String> keys = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i).getKey();
            if (key != null && !key.isEmpty()) {
                keys.add(key);
            }
        }
        if (!keys.isEmpty()) {
            // The uploader's handler sets cacheManager before it starts an upload.
            this.owner.cacheManager.removeCacheByKey(keys);
        }
        this.owner.retryIndex = 0;
        boolean immediate = true;
        if (!this.debug && !this.owner.forceCommit) {
            immediate = false;
        }
        this.owner.scheduleUpload(immediate);
    }

    public void onError(List<EventData> list) {
        int retryIndex = this.owner.retryIndex;
        long[] intervals = this.owner.retryIntervals;
        // The index is capped at the last entry, so after repeated failures the interval stays at
        // 21600000 ms.
        if (retryIndex < intervals.length - 1) {
            this.owner.retryIndex = retryIndex + 1;
        }
        boolean immediate = true;
        // Outside debug mode and forced commits, the delay comes from the new retry interval.
        if (!this.debug && !this.owner.forceCommit) {
            immediate = false;
        }
        this.owner.scheduleUpload(immediate);
    }

    public UploadResultHandler(EventUploader eventUploader, boolean debug) {
        this.owner = eventUploader;
        this.debug = debug;
    }
}
