// Stand-in for AMap's BitmapDescriptor (maps SDK not served): a marker icon, either a bitmap or a
// drawable resource that the MapView resolves with its own context.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The drawable resource of an icon made by fromResource, else 0. */
    public int getResourceId() {
        return resourceId;
    }
}
