/*
 * Carries one InnLocation in a public field that the single constructor sets.
 */
package com.selvavik.hotel.event;

import com.selvavik.hotel.location.InnLocation;

public class SearchConditionCityUpdateEvent {
    public InnLocation location;
    public SearchConditionCityUpdateEvent(InnLocation location){
        this.location=location;
    }
}
