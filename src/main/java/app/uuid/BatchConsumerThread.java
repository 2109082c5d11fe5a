/*
 * Runs a loop that drains the owner's queue in batches of up to 200 items. Each batch goes to the
 * owner's consumer. When the queue is empty the thread parks until a producer unparks it.
 */
package app.uuid;

import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;

public final class BatchConsumerThread extends Thread {
    public final BlockingBatchQueue owner;
    public final int batchSize = 200;

    public BatchConsumerThread(BlockingBatchQueue blockingBatchQueue) {
        this.owner = blockingBatchQueue;
    }

    public final void run() {
        for (; ; ) {
            ArrayList batch = new ArrayList<>();
            while (owner.queue.peek() != null) {
                try {
                    // The same list is cleared and reused for each batch, so a consumer must not
                    // keep a reference to it after accept returns.
                    batch.clear();
                    owner.queue.drainTo(batch, batchSize);
                    Callback consumer = owner.consumer;
                    if (consumer != null) {
                        consumer.accept(batch);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            // An unpark that arrives between the empty check and this call leaves a permit, so
            // park returns at once and no item is left waiting.
            LockSupport.park();
        }
    }
}
