/*
 * Loads the user's bank card history from the server in one protocol call that takes no
 * parameters, building the base task from the context alone.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.BankCardResult;
import com.selvavik.hotel.protocol.InmallProtocol;

/**
 * @Title: GetBankCardHistoryTask
 */
public class GetBankCardHistoryTask extends InnmallTask<BankCardResult> {

  public GetBankCardHistoryTask(Context c) {
		super(c);
	}

	@Override
	protected BankCardResult onTaskLoading() throws Exception {
		return InmallProtocol.getBankCardHistory();
	}
}
