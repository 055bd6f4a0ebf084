// Stand-in for Tencent's street-view GeoPoint (SDK not served): a point in microdegrees.
package com.tencent.tencentmap.streetviewsdk.map.basemap;

public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }
}
