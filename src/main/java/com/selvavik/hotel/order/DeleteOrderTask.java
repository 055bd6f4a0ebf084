/*
 * Deletes an order as a background task, sending only the order's id to the protocol's delete call
 * and returning its result.
 */
package com.selvavik.hotel.order;

import android.content.Context;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

public class DeleteOrderTask extends InnmallTask<BaseModel> {
    Order order;

    public DeleteOrderTask(Context context, String progressDialogMsg, Order order) {
        super(context);
        this.order = order;
    }

    @Override
    protected BaseModel onTaskLoading() throws Exception {
        return InmallProtocol.orderDel(order.getOrderId());
    }
}
