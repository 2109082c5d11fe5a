package com.galtator.analysis.utils;

/**
 * Prints one log line; priority is an android.util.Log level.
 */
public interface LoggerPrinter {
    void print(int priority, String tag, String message, Throwable throwable);
}
