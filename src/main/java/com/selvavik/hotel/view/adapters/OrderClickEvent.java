/*
 * Callback that receives the room whose order should be verified.
 */
package com.selvavik.hotel.view.adapters;

import com.selvavik.hotel.protocol.model.HotelDetailResult;

public interface  OrderClickEvent {
    void verifyOrder(HotelDetailResult.Room room);
}
