/*
 * A background task that loads one Order by id, choosing between InmallProtocol.orderDetail and
 * orderDetail_out according to a type flag.
 */
package com.selvavik.hotel.order;

import android.content.Context;

import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

public class OrderDetailTask extends InnmallTask<Order> {
    String orderId;
    /** 为 1 时查询 orderDetail_out，其余查询 orderDetail。 */
    int type;

    /**
     * sessionId goes to the InnmallTask constructor. orderId and type are read only when the task
     * runs.
     */
    public OrderDetailTask(Context context, String sessionId, String orderId, int type) {
        super(context, sessionId);
        this.orderId = orderId;
        this.type = type;
    }

    @Override
    protected Order onTaskLoading() throws Exception {
        switch (type) {
            case 0:
                return InmallProtocol.orderDetail(orderId);

            case 1:
                return InmallProtocol.orderDetail_out(orderId);

            // Type 0 and any unexpected value such as 2 both end in orderDetail.
            default:
                return InmallProtocol.orderDetail(orderId);

        }
    }
}
