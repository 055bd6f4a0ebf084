// Stand-in for Tencent's street-view StreetViewShow (SDK not served; a renderer). showStreetView
// makes a plain empty View for the point and, on the next turn of the main looper, asks the
// listener for its overlay, hands it the view (onViewReturn) and reports it loaded (onLoaded).
// No panorama is drawn.
package com.tencent.tencentmap.streetviewsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.tencentmap.streetviewsdk.map.basemap.GeoPoint;
import com.tencent.tencentmap.streetviewsdk.overlay.ItemizedOverlay;

public class StreetViewShow {
    private static StreetViewShow instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private StreetViewListener listener;
    private ItemizedOverlay overlay;

    private StreetViewShow() {
    }

    public static synchronized StreetViewShow getInstance() {
        if (instance == null) {
            instance = new StreetViewShow();
        }
        return instance;
    }

    public void showStreetView(final Context context, GeoPoint point, int radius, final StreetViewListener listener,
                               float yaw, float pitch) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (StreetViewShow.this.listener != listener) {
                    return;
                }
                overlay = listener.getOverlay();
                // A plain dark-grey View stands in for the panorama that Tencent's renderer draws;
                // point, radius, yaw and pitch are ignored.
                View view = new View(context);
                view.setBackgroundColor(Color.DKGRAY);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onViewReturn(view);
                listener.onLoaded();
            }
        });
    }

    public void destory() {
        listener = null;
        overlay = null;
    }
}
