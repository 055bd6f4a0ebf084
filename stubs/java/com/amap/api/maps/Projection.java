// Stand-in for AMap's Projection (maps SDK not served): plain Web-Mercator arithmetic between
// LatLng and screen pixels for the MapView's size and the AMap's current camera (target in the
// middle of the view, 256dp tiles, the world 2^zoom tiles wide; tilt and bearing are ignored).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/**
 * Each conversion reads the AMap's current camera and the MapView's current size, so results
 * follow the latest camera move and layout. Latitudes are clamped to about 85.05 degrees before
 * projecting, and zoom stays between 3 and 20.
 */
public class Projection {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;
    private static final double MAX_LATITUDE = 85.05112878;

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double world = worldSize(map.tileSize(), camera.zoom);
        double x = worldX(latLng.longitude, world) - worldX(camera.target.longitude, world) + map.mapView.getWidth() / 2.0;
        double y = worldY(latLng.latitude, world) - worldY(camera.target.latitude, world) + map.mapView.getHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double world = worldSize(map.tileSize(), camera.zoom);
        double x = worldX(camera.target.longitude, world) + point.x - map.mapView.getWidth() / 2.0;
        double y = worldY(camera.target.latitude, world) + point.y - map.mapView.getHeight() / 2.0;
        return new LatLng(latitudeOf(y, world), longitudeOf(x, world));
    }

    public VisibleRegion getVisibleRegion() {
        int width = map.mapView.getWidth();
        int height = map.mapView.getHeight();
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        // The south-west corner takes the bottom-left latitude and top-left longitude, and the
        // north-east corner takes the top-right corner.
        LatLngBounds bounds = new LatLngBounds(new LatLng(nearLeft.latitude, farLeft.longitude),
                new LatLng(farRight.latitude, farRight.longitude));
        return new VisibleRegion(farLeft, farRight, bounds);
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    static double worldSize(double tileSize, float zoom) {
        return tileSize * Math.pow(2, zoom);
    }

    static double worldX(double longitude, double worldSize) {
        return (longitude + 180d) / 360d * worldSize;
    }

    static double worldY(double latitude, double worldSize) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    static double longitudeOf(double x, double worldSize) {
        return x / worldSize * 360d - 180d;
    }

    static double latitudeOf(double y, double worldSize) {
        double n = Math.PI - 2 * Math.PI * y / worldSize;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
