/*
 * Loads room type images for an order, narrowed by floor and feature, in one protocol call.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.RoomLayout;
import com.selvavik.hotel.protocol.InmallProtocol;

/**
 * @Title: GetRoomLayoutTask
 * @Description: 获取房型图片
 */
public class GetRoomLayoutTask extends InnmallTask<RoomLayout> {
	/**
	 * All three values go to getRoomLayout unchanged and in this order.
	 */
	String orderId, floor, feature;

	/**
	 * 获取房型列表
	 */
	public GetRoomLayoutTask(Context c, String orderId, String floor,
			String feature) {
		super(c);
		this.orderId = orderId;
		this.floor = floor;
		this.feature = feature;
	}

	@Override
	protected RoomLayout onTaskLoading() throws Exception {
		return InmallProtocol.getRoomLayout(orderId, floor, feature);
	}
}
