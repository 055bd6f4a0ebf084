/*
 * Task that fetches the Alipay login sign content from InmallProtocol, passing a fixed waiting
 * text to the base task.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.AlipayLoginSignResult;
import com.selvavik.hotel.protocol.InmallProtocol;

public class AlipayLoginSignTask extends InnmallTask<AlipayLoginSignResult> {
	public AlipayLoginSignTask(Context context) {
		super(context,"请稍候");
	}

	@Override
	protected AlipayLoginSignResult onTaskLoading() throws Exception {
		return InmallProtocol.getAlipayLoginSignContent();
	}
}
