package com.galtator.analysis.listener;

import com.galtator.analysis.model.EventData;

/**
 * Runs on each reported event, except the enable event, before it is stamped and queued; it may
 * change the event, for example add params.
 */
public interface EventDataInterceptor {
    void onInterceptEvent(EventData data);
}
