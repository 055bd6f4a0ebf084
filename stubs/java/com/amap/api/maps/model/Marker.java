// Stand-in for AMap's Marker (maps SDK not served): a point on the map with an icon, a title, an
// attached object and an info window. The AMap that made it keeps it in its list and shows it in
// its MapView.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private Object object;
    private boolean infoWindowShown;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.updateMarker(this);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.updateMarker(this);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setToTop() {
        map.bringMarkerToTop(this);
    }

    public void showInfoWindow() {
        infoWindowShown = map.showMarkerInfoWindow(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        map.hideMarkerInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void destroy() {
        hideInfoWindow();
        map.removeMarker(this);
    }
}
