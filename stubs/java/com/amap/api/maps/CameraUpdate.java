// Stand-in for AMap's CameraUpdate (maps SDK not served): a change of camera made by
// CameraUpdateFactory, applied by AMap.moveCamera/animateCamera to the current camera position.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera position after this update, given the map (size, projection) and its camera. */
    abstract CameraPosition apply(AMap map, CameraPosition current);
}
