/*
 * Anything placed on the map for clustering supplies its LatLng position.
 */
package com.selvavik.hotel.map.cluster;

import com.amap.api.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
