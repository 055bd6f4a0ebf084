/*
 * Task that authenticates the device with the server and stores the returned token and uid in
 * Constants.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.protocol.InmallProtocol;

/**
 * 设备认证，最多尝试10次
 */
public class AuthDeviceTask extends InnmallTask<UserAuthResult> {

	public AuthDeviceTask(Context context) {
		super(context, false);
	}
	
	/**
	 * This variant keeps running after its activity is destroyed and shows no dialog.
	 */
	public AuthDeviceTask(Context context, String icon) {
		super(context, icon);
		setCareActivityDestroy(false);
		setShowDialog(false);
	}

	@Override
	protected UserAuthResult onTaskLoading() throws Exception {
		UserAuthResult authResult = null;
		for (int i = 0; i < 10; i++) {
			try {
				// Checked before each attempt, so a token set elsewhere in the meantime ends the
				// loop with null.
				if(!TextUtils.isEmpty(Constants.TOKEN)){
					return null;
				}
				authResult = InmallProtocol.authDevice();
				if (authResult != null && authResult.getStat() == 1 && !TextUtils.isEmpty(authResult.getToken())) {
					Constants.setToken(authResult.getToken());
					Constants.setUid(authResult.getUid());
					return authResult;
				}
				// A failed attempt waits 200 ms, but an exception skips the wait. After ten
				// failures the last result, possibly null, is returned.
				Thread.sleep(200);
			} catch (Exception e) {
			}
		}
		return authResult;
	}

}
