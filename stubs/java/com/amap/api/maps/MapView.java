// Stand-in for AMap's MapView (maps SDK not served; a renderer). A plain FrameLayout that owns
// its AMap: the lifecycle calls do nothing, the map reports "loaded" after the first layout with a
// size, touches go to the map's touch listener, a one-finger drag pans the camera, and markers and
// the open info window are laid out as child views at their projected screen points (icon anchored
// at its bottom centre, info window above it). No tiles are drawn.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapView extends FrameLayout {
    private final AMap map;
    private final Map<Marker, ImageView> markerViews = new LinkedHashMap<Marker, ImageView>();
    private Marker infoMarker;
    private View infoView;
    private boolean loaded;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean panning;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty here, unlike AMap's MapView, which needs onCreate, onResume, onPause and onDestroy
     * forwarded from the host to run and release its map renderer.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Projection projection = map.getProjection();
        for (Map.Entry<Marker, ImageView> entry : markerViews.entrySet()) {
            View icon = entry.getValue();
            Point p = projection.toScreenLocation(entry.getKey().getPosition());
            int w = icon.getMeasuredWidth();
            int h = icon.getMeasuredHeight();
            icon.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
        }
        if (infoView != null && infoMarker != null) {
            Point p = projection.toScreenLocation(infoMarker.getPosition());
            ImageView icon = markerViews.get(infoMarker);
            int iconHeight = icon != null ? icon.getMeasuredHeight() : 0;
            int w = infoView.getMeasuredWidth();
            int h = infoView.getMeasuredHeight();
            infoView.layout(p.x - w / 2, p.y - iconHeight - h, p.x - w / 2 + w, p.y - iconHeight);
        }
        if (!loaded && getWidth() > 0 && getHeight() > 0) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    map.dispatchMapLoaded();
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        map.dispatchTouch(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                panning = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a one-finger drag moves the camera; unlike AMap's MapView, this stub has no
                // pinch zoom, rotate or tilt gestures.
                if (ev.getPointerCount() == 1) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (!panning && dx * dx + dy * dy > touchSlop * touchSlop) {
                        panning = true;
                        // The children lose the gesture once the map starts to pan.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (panning) {
                        panBy(ev.getX() - lastX, ev.getY() - lastY);
                    }
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (panning) {
                    panning = false;
                    map.cameraChangeFinished();
                    return true;
                }
                break;
            default:
                break;
        }
        if (panning) {
            return true;
        }
        super.dispatchTouchEvent(ev);
        // The map takes every gesture that starts on it.
        return true;
    }

    /** Moves the camera so that the map follows a finger moved by (dx, dy) pixels. */
    private void panBy(float dx, float dy) {
        CameraPosition camera = map.getCameraPosition();
        Point center = new Point(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy));
        map.setCamera(new CameraPosition(map.getProjection().fromScreenLocation(center), camera.zoom, camera.tilt, camera.bearing));
    }

    void addMarkerView(final Marker marker) {
        ImageView icon = new ImageView(getContext());
        setIcon(icon, marker.getIcon());
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.dispatchMarkerClick(marker);
            }
        });
        markerViews.put(marker, icon);
        addView(icon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (infoView != null) {
            infoView.bringToFront();
        }
    }

    void updateMarkerView(Marker marker) {
        ImageView icon = markerViews.get(marker);
        if (icon != null) {
            setIcon(icon, marker.getIcon());
            requestLayout();
        }
    }

    void removeMarkerView(Marker marker) {
        ImageView icon = markerViews.remove(marker);
        if (icon != null) {
            removeView(icon);
        }
    }

    void bringMarkerViewToFront(Marker marker) {
        ImageView icon = markerViews.get(marker);
        if (icon != null) {
            icon.bringToFront();
            if (infoView != null) {
                infoView.bringToFront();
            }
        }
    }

    void showInfoWindow(final Marker marker, View window) {
        removeInfoWindow();
        infoMarker = marker;
        infoView = window;
        window.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.dispatchInfoWindowClick(marker);
            }
        });
        ViewGroup.LayoutParams lp = window.getLayoutParams();
        int w = lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int h = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        addView(window, new LayoutParams(w, h));
    }

    void removeInfoWindow() {
        if (infoView != null) {
            removeView(infoView);
        }
        infoView = null;
        infoMarker = null;
    }

    private static void setIcon(ImageView view, BitmapDescriptor descriptor) {
        if (descriptor == null) {
            view.setImageDrawable(null);
            return;
        }
        Bitmap bitmap = descriptor.getBitmap();
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(descriptor.getResourceId());
        }
    }
}
