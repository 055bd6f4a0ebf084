// Stand-in for AMap's AMapLocationListener (location SDK not served): receives each location the
// AMapLocationClient reports.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
