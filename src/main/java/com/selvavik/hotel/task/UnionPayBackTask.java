/*
 * Reports a UnionPay payment back to the server with the order id and sign, returning the
 * UnionPayParam reply as the task's BaseModel result.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.UnionPayParam;
import com.selvavik.hotel.protocol.InmallProtocol;

public class UnionPayBackTask extends InnmallTask<BaseModel> {

	String orderId;
	String sign;

	public UnionPayBackTask(Context context, String orderId, String sign) {
		super(context);
		this.orderId = orderId;
		this.sign = sign;
	}

	@Override
	protected UnionPayParam onTaskLoading() throws Exception {
		return InmallProtocol.unionpayBack(orderId, sign);
	}

}
