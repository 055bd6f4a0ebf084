/*
 * Static helpers that drive the camera of a HuoliMapView. Each move method builds a CameraUpdate
 * and passes it to the four-argument animateCamera, which checks the view and then either animates
 * or jumps. The class also switches off zoom buttons and rotate and tilt gestures, converts screen
 * points to coordinates, and estimates half the screen width on the map.
 */
package com.selvavik.hotel.map;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.location.InnLocation;

public class MapController {


    /**
     * Zoom levels, where larger means closer; MAP_ZOOM_LARGE is the level
     * HuoliMapView.setCenterLocation uses.
     */
    public static final int MAP_ZOOM_HUGE_LARGE = 16;
    public static final int MAP_ZOOM_LARGE = 14;
    public static final int MAP_ZOOM_DEDAULT = 12;
    public static final int MAP_ZOOM_SMALL = 11;

    /**
     * Pans to the location and keeps the current zoom; a null view or location does nothing.
     */
    public static void moveMap(HuoliMapView mapView, InnLocation latLng, boolean isAnimate) {
        if (latLng == null) return;
        if (mapView == null) return;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(latLng.getLatitude(), latLng.getLongitude()));
        animateCamera(mapView, cameraUpdate, isAnimate, null);
    }

    public static void moveMapPositionZoom(HuoliMapView mapView, CameraPosition cameraPosition, boolean isAnimate) {
        if (mapView == null) return;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        animateCamera(mapView, cameraUpdate, isAnimate, null);
    }

    public static void moveMapZoom(HuoliMapView mapView, InnLocation latLng, float zoom, boolean isAnimate) {
        if (latLng == null) return;
        if (mapView == null) return;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.getLatitude(), latLng.getLongitude()), zoom);
        animateCamera(mapView, cameraUpdate, isAnimate, null);
    }

    public static void moveMapZoom(HuoliMapView mapView, InnLocation latLng, float zoom, boolean isAnimate, AMap.CancelableCallback callback) {
        if (latLng == null) return;
        if (mapView == null) return;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.getLatitude(), latLng.getLongitude()), zoom);
        animateCamera(mapView, cameraUpdate, isAnimate, callback);
    }


    public static void moveMapLatLngBounds(HuoliMapView mapView, LatLngBounds latLngBounds, AMap.CancelableCallback callback) {
        if (latLngBounds == null) return;
        if (mapView == null) return;
        // Fits the bounds with 20 px of padding and always animates.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 20);
        animateCamera(mapView, cameraUpdate, true, callback);
    }

    public static void animateCamera(HuoliMapView mapView, CameraUpdate cameraUpdate) {
        animateCamera(mapView, cameraUpdate, true, null);
    }

    /**
     * Null updates and views that fail checkMapview are skipped, and any exception thrown by the
     * map is swallowed, so callers get no error; the callback is only passed on for animated
     * moves.
     */
    public static void animateCamera(HuoliMapView mapView, CameraUpdate cameraUpdate, boolean isAnimated, AMap.CancelableCallback callback) {
        if (cameraUpdate == null) return;
        if (!checkMapview(mapView)) return;

        try {
            if (isAnimated) {
                mapView.getMap().animateCamera(cameraUpdate, callback);
            } else {
                mapView.getMap().moveCamera(cameraUpdate);
            }
        } catch (Exception e) {

        }
    }


    public static void setMapUI(HuoliMapView mapView) {
        if (mapView == null) return;
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
        mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);

    }

    /**
     * Projects a screen pixel to latitude and longitude; returns null when the view or its map is
     * missing.
     */
    public static InnLocation screenPoi2Loc(HuoliMapView mapView, int pointX, int pointY) {
        if (mapView == null) return null;
        InnLocation innLocation = null;
        AMap aMap = mapView.getMap();
        if (aMap != null) {
            Projection projection = aMap.getProjection();
            innLocation = new InnLocation();
            LatLng latLng = projection.fromScreenLocation(new Point(pointX, pointY));
            innLocation.setLatitude(latLng.latitude);
            innLocation.setLongitude(latLng.longitude);
        }
        return innLocation;
    }

    private static boolean checkMapview(HuoliMapView mapView) {

        if (mapView == null) return false;

        // A width of zero means the view has not been laid out yet, so no camera update is
        // attempted.
        if (mapView.getWidth() <= 0) return false;

        if (mapView.getMap() == null) return false;

        return true;
    }

    public static float getScreenWidthBoundsRadius(HuoliMapView mapView) {
        if (mapView == null)
            return 0;
        AMap mAMap = mapView.getMap();
        if (mAMap == null)
            return 0;
        float scalePerPixel = mAMap.getScalePerPixel();
        // Half the device width in pixels, times the map scale per pixel, divided by 1000; for
        // example, a 1080 px wide device at 2.5 per pixel gives 540 × 2.5 / 1000 = 1.35. A null
        // view or map gives 0.
        return (Constants.DEVICE_WIDTH / 2) * scalePerPixel / 1000;
    }

}
