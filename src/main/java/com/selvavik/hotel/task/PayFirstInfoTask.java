/*
 * Requests first-pay information for an order from its pay flag, pay number, inner id and points,
 * behind a cancelable wait dialog with the default message.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.PayFirstInfoModel;
import com.selvavik.hotel.protocol.InmallProtocol;

public class PayFirstInfoTask extends InnmallTask<PayFirstInfoModel> {
	
	int pay_first ;
	String paynum;
	String innerId;
	String point;
	public PayFirstInfoTask(Context context,int pay_first,String paynum,String innerId,String point) {
		super(context,true);
		this.pay_first = pay_first;
		this.paynum = paynum;
		this.innerId = innerId;
		this.point = point;
	}

	@Override
	protected PayFirstInfoModel onTaskLoading() throws Exception {
		return InmallProtocol.orderFirstPay(pay_first,paynum,innerId,point);
	}

}
