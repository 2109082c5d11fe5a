/*
 * A static logging front end that passes messages with a fixed tag to the LoggerPrinter from the
 * current AnalysisConfig. It does nothing when the config or the printer is absent.
 */
package app.uuid;

import android.util.Log;

import com.galtator.analysis.AnalysisConfig;
import com.galtator.analysis.VMOSAnalysis;
import com.galtator.analysis.utils.LoggerPrinter;

public final class Logger {
    public static void log(int priority, String message, Throwable throwable) {
        AnalysisConfig analysisConfig = VMOSAnalysis.getInstance().getAnalysisConfig();
        if (analysisConfig == null) {
            return;
        }
        LoggerPrinter loggerPrinter = analysisConfig.getLoggerPrinter();
        if (loggerPrinter == null) {
            return;
        }
        loggerPrinter.print(priority, "VMOS-EventLog", message, throwable);
    }

    public static void logException(Exception exception) {
        // An exception is logged at ERROR level with an empty message.
        log(Log.ERROR, "", exception);
    }

    public static void logError(String message) {
        log(Log.ERROR, message, null);
    }

    public static void logDebug(String message, Object... args) {
        try {
            // The message is formatted only when arguments are given, so a message containing '%'
            // with no arguments is logged as it is.
            if (args.length != 0) {
                message = String.format(message, args);
            }
            log(Log.DEBUG, message, null);
        } catch (Exception e) {
            // A bad format string is caught and printed to standard error instead of being thrown
            // to the caller.
            e.printStackTrace();
        }
    }
}
