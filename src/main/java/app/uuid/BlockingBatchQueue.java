/*
 * Holds the queue, consumer callback, flags and consumer thread that BatchConsumerThread reads.
 * Callers such as EventUploader.postEvent do the enqueueing, the capacity check and the thread
 * start.
 */
package app.uuid;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public final class BlockingBatchQueue<T> {
    /**
     * LinkedBlockingQueue is created unbounded here, so this limit holds only where callers check
     * it.
     */
    public final int capacity = 5000;
    public final LinkedBlockingQueue<T> queue = new LinkedBlockingQueue<>();
    public Callback<List<T>> consumer = null;
    public volatile boolean enabled = true;
    public volatile boolean started = false;
    public final BatchConsumerThread consumerThread = new BatchConsumerThread(this);

    public final BlockingBatchQueue<T> setConsumer(Callback<List<T>> callback) {
        this.consumer = callback;
        return this;
    }
}
