/*
 * Requests the PayOptions the server offers for paying the given VIP upgrade code, returning the
 * reply unchanged.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.PayOptions;
import com.selvavik.hotel.protocol.InmallProtocol;

public class UserPayVipTask extends InnmallTask<PayOptions> {

	private String code;

	public UserPayVipTask(Context context, String vipCode) {
		super(context);
		code = vipCode;
	}

	@Override
	protected PayOptions onTaskLoading() throws Exception {
		return InmallProtocol.payUserVipUpgradeCodes(code);
	}
}
