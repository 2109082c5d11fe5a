package com.galtator.analysis.interceptor;

import com.galtator.analysis.model.EventData;

import java.util.List;
import java.util.Map;

/**
 * Gives the properties (or request headers) to send with one upload of these events.
 */
public interface CommonPropertiesInterceptor {
    Map<String, String> onReportEvent(List<EventData> events);
}
