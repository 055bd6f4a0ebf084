// Stand-in for AMap's AMap controller (maps SDK not served; a renderer). It keeps the camera
// position, the markers and circles and the listeners in memory. Camera moves take effect at once
// and report to the camera-change listener; an animated move reports its finish (and the callback)
// on the next turn of the main looper. Markers are shown by the MapView as icon views, a tap on
// one goes to the marker-click listener (unconsumed: its info window opens), and a tap on an open
// info window goes to the info-window-click listener.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Circles are only kept in a list and never drawn, where AMap renders them on the map.
 * animateCamera ignores durationMs and jumps at once, and CancelableCallback.onCancel is never
 * called, whereas AMap animates over the duration and cancels an animation that a later camera
 * move interrupts. Without an adapter the info window shows only the marker title, where AMap's
 * default window shows title and snippet.
 */
public class AMap {
    private static final float DEFAULT_ZOOM = 10f;
    private static final LatLng DEFAULT_TARGET = new LatLng(39.90923, 116.397428);

    final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private CameraPosition cameraPosition = new CameraPosition(DEFAULT_TARGET, DEFAULT_ZOOM, 0f, 0f);
    private Marker infoWindowMarker;

    private OnMarkerClickListener onMarkerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapLoadedListener onMapLoadedListener;
    private OnMapTouchListener onMapTouchListener;
    private OnCameraChangeListener onCameraChangeListener;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** A projection that always works from the current camera and view size. */
    public Projection getProjection() {
        return new Projection(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Metres per screen pixel at the camera target. */
    public float getScalePerPixel() {
        double world = Projection.worldSize(tileSize(), cameraPosition.zoom);
        double circumference = 2 * Math.PI * 6378137d * Math.cos(Math.toRadians(cameraPosition.target.latitude));
        return (float) (circumference / world);
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(this, cameraPosition));
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChangeFinish(cameraPosition);
        }
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
        setCamera(update.apply(this, cameraPosition));
        final CameraPosition finished = cameraPosition;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChangeFinish(finished);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /** Used by MapView for a finger pan; reports the change but not its finish. */
    void setCamera(CameraPosition position) {
        cameraPosition = position;
        mapView.requestLayout();
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    void cameraChangeFinished() {
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChangeFinish(cameraPosition);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        mapView.addMarkerView(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        onMapTouchListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    // ---- called by Marker and MapView (stand-in plumbing) ----

    /** Redraws the marker after its icon or position changed. */
    public void updateMarker(Marker marker) {
        mapView.updateMarkerView(marker);
        if (marker == infoWindowMarker) {
            mapView.requestLayout();
        }
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        mapView.removeMarkerView(marker);
    }

    public void bringMarkerToTop(Marker marker) {
        if (markers.remove(marker)) {
            markers.add(marker);
            mapView.bringMarkerViewToFront(marker);
        }
    }

    /**
     * Builds the marker's info window (adapter window, else adapter contents, else the title) and
     * shows it in place of any other open one. Returns false when there is nothing to show.
     */
    public boolean showMarkerInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return false;
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && !TextUtils.isEmpty(marker.getTitle())) {
            TextView title = new TextView(mapView.getContext());
            title.setText(marker.getTitle());
            window = title;
        }
        if (window == null) {
            return false;
        }
        if (infoWindowMarker != null && infoWindowMarker != marker) {
            infoWindowMarker.hideInfoWindow();
        }
        infoWindowMarker = marker;
        mapView.showInfoWindow(marker, window);
        return true;
    }

    public void hideMarkerInfoWindow(Marker marker) {
        if (marker == infoWindowMarker) {
            infoWindowMarker = null;
            mapView.removeInfoWindow();
        }
    }

    void dispatchMarkerClick(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    void dispatchInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    void dispatchMapLoaded() {
        if (onMapLoadedListener != null) {
            onMapLoadedListener.onMapLoaded();
        }
    }

    void dispatchTouch(MotionEvent event) {
        if (onMapTouchListener != null) {
            onMapTouchListener.onTouch(event);
        }
    }

    float tileSize() {
        return 256f * mapView.getResources().getDisplayMetrics().density;
    }
}
