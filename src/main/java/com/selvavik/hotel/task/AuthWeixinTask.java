/*
 * Task that authenticates through WeChat with a code only and stores the returned token in
 * Constants.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.protocol.InmallProtocol;

public class AuthWeixinTask extends InnmallTask<UserAuthResult>{
	String code;
	public AuthWeixinTask(Context context, String code) {
		super(context);
		this.code = code;
	}

	@Override
	protected UserAuthResult onTaskLoading() throws Exception {
		UserAuthResult authResult = InmallProtocol.authWeixin(code);
		// The token is stored only when stat is 1 and the token is non-empty; the result is
		// returned either way.
		if (authResult != null && authResult.getStat() == 1 && !TextUtils.isEmpty(authResult.getToken())) {
			Constants.setToken(authResult.getToken());
		}
		return authResult;
	}

}
