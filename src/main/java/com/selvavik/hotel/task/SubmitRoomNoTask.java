/*
 * Sends the chosen room numbers for one order to the server as a JSON array and returns the
 * RoomLayout the server answers with.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.selvavik.hotel.model.RoomLayout;
import com.selvavik.hotel.protocol.InmallProtocol;

public class SubmitRoomNoTask extends InnmallTask<RoomLayout> {

	String orderId;
	JSONArray roomNos;

	public SubmitRoomNoTask(Context context, String orderId, JSONArray roomNos) {
		super(context);
		this.orderId = orderId;
		this.roomNos = roomNos;
	}

	@Override
	protected RoomLayout onTaskLoading() throws Exception {
		return InmallProtocol.submitRoomNos(orderId, roomNos);
	}

}
