/*
 * Requests UnionPay payment parameters for an order from the server, optionally with a price.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.UnionPayParam;
import com.selvavik.hotel.protocol.InmallProtocol;

public class UnionPayParamTask extends InnmallTask<UnionPayParam> {

    String orderId;
    String price;

    /**
     * price stays null with this constructor and is passed to unionpayParam as null.
     */
    public UnionPayParamTask(Context context, String orderId) {
        super(context);
        this.orderId = orderId;
    }

    public UnionPayParamTask(Context context, String orderId, String price) {
        super(context);
        this.orderId = orderId;
        this.price = price;
    }

    @Override
    protected UnionPayParam onTaskLoading() throws Exception {
        return InmallProtocol.unionpayParam(orderId, price);
    }

}
