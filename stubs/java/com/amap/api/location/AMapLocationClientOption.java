// Stand-in for AMap's AMapLocationClientOption (location SDK not served): how AMapLocationClient
// asks Android's LocationManager for fixes (GPS first or not, update interval).
package com.amap.api.location;

/**
 * The mode is never read here; AMap's Battery_Saving and Device_Sensors modes, missing here,
 * change its location sources.
 */
public class AMapLocationClientOption {
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean gpsFirst;
    private long interval = 2000;

    public enum AMapLocationMode {
        /** GPS and network providers together. */
        Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    boolean isGpsFirst() {
        return gpsFirst;
    }

    long getInterval() {
        return interval;
    }
}
