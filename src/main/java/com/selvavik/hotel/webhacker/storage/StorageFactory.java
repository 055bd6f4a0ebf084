/*
 * Maps an integer provider type to one of the shared Storage singletons: 0 gives SDCardStorage, 1
 * gives DeviceStorage built from the context, and any other value returns null.
 */
package com.selvavik.hotel.webhacker.storage;

import android.content.Context;

/**
 * Storage provider factory class
 */
public class StorageFactory {

    public static final int SDCARD_PROVIDER = 0;
    public static final int DEVICE_PROVIDER = 1;

    public static Storage getProvider(Context context, int type) {

        switch (type) {
            case SDCARD_PROVIDER:
                return SDCardStorage.getInstance();
            case DEVICE_PROVIDER:
                return DeviceStorage.getInstance(context);
            default:
                return null;
        }
    }
}
