// Stand-in for AMap's VisibleRegion (maps SDK not served): the top corners of the map view and
// the box of everything it shows, as worked out by Projection.
package com.amap.api.maps.model;

/**
 * Unlike AMap's VisibleRegion, this stub has no nearLeft or nearRight corners.
 */
public final class VisibleRegion {
    public final LatLng farLeft;
    public final LatLng farRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng farLeft, LatLng farRight, LatLngBounds latLngBounds) {
        this.farLeft = farLeft;
        this.farRight = farRight;
        this.latLngBounds = latLngBounds;
    }
}
