/*
 * Commits payment for an order by sending its id, pay method, final price, coupon code and balance
 * amount to the pay commit call, behind the default wait dialog, and returns the SignResult that
 * comes back.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.SignResult;
import com.selvavik.hotel.protocol.InmallProtocol;

/**支付提交订单抵扣时使用*/
public class PayCommitTask extends InnmallTask<SignResult> {
	
	String orderId;
	String finalPrice;
	String payMethod;
	String couponCode;
	String balancePayPrice;
	
	public PayCommitTask(Context context,String orderId,String payMethod,String finalPrice,String couponCode,String balancePayPrice) {
		super(context);
		this.orderId = orderId;
		this.payMethod = payMethod;
		this.finalPrice = finalPrice;
		this.couponCode = couponCode;
		this.balancePayPrice = balancePayPrice;
	}
	/**
	 * balancePayPrice is never set by this constructor, so payCommit receives null for it.
	 */
	public PayCommitTask(Context context,String orderId,String payMethod,String finalPrice,String couponCode) {
		super(context);
		this.orderId = orderId;
		this.payMethod = payMethod;
		this.couponCode = couponCode;
		this.finalPrice = finalPrice;
	}

	@Override
	protected SignResult onTaskLoading() throws Exception {
		return InmallProtocol.payCommit(orderId,payMethod,finalPrice,couponCode,balancePayPrice);
	}

}
