/*
 * Task that loads account help content. It takes no parameters, so onTaskLoading only calls the
 * protocol layer's help request.
 */
package com.selvavik.hotel.balance;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

/**
 * 获取账户帮助内容 
 */

public class BalanceHelpTask extends InnmallTask<BalanceHelpModel> {

	public BalanceHelpTask(Context context) {
		super(context);
	}

	@Override
	protected BalanceHelpModel onTaskLoading() throws Exception {
		return InmallProtocol.getBalanceHelp();
	}
}
