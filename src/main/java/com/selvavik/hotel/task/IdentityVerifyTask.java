/*
 * Fetches the current user's info. On a stat of 1 it saves the user to preferences and sets the
 * global uid. It posts an update event in every case and returns the fetched user.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.utility.Preferences;

import de.greenrobot.event.EventBus;

public class IdentityVerifyTask extends InnmallTask<User> {

	public IdentityVerifyTask(Context context) {
		super(context);
	}

	@Override
	protected User onTaskLoading() throws Exception {
		User user = InmallProtocol.userInfo();
		
		if(user != null && user.getStat() == 1) {
		    //将user的数据存入sp;
            Preferences.saveUser(user);
            //设置Constants的uid等
            Constants.setUid(user.getUid());
		}

		// The event carries no user data and leaves exception null, and it is posted whether or
		// not the fetch succeeded.
		UserInfoUpdateEvent event = new UserInfoUpdateEvent();
		EventBus.getDefault().post(event);
		
		return user;
	}

	public static class UserInfoUpdateEvent {
		public Exception exception;
	}
}
