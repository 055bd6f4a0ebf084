/*
 * Fetches the initial data needed to modify the user's phone number and returns the protocol
 * result unchanged.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.ModifyPhoneInitResult;
import com.selvavik.hotel.protocol.InmallProtocol;

public class InitModifyPhoneTask extends InnmallTask<ModifyPhoneInitResult> {

	public InitModifyPhoneTask(Context context) {
		super(context);
	}

	@Override
	protected ModifyPhoneInitResult onTaskLoading() throws Exception {
		return InmallProtocol.initModifyPhone();
	}
}
