/*
 * Loads one page of the order list as an InnmallTask. The constructor takes the page size before
 * the since id, but onTaskLoading passes them to InmallProtocol.orderList as since id, page size,
 * then status.
 */
package com.selvavik.hotel.order;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.OrderListResult;
import com.selvavik.hotel.task.InnmallTask;

public class OrderListTask extends InnmallTask<OrderListResult> {

    String sinceId;

    String pageSize;

    String status;

    public OrderListTask(Context context, String title, String pageSize, String sinceId, String status) {
        super(context, title);
        this.pageSize = pageSize;
        this.sinceId = sinceId;
        this.status = status;
    }

    @Override
    protected OrderListResult onTaskLoading() throws Exception {
        return InmallProtocol.orderList(sinceId, pageSize, status);
    }

}
