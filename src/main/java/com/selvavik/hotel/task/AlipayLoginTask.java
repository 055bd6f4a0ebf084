/*
 * Task that logs in with an Alipay user id and auth code and returns the server's auth result.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.AlipayAuthResult;
import com.selvavik.hotel.protocol.InmallProtocol;

public class AlipayLoginTask extends InnmallTask<AlipayAuthResult> {
	private String userId;
	private String authcode;

	public AlipayLoginTask(Context context, String userId, String authcode) {
		super(context,"请稍候");
		this.userId = userId;
		this.authcode = authcode;
	}

	@Override
	protected AlipayAuthResult onTaskLoading() throws Exception {
		AlipayAuthResult authResult = InmallProtocol.alipayLogin(userId, authcode);
		// The token is stored globally only when stat is 1 and a token is present; other results
		// are returned without changing it.
		if (authResult != null && authResult.getStat() == 1 && !TextUtils.isEmpty(authResult.getToken())) {
			Constants.setToken(authResult.getToken());
		}
		return authResult;
	}
}
