/*
 * Turns an order-list response into an OrderListResult. sinceId is stored, and each orders entry
 * is converted by Order.fromJson, with null results dropped. When orders is empty or missing,
 * setOrders is not called.
 */
package com.selvavik.hotel.protocol.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.model.OrderListResult;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;

public class OrderListParser extends AbstractJsonParser {

    @Override
    protected BaseModel parseInner( JSONObject jObj ) throws Exception {
        OrderListResult orderList = new OrderListResult();
        if ( jObj != null ) {
            orderList.setSinceId( jObj.getString( "orderlist" ) );
            orderList.setSinceId( jObj.getString( "sinceId" ) );
            JSONArray arr = jObj.getJSONArray( "orders" );
            int size = Util.getListSize( arr );
            if ( size > 0 ) {
                ArrayList < Order > orders;
                orders = new ArrayList < Order >( size );
                for ( int i = 0; i < size; i++ ) {
                    // Entries for which Order.fromJson returns null are skipped, so the list can
                    // be shorter than size.
                    Order o = Order.fromJson( arr.getJSONObject( i ) );
                    if ( o != null ) {
                        orders.add( o );
                    }
                }
                orderList.setOrders( orders );
            }
        }
        return orderList;
    }
}
