/*
 * Background task that sends an operation type for the given message ids through
 * InmallProtocol.consumerUpdateMsg; the adapter uses optype 1 when deleting a sent message.
 */
package com.selvavik.hotel.view.consumerservice;

import android.content.Context;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

public class UpdateMessageTask extends InnmallTask<BaseModel> {
	String msgids;
	int optype;

	public UpdateMessageTask(Context context, String msgids, int optype) {
		super(context);
		this.msgids = msgids;
		this.optype = optype;
	}

	@Override
	protected BaseModel onTaskLoading() throws Exception {
		return InmallProtocol.consumerUpdateMsg(msgids, optype);
	}
}
