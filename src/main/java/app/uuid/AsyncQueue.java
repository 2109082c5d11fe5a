/*
 * Keeps a single-consumer queue of at most 5000 items. enqueue adds items and drops the oldest one
 * when full. Once start() has set enabled, a worker thread is started lazily. The worker polls
 * items and hands each one to the consumer, and it parks when the queue is empty. enqueue and
 * start are synchronized so that the started flag and the one-time Thread.start stay consistent.
 */
package app.uuid;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;

public final class AsyncQueue<T> {
    public final int capacity = 5000;
    public final ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<>();
    public Callback<T> consumer = null;
    public volatile boolean enabled = false;
    public volatile boolean started = false;

    public final Thread worker = new Thread() {
        public final void run() {
            for (; ; ) {
                T poll = queue.poll();
                if (poll == null) {
                    // The worker sleeps until enqueue or start calls unpark; a spurious wakeup
                    // only loops back to poll again.
                    LockSupport.park();
                } else {
                    try {
                        // The consumer is read once, so the null check and the call see the same
                        // value.
                        Callback<T> currentConsumer = consumer;
                        if (currentConsumer != null) {
                            currentConsumer.accept(poll);
                        }
                    } catch (Exception e) {
                        // A failing consumer is logged so the worker loop keeps running for later
                        // items.
                        Logger.logException(e);
                    }
                }
            }
        }
    };

    public final synchronized void enqueue(T item) {
        // When the queue is full, the oldest item is discarded to make room for the new one.
        if (this.queue.size() >= this.capacity) {
            this.queue.poll();
            Logger.logError("drop a event");
        }
        this.queue.offer(item);
        // Before start() is called, items only accumulate and no thread is woken.
        if (this.enabled) {
            // A Thread may be started only once, so the started flag guards the call.
            if (!this.started) {
                this.started = true;
                this.worker.start();
            }
            LockSupport.unpark(this.worker);
        }
    }

    public final synchronized AsyncQueue<T> start() {
        this.enabled = true;
        if (!this.started) {
            this.started = true;
            this.worker.start();
        }
        LockSupport.unpark(this.worker);
        return this;
    }

    public final AsyncQueue<T> setConsumer(Callback<T> consumer) {
        this.consumer = consumer;
        return this;
    }
}
