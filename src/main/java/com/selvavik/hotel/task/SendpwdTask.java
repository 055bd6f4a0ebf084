/*
 * Asks the server, through InmallProtocol.sendPasswordMsg, to send a password message for phone
 * and act, and returns its BaseModel reply; dialogText goes only to the base task.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.protocol.InmallProtocol;

public class SendpwdTask extends InnmallTask<BaseModel> {

	String phone;
	String act;

	public SendpwdTask(Context context, String dialogText, String phone, String act) {
		super(context, dialogText);
		this.phone = phone;
		this.act = act;
	}

	@Override
	protected BaseModel onTaskLoading() throws Exception {
		return InmallProtocol.sendPasswordMsg(phone, act);
	}

}
