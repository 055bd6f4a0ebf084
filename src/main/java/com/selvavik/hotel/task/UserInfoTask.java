/*
 * Fetches the current user's profile and, on a stat 1 reply, saves it to Preferences and sets the
 * app-wide uid.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.utility.Preferences;

import de.greenrobot.event.EventBus;

public class UserInfoTask extends InnmallTask<User> {
    public UserInfoTask(Context context) {
        super(context);
    }

	@Override
	protected User onTaskLoading() throws Exception {
		User user = InmallProtocol.userInfo();
		if (user != null && user.getStat() == 1) {
			Preferences.saveUser(user);
			Constants.setUid(user.getUid());
		}
		// The update event is posted on every run, failures included, and its exception field is
		// left null here.
		UserInfoUpdateEvent event = new UserInfoUpdateEvent();
		EventBus.getDefault().post(event);
		return user;
	}

	public static class UserInfoUpdateEvent {
		public Exception exception;
	}
}
