package com.galtator.analysis.cache;

import com.galtator.analysis.model.EventData;

import java.util.List;

/**
 * Stores events until they are uploaded; rows are removed by the key each read event carries.
 */
public interface ICacheManager {
    List<EventData> getCache(int count);

    EventData pollCache();

    boolean putCache(List<EventData> dataList);

    void removeCacheByKey(List<String> keyList);

    boolean isEmpty();

    long getCacheCount();
}
