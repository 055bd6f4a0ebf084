/*
 * Unbinds the user's WeChat account on the server and, on a stat 1 reply, takes the returned token
 * and uid as the app's current credentials.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.protocol.InmallProtocol;

public class UnBindWeiXinTask extends InnmallTask<UserAuthResult> {
	public UnBindWeiXinTask(Context context, String dialogText) {
		super(context, dialogText);
	}

	@Override
	protected UserAuthResult onTaskLoading() throws Exception {
		UserAuthResult userAuthResult = InmallProtocol.unbindWeiXin();
		if (userAuthResult != null && userAuthResult.getStat() == 1) {
			// Both values must be non-empty, otherwise the stored token and uid stay as they were.
			if (!TextUtils.isEmpty(userAuthResult.getToken()) && !TextUtils.isEmpty((userAuthResult.getUid()))) {
				Constants.setToken(userAuthResult.getToken());
				Constants.setUid(userAuthResult.getUid());
			}
		}
		return userAuthResult;
	}
}
