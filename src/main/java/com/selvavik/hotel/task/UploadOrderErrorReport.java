/*
 * Builds a text report of a failed order upload and sends it through MaopaoLogSender. The report
 * holds a newline, the upload result or a placeholder when it is null, a separator, then the
 * order's upload data formatted as UTF-8.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.http.Caller;
import com.selvavik.hotel.log.MaopaoLogSender;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.UploadOrderResult;
import com.selvavik.hotel.order.OrderUtil;

public class UploadOrderErrorReport extends InnmallTask<Void> {

    Order order;
    UploadOrderResult mUploadOrderResult;

    public UploadOrderErrorReport(Context context, Order order, UploadOrderResult mUploadOrderResult) {
        super(context, false);
        this.order = order;
        this.mUploadOrderResult = mUploadOrderResult;
    }

    @Override
    protected Void onTaskLoading() throws Exception {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n");
        buffer.append(mUploadOrderResult == null ? "uploadOrderResult == null" : mUploadOrderResult.toString());
        // No newline precedes the separator, so it follows the result text on the same line.
        buffer.append("============\n");
        buffer.append(Caller.format(OrderUtil.createUploadData(order), "utf-8"));
        MaopaoLogSender.sendCustomData(buffer.toString());
        return null;
    }

}
