/*
 * Builds a default analytics configuration with an on-device event database cache, a network
 * uploader and an event upload strategy.
 */
package com.galtator.analysis.utils;

import android.content.Context;

import com.galtator.analysis.AnalysisConfig;

import event.cache.EventCacheManager;

import upload.EventUploader;

import network.upload.NetworkUploader;

public class DefaultConfig extends AnalysisConfig {
    public final EventCacheManager cacheManager;

    public DefaultConfig setMaxCacheSize(int size) {
        // Writes directly to the cache database's row limit and returns this, so the call can be
        // chained after construction.
        cacheManager.database.maxRows = size;
        return this;
    }

    public DefaultConfig(Context context) {
        // The default path puts the database file in the app's standard databases directory.
        this(context,context.getDatabasePath("vmos_analysis_event.db").getAbsolutePath());
    }


    public DefaultConfig(Context context, String dbPath) {
        super(context);
        // The cache gets the application context instead of the one passed in, so it does not hold
        // a shorter-lived component.
        Context appContext = context.getApplicationContext();
        cacheManager = new EventCacheManager(appContext, dbPath);
        setCacheManger(cacheManager);
        setNetworkUpload(new NetworkUploader());
        setUploadStrategy(new EventUploader());
    }

}
