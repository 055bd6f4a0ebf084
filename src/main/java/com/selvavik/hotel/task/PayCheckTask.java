/*
 * Sends an order, together with the pay method, coupon code and coupon choice, to the pay check
 * call and returns the PayCheckResult, behind the default wait dialog. All four values are
 * forwarded unchanged; isUseCoupon is passed as a string, not a boolean.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.PayCheckResult;
import com.selvavik.hotel.protocol.InmallProtocol;

/**
 * @Descriptioin 用于优惠券和积分支付抵扣接口时使用
 * @see 提交订单时用commitTask
 * 
 */
public class PayCheckTask extends InnmallTask<PayCheckResult> {
	
	private Order order; 
	private String payMethod; 
	private String couponCode; 
	private String isUseCoupon; 
	public PayCheckTask(Context context,Order order,String payMethod,String couponCode,String isUseCoupon) {
		super(context);
		this.order = order; 
		this.payMethod = payMethod;
		this.couponCode = couponCode;
		this.isUseCoupon = isUseCoupon;
	}

	@Override
	protected PayCheckResult onTaskLoading() throws Exception {
		return InmallProtocol.payCheck(order,payMethod,couponCode,isUseCoupon);
	}

}
