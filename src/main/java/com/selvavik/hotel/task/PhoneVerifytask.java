/*
 * Checks a phone number and validation code with the server, showing the caller's message in a
 * cancelable wait dialog, and returns the VarifyPhone reply.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.VarifyPhone;

public class PhoneVerifytask extends InnmallTask<VarifyPhone>{
	String phone, validateCode;

	public PhoneVerifytask(Context context,String msg, String phone, String validateCode) {
		super(context,msg);
		this.phone = phone;
		this.validateCode = validateCode;
	}

	@Override
	protected VarifyPhone onTaskLoading() throws Exception {
		return InmallProtocol.phoneVerify(phone,validateCode);
	}
	

}
