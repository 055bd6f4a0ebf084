/*
 * Requests the WAP payment HTML for an order, amount and account number, passing 请稍候 to the base
 * task as its message.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.WapPayHtmlResult;
import com.selvavik.hotel.protocol.InmallProtocol;

/**
 * @Title: GetWapPayHtmlTask
 * @Description: 获取WAP支付html串
 *
 */
public class GetWapPayHtmlTask extends InnmallTask<WapPayHtmlResult> {
	private String txnAmt;
	private String orderId;
	private String innmallInnerId;
	private String accNo;
	/**
	 * The guard argument is stored as innmallInnerId and passed second to getWapPayHtml, ahead of
	 * orderId, even though this constructor takes orderId after it.
	 */
	public GetWapPayHtmlTask(Context c, String txnAmt, String guard, String orderId, String accNo) {
		super(c, "请稍候");
		this.txnAmt = txnAmt;
		this.orderId = orderId;
		this.innmallInnerId = guard;
		this.accNo = accNo;
	}

	@Override
	protected WapPayHtmlResult onTaskLoading() throws Exception {
		return InmallProtocol.getWapPayHtml(txnAmt, innmallInnerId, orderId, accNo);
	}

}
