package com.galtator.analysis.listener;

import com.galtator.analysis.AnalysisConfig;

/**
 * Told when VMOSAnalysis is given another config; the new config may be null.
 */
public interface ConfigChangeListener {
    void onConfigChange(AnalysisConfig config);
}
