/*
 * A Handler base whose create() starts a HandlerThread named "VmosAnalysis" and returns a
 * HandlerWorker on that looper, so the callback runs on that background thread.
 */
package app.uuid;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadHandler extends Handler {
    public static ThreadHandler create(app.uuid.Callback callback) {
        HandlerThread handlerThread = new HandlerThread("VmosAnalysis");
        // The thread is started before getLooper, which waits until its looper is ready.
        handlerThread.start();
        return new HandlerWorker(handlerThread.getLooper(), callback);
    }

    public ThreadHandler(Looper looper) {
        super(looper);
    }

    /**
     * The HandlerWorker argument is not stored.
     */
    public ThreadHandler(Looper looper, HandlerWorker handlerWorker) {
        this(looper);
    }
}
