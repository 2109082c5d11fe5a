/*
 * Supplies the default device id by passing the context to DeviceIdProvider.getDeviceId.
 */
package com.galtator.analysis;

import android.content.Context;

import com.galtator.analysis.utils.DeviceIdCreator;

import app.uuid.DeviceIdProvider;

public final class DefaultDeviceIdCreator implements DeviceIdCreator {
    @Override
    public final String createDeviceId(Context context) {
        return DeviceIdProvider.getDeviceId(context);
    }
}
