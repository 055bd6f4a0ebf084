// Stand-in for AMap's AMapLocationClient (location SDK not served; a device). It hands on to
// Android's LocationManager: startLocation reports the freshest last known fix of the GPS and
// network providers, then asks both for updates at the option's interval on the main looper. Each
// fix goes to the listener as an AMapLocation, after android.location.Geocoder (when present) has
// filled in city, address and street; all clients ask the one Geocoder of the process (geocoder()),
// so a test can set its answers. A missing location permission is reported as error code 12.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fixes come straight from Android's GPS and network providers in WGS-84 coordinates, while AMap's
 * SDK runs its own positioning and, inside China, reports GCJ-02 coordinates, so the same place
 * can differ here by hundreds of metres from what AMap would give.
 */
public class AMapLocationClient {
    private static final int ERROR_NO_PERMISSION = 12;
    private static Geocoder geocoder;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        started = true;
        List<String> providers = new ArrayList<String>();
        if (option.isGpsFirst()) {
            providers.add(LocationManager.GPS_PROVIDER);
            providers.add(LocationManager.NETWORK_PROVIDER);
        } else {
            providers.add(LocationManager.NETWORK_PROVIDER);
            providers.add(LocationManager.GPS_PROVIDER);
        }
        List<String> available = manager.getAllProviders();
        try {
            Location last = null;
            for (String provider : providers) {
                if (available.contains(provider)) {
                    Location l = manager.getLastKnownLocation(provider);
                    if (l != null && (last == null || l.getTime() > last.getTime())) {
                        last = l;
                    }
                }
            }
            for (String provider : providers) {
                if (available.contains(provider)) {
                    manager.requestLocationUpdates(provider, option.getInterval(), 0f, platformListener, Looper.getMainLooper());
                }
            }
            if (last != null) {
                report(last);
            }
        } catch (SecurityException e) {
            AMapLocation failed = new AMapLocation("");
            failed.setErrorCode(ERROR_NO_PERMISSION);
            deliver(failed);
        }
    }

    public void stopLocation() {
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(platformListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** The one Geocoder of the process, made on first use; every client reverse-geocodes through it. */
    public static synchronized Geocoder geocoder(Context context) {
        if (geocoder == null) {
            geocoder = new Geocoder(context, Locale.getDefault());
        }
        return geocoder;
    }

    private void report(Location location) {
        final AMapLocation result = new AMapLocation(location);
        if (!Geocoder.isPresent()) {
            deliver(result);
            return;
        }
        try {
            geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1,
                    new Geocoder.GeocodeListener() {
                        @Override
                        public void onGeocode(List<Address> addresses) {
                            if (addresses != null && !addresses.isEmpty()) {
                                fill(result, addresses.get(0));
                            }
                            deliver(result);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            deliver(result);
                        }
                    });
        } catch (IllegalArgumentException e) {
            deliver(result);
        }
    }

    private static void fill(AMapLocation location, Address address) {
        location.setCity(address.getLocality() != null ? address.getLocality() : address.getAdminArea());
        location.setStreet(address.getThoroughfare());
        if (address.getMaxAddressLineIndex() >= 0) {
            location.setAddress(address.getAddressLine(0));
        }
    }

    private void deliver(final AMapLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
