/*
 * Runs the order cancellation request as a background task: the constructor keeps the order, and
 * onTaskLoading sends that whole order to the protocol's cancel call and returns its result.
 */
package com.selvavik.hotel.order;

import android.content.Context;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

/**
 * Cancel order network request encapsulation task
 */
public class CancelOrderTask extends InnmallTask<BaseModel> {
    private Order order;

    public CancelOrderTask(Context context, String progressMsg, Order order) {
        super(context, progressMsg);
        this.order = order;
    }

    @Override
    protected BaseModel onTaskLoading() throws Exception {
        return InmallProtocol.orderCancel(order);
    }
}
