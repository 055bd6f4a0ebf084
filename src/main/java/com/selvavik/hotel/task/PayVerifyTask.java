/*
 * Sends the order to the pay verify call behind the default wait dialog and returns the PayOptions
 * that the server answers with.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.PayOptions;
import com.selvavik.hotel.protocol.InmallProtocol;

/**
 * @Descriptioin 订单提交失败时，请求后台获取更有用的信息
 * 
 */
public class PayVerifyTask extends InnmallTask<PayOptions> {
	
	Order order;
	public PayVerifyTask(Context context,Order order) {
		super(context);
		this.order = order;
	}

	@Override
	protected PayOptions onTaskLoading() throws Exception {
		return InmallProtocol.payVerify(order);
	}

}
