package upload;

import com.galtator.analysis.listener.UploadResultCallback;
import com.galtator.analysis.model.EventData;

import java.util.ArrayList;
import java.util.List;

public final class UploadResultHandler implements UploadResultCallback {
    public final EventUploader owner;
    public final boolean debug;

    public void onSuccess(List<EventData> list) {
        ArrayList<String> keys = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i).getKey();
            if (key != null && !key.isEmpty()) {
                keys.add(key);
            }
        }
        if (!keys.isEmpty()) {
            this.owner.cacheManager.removeCacheByKey(keys);
        }
        this.owner.retryIndex = 0;
        EventUploader eventUploader = this.owner;
        boolean immediate = true;
        if (!this.debug && !eventUploader.forceCommit) {
            immediate = false;
        }
        eventUploader.scheduleUpload(immediate);
    }

    public void onError(List<EventData> list) {
        EventUploader eventUploader = this.owner;
        int i = eventUploader.retryIndex;
        long[] intervals = eventUploader.retryIntervals;
        if (i < intervals.length - 1) {
            eventUploader.retryIndex = i + 1;
        }
        EventUploader eventUploader2 = this.owner;
        boolean immediate = true;
        if (!this.debug && !eventUploader2.forceCommit) {
            immediate = false;
        }
        eventUploader2.scheduleUpload(immediate);
    }

    public UploadResultHandler(EventUploader eventUploader, boolean debug) {
        this.owner = eventUploader;
        this.debug = debug;
    }
}
