/*
 * Bundles one room row for a hotel detail list: the room, its room description and the text around
 * it. All of these are set once by the constructor and exposed as public fields.
 */
package com.selvavik.hotel.model;

import com.selvavik.hotel.protocol.model.HotelDetailResult;

public class HotelDetailRoomItem implements InnModel {
    public String buttonDesc;
    public String priceDesc;
    public String priceSuffix;
    public HotelDetailResult.Room rooms;
    public String typeDesc;
    public HotelDetailResult.RoomDescription roomDesc;

    /**
     * Arguments map by position: typeValue goes to typeDesc, buttonValue to buttonDesc and
     * priceValue to priceDesc. Swapped strings still compile but land in the wrong fields.
     */
    public HotelDetailRoomItem(HotelDetailResult.Room rooms, String typeValue, String buttonValue, String priceValue,
                               String priceSuffix, HotelDetailResult.RoomDescription roomDesc) {
        this.rooms =  rooms;
        this.typeDesc = typeValue;
        this.buttonDesc = buttonValue;
        this.priceDesc = priceValue;
        this.priceSuffix = priceSuffix;
        this.roomDesc = roomDesc;
    }
}
