/*
 * Adapts the AMap location client to HuoliLocationProvider. start creates the client with
 * high-accuracy, GPS-first options and registers this object as its listener, and requestLocation
 * begins positioning. Each accepted fix from onLocationChanged replaces the single stored location
 * that both getters return. stop and destroy both tear the client down, so the next start builds a
 * new one.
 */
package com.selvavik.hotel.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;

public class AmapLocationProvider implements AMapLocationListener,
        HuoliLocationProvider {

    private InnLocation myRealLocation;
    private Context context;
    private AMapLocationClient mAMapLocationManager = null;
    private AMapLocationClientOption mLocationOption = null;

    public AmapLocationProvider(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        myRealLocation = null;
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setGpsFirst(true);
        // Interval in milliseconds: 1000 * 5 = 5000, one fix every five seconds.
        mLocationOption.setInterval(1000 * 5);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null)
            return;
        int error = location.getErrorCode();
        Debug.error("AmapLocationProvider", Util
                .linkString("onLocationChanged: error:",
                        error, " location:", location));
        // A fix is kept only if its error code is 0 and both latitude and longitude are above
        // zero; otherwise the previous value stays.
        if (error == 0 && location.getLatitude() > 0
                && location.getLongitude() > 0) {
            try {
                myRealLocation = LocationUtils.fromAMapToInnLoc(location);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public InnLocation getLastLocation() {
        return myRealLocation;
    }

    @Override
    public InnLocation getLocation() {
        return myRealLocation;
    }

    @Override
    public void onPrepareRequest() {

    }

    @Override
    public void onRequestSuccess() {

    }

    @Override
    public void start() {
        // Clearing the stored fix makes callers wait for a fresh one instead of reading a result
        // from an earlier run.
        myRealLocation = null;
        if (mAMapLocationManager == null) {
            if (context == null) {
                Debug.error("AmapLocationProvider context == null error~");
                return;
            }
            mAMapLocationManager = new AMapLocationClient(context);
            mAMapLocationManager.setLocationOption(mLocationOption);
            mAMapLocationManager.setLocationListener(this);
        }
    }

    @Override
    public void stop() {
        removeLocation();
    }

    @Override
    public void destroy() {
        removeLocation();
    }

    private void removeLocation() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.stopLocation();
            mAMapLocationManager.onDestroy();
        }
        mAMapLocationManager = null;
    }

    @Override
    public void requestLocation() {
        // start must have run since the last stop or destroy; otherwise the client is null and
        // this throws NullPointerException.
        mAMapLocationManager.startLocation();
    }

    @Override
    public boolean isRequestSuccess() {
        // Always true, so LocationProviderProxy never issues requestLocation again while polling.
        return true;
    }
}
