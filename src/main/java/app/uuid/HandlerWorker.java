/*
 * A Handler on the given looper that forwards each non-null message it handles to a Callback.
 */
package app.uuid;

import android.os.Looper;
import android.os.Message;

public final class HandlerWorker extends ThreadHandler {
    public final app.uuid.Callback listener;

    public HandlerWorker(Looper looper, app.uuid.Callback callback) {
        // The superclass ignores its second argument, so null is passed.
        super(looper, null);
        this.listener = callback;
    }

    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (message != null) {
            this.listener.accept(message);
        }
    }
}
