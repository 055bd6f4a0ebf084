/*
 * Carries a begin and an end date as strings plus isMapFragment, all set together by the
 * constructor, so the false default never survives construction.
 */
package com.selvavik.hotel.event;

public class UpdateDateEvent {
    public String beginDate;//startDate
    public String endDate;
    public boolean isMapFragment = false;

    public UpdateDateEvent(String beginDate, String endDate,boolean isMapFragment){
        this.beginDate=beginDate;
        this.endDate=endDate;
        this.isMapFragment=isMapFragment;
    }
}
