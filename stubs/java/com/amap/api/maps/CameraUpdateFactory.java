// Stand-in for AMap's CameraUpdateFactory (maps SDK not served): camera changes to a point, a
// point and zoom, a whole camera position, or a box fitted into the view with padding.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map, CameraPosition current) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map, CameraPosition current) {
                return new CameraPosition(latLng, Projection.clampZoom(zoom), current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map, CameraPosition current) {
                return new CameraPosition(position.target, Projection.clampZoom(position.zoom), position.tilt, position.bearing);
            }
        };
    }

    /**
     * Centres the box and takes the largest zoom at which it fits inside the view less the padding
     * on each side. Before the view has a size the zoom is kept.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map, CameraPosition current) {
                // Mercator coordinates at zoom 0, where the world is one tile wide.
                double tile = map.tileSize();
                double west = Projection.worldX(bounds.southwest.longitude, tile);
                double east = Projection.worldX(bounds.northeast.longitude, tile);
                double north = Projection.worldY(bounds.northeast.latitude, tile);
                double south = Projection.worldY(bounds.southwest.latitude, tile);
                LatLng center = new LatLng(Projection.latitudeOf((north + south) / 2, tile),
                        Projection.longitudeOf((west + east) / 2, tile));
                int width = map.mapView.getWidth() - 2 * padding;
                int height = map.mapView.getHeight() - 2 * padding;
                float zoom = current.zoom;
                if (width > 0 && height > 0) {
                    double spanX = Math.max(east - west, 1e-9);
                    double spanY = Math.max(south - north, 1e-9);
                    double scale = Math.min(width / spanX, height / spanY);
                    zoom = Projection.clampZoom((float) (Math.log(scale) / Math.log(2)));
                }
                return new CameraPosition(center, zoom, current.tilt, current.bearing);
            }
        };
    }
}
