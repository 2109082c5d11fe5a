/*
 * Sends log lines to Android logcat at the matching level, but only while the analysis log switch
 * is on. Priorities other than DEBUG, INFO, WARN and ERROR, such as VERBOSE, are dropped.
 */
package app.uuid;

import android.util.Log;

import com.galtator.analysis.VMOSAnalysis;
import com.galtator.analysis.utils.LoggerPrinter;

public final class LogcatPrinter implements LoggerPrinter {
    @Override
    public final void print(int priority, String tag, String message, Throwable throwable) {
        if (VMOSAnalysis.getInstance().isLogEnable()) {
            // Each nested test peels off one level; for example Log.WARN fails the DEBUG and INFO
            // tests and reaches Log.w.
            if (priority != Log.DEBUG) {
                if (priority != Log.INFO) {
                    if (priority != Log.WARN) {
                        if (priority != Log.ERROR) {
                            return;
                        }
                        Log.e(tag, message, throwable);
                        return;
                    }
                    Log.w(tag, message, throwable);
                    return;
                }
                Log.i(tag, message, throwable);
                return;
            }
            Log.d(tag, message, throwable);
        }
    }
}
