/*
 * Fetches the user-center data from the server without parameters and returns the UserCenterResult
 * unchanged.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.UserCenterResult;

public class UserCenterTask extends InnmallTask<UserCenterResult> {
    public UserCenterTask(Context context) {
        super(context, false);
    }

	@Override
	protected UserCenterResult onTaskLoading() throws Exception {
		return InmallProtocol.userCenter();
	}
}
