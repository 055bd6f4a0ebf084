/*
 * Background task that uploads or resends one message through InmallProtocol.consumerUploadMsg. It
 * passes an empty third argument, and either the text or the image path, whichever the caller
 * filled, and returns the server's message model.
 */
package com.selvavik.hotel.view.consumerservice;

import android.content.Context;

import com.selvavik.hotel.model.ConsumerServiceMsgModel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

public class UploadMessageTask extends InnmallTask<ConsumerServiceMsgModel> {
	String msgid;
	String serverType;
	String text;
	String path;

	public UploadMessageTask(Context context, String msgid, String serverType, String text, String image) {
		super(context);
		this.msgid = msgid;
		this.serverType = serverType;
		this.text = text;
		this.path = image;
	}

	@Override
	protected ConsumerServiceMsgModel onTaskLoading() throws Exception {
		return InmallProtocol.consumerUploadMsg(msgid, serverType, "", text, path);
	}
}
