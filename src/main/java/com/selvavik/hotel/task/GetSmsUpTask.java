/*
 * Requests upstream SMS details for one mobile number from the server and returns them as
 * UpSmsResult.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.UpSmsResult;
import com.selvavik.hotel.protocol.InmallProtocol;

/**
 * @Title: GetSmsUpTask
 * @Description: 上行短信
 */
public class GetSmsUpTask extends InnmallTask<UpSmsResult> {

	String mobile;

	public GetSmsUpTask(Context context, String mobile) {
		super(context);
		this.mobile = mobile;
	}

	@Override
	protected UpSmsResult onTaskLoading() throws Exception {
		return InmallProtocol.upSms(mobile);
	}

}
