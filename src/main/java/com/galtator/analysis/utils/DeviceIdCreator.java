package com.galtator.analysis.utils;

import android.content.Context;

/**
 * Gives the id that every uploaded event carries as deviceId.
 */
public interface DeviceIdCreator {
    String createDeviceId(Context context);
}
