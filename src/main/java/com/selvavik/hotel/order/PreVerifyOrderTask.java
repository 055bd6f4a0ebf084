/*
 * Background task typed to yield an OrderPreVerifyInfo, built with a hotel id and a room id that
 * it keeps in fields.
 */
package com.selvavik.hotel.order;

import android.content.Context;

import com.selvavik.hotel.model.OrderPreVerifyInfo;
import com.selvavik.hotel.task.InnmallTask;

public class PreVerifyOrderTask extends InnmallTask<OrderPreVerifyInfo> {
	String hid ;
	String roomId;
	public PreVerifyOrderTask(Context context,String hid,String roomId) {
		super(context);
		this.hid = hid;
		this.roomId = roomId;
	}

	@Override
	protected OrderPreVerifyInfo onTaskLoading() throws Exception {
		return null;
	}
}
