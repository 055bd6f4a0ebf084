/*
 * Wraps a hotel as a map cluster item and gives its coordinates as the item's position.
 */
package com.selvavik.hotel.map;

import com.amap.api.maps.model.LatLng;
import com.selvavik.hotel.map.cluster.ClusterItem;
import com.selvavik.hotel.model.Hotel;

public class ClusterHotel implements ClusterItem {

    private Hotel hotel;
    private LatLng mLatLng;

    public ClusterHotel(Hotel hotel) {
        this.hotel = hotel;
    }

    @Override
    public LatLng getPosition() {
        // Only a positive latitude and longitude build a new position; otherwise the last one
        // built is returned, or null if none was built yet.
        if (hotel != null && hotel.getLat() > 0 && hotel.getLnt() > 0) {
            mLatLng = new LatLng(hotel.getLat(), hotel.getLnt());
        }
        return mLatLng;
    }

    public Hotel getHotel() {
        return hotel;
    }
}
