/*
 * Background task that asks InmallProtocol.consumerNewMsgs for the customer-service messages after
 * the given timeline string and returns them as a ConsumerServiceMsgList.
 */
package com.selvavik.hotel.view.consumerservice;

import android.content.Context;

import com.selvavik.hotel.model.ConsumerServiceMsgList;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

public class GetNewMessageTask extends InnmallTask<ConsumerServiceMsgList> {
	String timeline;

	public GetNewMessageTask(Context context, String timeline) {
		super(context);
		this.timeline = timeline;
	}

	@Override
	protected ConsumerServiceMsgList onTaskLoading() throws Exception {
		return InmallProtocol.consumerNewMsgs(timeline);
	}
}
