/*
 * Task that fetches the account balance for the card number given at construction. onTaskLoading
 * passes that number unchanged to the protocol layer's balance call.
 */
package com.selvavik.hotel.balance;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

/**
 * 获取账户余额
 */

public class BalanceAmountTask extends InnmallTask<BalanceAmountModel> {

	private String cardNum;
	
	public BalanceAmountTask(Context context,String cardNum) {
		super(context);
		this.cardNum=cardNum;
	}

	@Override
	protected BalanceAmountModel onTaskLoading() throws Exception {
		return InmallProtocol.getBalanceAmount(this.cardNum);
	}
}
