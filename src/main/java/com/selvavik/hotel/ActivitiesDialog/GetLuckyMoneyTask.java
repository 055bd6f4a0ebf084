/*
 * Background task that requests lucky money through the protocol layer and returns the empty
 * result type.
 */
package com.selvavik.hotel.ActivitiesDialog;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

public class GetLuckyMoneyTask extends InnmallTask<GetLuckyMoneyResult> {

	public GetLuckyMoneyTask(Context context) {
		super(context);
	}

	@Override
	protected GetLuckyMoneyResult onTaskLoading() throws Exception {
		return InmallProtocol.getLuckyMoney();
	}

}
