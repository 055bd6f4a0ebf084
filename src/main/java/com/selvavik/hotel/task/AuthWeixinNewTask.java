/*
 * Task that authenticates through WeChat with a code and app id and returns the result without
 * storing any token in Constants.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.protocol.InmallProtocol;

public class AuthWeixinNewTask extends InnmallTask<UserAuthResult>{
	String code;
    String appId;
	public AuthWeixinNewTask(Context context, String code, String appId) {
		super(context);
		this.code = code;
        this.appId = appId;
	}

	@Override
	protected UserAuthResult onTaskLoading() throws Exception {
		return InmallProtocol.authWeixinNew(code, appId);
	}

}
