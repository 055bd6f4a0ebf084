/*
 * Updates the user's profile on the server in one of two ways. The six-field constructor sends
 * nick, mobile, card number, email, register code and id card. The nick-and-id-card constructor
 * sends a verification update instead.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.protocol.InmallProtocol;

public class UserInfoModifyTask extends InnmallTask<BaseModel> {

	private String user_nick, user_mobile, user_cardno, user_email, register_code, idcard;

	/**
	 * Leaves every field null and verify false, so the full update is sent with null values.
	 */
	public UserInfoModifyTask(Context context) {
		super(context);
	}

	private boolean verify;

	public UserInfoModifyTask(Context context, String user_nick, String user_mobile, String user_cardno,
	                          String user_email, String register_code, String idcard) {
		super(context, "正在修改中");
		this.user_nick = user_nick;
		this.user_mobile = user_mobile;
		this.user_cardno = user_cardno;
		this.user_email = user_email;
		this.register_code = register_code;
		this.idcard = idcard;
		verify = false;
	}

	public UserInfoModifyTask(Context context, String user_nick, String idcard) {
		super(context, "正在修改中");
		this.user_nick = user_nick;
		this.idcard = idcard;
		verify = true;
	}

	@Override
	protected BaseModel onTaskLoading() throws Exception {
		// Any exception is printed and swallowed, so the caller sees a null result instead of an
		// error.
		BaseModel baseModel = null;
		try {
			if (!verify)
				baseModel = InmallProtocol.upDateUserInfo(user_nick, user_mobile, user_cardno, user_email, register_code, idcard);
			else
				baseModel = InmallProtocol.upDateUserInfo(idcard, user_nick, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return baseModel;
	}
}
