/*
 * Task that adds a hotel to favourites by sending its hid through InmallProtocol.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.protocol.InmallProtocol;

public class AddFavHotelTask extends InnmallTask<BaseModel> {

	Hotel hotel;
	
	public AddFavHotelTask(Context context, String icon, Hotel hotel) {
		super(context, icon);
		this.hotel = hotel;
	}

	@Override
	protected BaseModel onTaskLoading() throws Exception {
		// The hotel given to the constructor must not be null.
		return InmallProtocol.addFav(hotel.getHid());
	}

}
