/*
 * Accepts events one at a time and lets callers force an immediate commit.
 */
package com.galtator.analysis.strategy;

import com.galtator.analysis.model.EventData;

public interface IUploadStrategy {
    void postEvent(EventData event);

    void commitNow();
}
