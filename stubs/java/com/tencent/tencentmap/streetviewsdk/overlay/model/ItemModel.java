// Stand-in for Tencent's street-view ItemModel (SDK not served): a plain holder of an overlay
// item: its point in microdegrees, the adapter that supplies its marker, and its animation.
package com.tencent.tencentmap.streetviewsdk.overlay.model;

import android.graphics.Bitmap;

import com.tencent.tencentmap.streetviewsdk.animation.AnimGLSet;

public class ItemModel {
    private final int latE6;
    private final int lonE6;
    private IItemMarkerAdapter adapter;
    private AnimGLSet animation;

    public interface IItemMarkerAdapter {
        void onGetMarker(boolean pressed);

        int getMarkerWidth();

        int getMarkerHeight();

        Bitmap getMarker(int id);

        String getMarkerUID();
    }

    public ItemModel(int latE6, int lonE6) {
        this(latE6, lonE6, null);
    }

    public ItemModel(int latE6, int lonE6, IItemMarkerAdapter adapter) {
        this.latE6 = latE6;
        this.lonE6 = lonE6;
        this.adapter = adapter;
    }

    public void setAdapter(IItemMarkerAdapter adapter) {
        this.adapter = adapter;
    }

    public void startAnim(AnimGLSet animation) {
        this.animation = animation;
    }

    /** Scale of the item's marker at a zoom level; by default the given scale. */
    public float onGetItemScale(double zoomLevel, float defaultVal) {
        return defaultVal;
    }
}
