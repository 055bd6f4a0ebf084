/*
 * Task that requests one page of billing records for a card, page index, page size and direction,
 * all passed as strings. The constructor gives the context and dialog message to the superclass.
 * onTaskLoading forwards the four stored values unchanged to the protocol layer's balance-list
 * call.
 */
package com.selvavik.hotel.balance;

import android.content.Context;

import com.selvavik.hotel.model.BillingListModel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

/**
 * 获取交易列表，支出收入所有消费记录 
 */
public class BillingListTask extends InnmallTask<BillingListModel> {

	private String cardNum;
	private String pageIndex;
	private String pageSize;
	private String direction;
	
	public BillingListTask(Context context, String message, String cardNum, String pageIndex, String pageSize, String direction) {
		super(context, message);
		this.cardNum = cardNum;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.direction = direction;
	}

	@Override
	protected BillingListModel onTaskLoading() throws Exception {
		return InmallProtocol.getBalanceList(this.cardNum, this.pageIndex, this.pageSize, this.direction);
	}
	
}
