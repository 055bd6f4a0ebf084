/*
 * Carries one InnLocation, set through the constructor and read from the public field.
 */
package com.selvavik.hotel.event;

import com.selvavik.hotel.location.InnLocation;

public class AdwordsPlaceUpdateEvent {
    public AdwordsPlaceUpdateEvent(InnLocation location) {
        this.location = location;
    }

    public InnLocation location;
}
