// Stand-in for AMap's GeocodeSearch (search SDK not served). Reverse geocoding hands on to
// android.location.Geocoder (the process's one, AMapLocationClient.geocoder) on a background thread; the listener is called on the main thread
// with code 1000 (done; the address is null when nothing was found), 1806 (the geocoder failed
// with an I/O error, i.e. no network) or 1900 (no geocoder on this device).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocationClient;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * All instances share one daemon thread, so lookups run one at a time in the order requested. The
 * listener field is read on the main thread only when a result arrives, so a listener set after
 * the request still receives it.
 */
public class GeocodeSearch {
    private static final int CODE_OK = 1000;
    private static final int CODE_NETWORK = 1806;
    private static final int CODE_NO_GEOCODER = 1900;

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "GeocodeSearch");
            t.setDaemon(true);
            return t;
        }
    });

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                RegeocodeAddress found = null;
                int code = CODE_OK;
                if (!Geocoder.isPresent()) {
                    code = CODE_NO_GEOCODER;
                } else {
                    try {
                        // Only the point's coordinates reach the Geocoder, and the query's radius
                        // and coordinate type are ignored here. AMap's search service, by
                        // contrast, uses the radius as the search range.
                        List<Address> addresses = AMapLocationClient.geocoder(context).getFromLocation(
                                query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            found = toRegeocodeAddress(addresses.get(0));
                        }
                    } catch (IOException e) {
                        code = CODE_NETWORK;
                    }
                }
                final RegeocodeResult result = code == CODE_OK ? new RegeocodeResult(query, found) : null;
                final int rCode = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, rCode);
                        }
                    }
                });
            }
        });
    }

    private static RegeocodeAddress toRegeocodeAddress(Address address) {
        String format;
        if (address.getMaxAddressLineIndex() >= 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (address.getAddressLine(i) != null) {
                    sb.append(address.getAddressLine(i));
                }
            }
            format = sb.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            for (String part : new String[]{address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                    address.getThoroughfare(), address.getSubThoroughfare()}) {
                if (!TextUtils.isEmpty(part)) {
                    sb.append(part);
                }
            }
            format = sb.length() > 0 ? sb.toString() : null;
        }
        return new RegeocodeAddress(format, address.getAdminArea(), address.getLocality(), address.getSubLocality(), null);
    }
}
