/*
 * Requests WeChat Pay parameters for an order and group from the server, optionally with a final
 * price.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.WeixinPayParam;
import com.selvavik.hotel.protocol.InmallProtocol;

public class WeixinPayParamTask extends InnmallTask<WeixinPayParam> {

    String orderId,groupId,finalPrice;

    /**
     * finalPrice stays null with this constructor and reaches weixinpayParam as null.
     */
    public WeixinPayParamTask(Context context, String orderId, String groupid) {
        super(context);
        this.orderId = orderId;
        this.groupId = groupid;
    }

    public WeixinPayParamTask(Context context, String orderId, String groupId, String finalPrice) {
        super(context);
        this.orderId = orderId;
        this.groupId = groupId;
        this.finalPrice = finalPrice;
    }

    @Override
    protected WeixinPayParam onTaskLoading() throws Exception {

        return InmallProtocol.weixinpayParam(orderId, groupId, finalPrice);
    }

}
