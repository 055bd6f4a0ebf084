/*
 * Task that, when run, fetches the themes for the hotel type given at construction through
 * InmallProtocol.getThemes and returns them as a ThemeResult.
 */
package com.selvavik.hotel.theme;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

public class GetThemeTask extends InnmallTask<ThemeResult>{
	String hotelType;
	public GetThemeTask(Context context,String hotelType ) {
		super(context, false);
		this.hotelType=hotelType;
	}
	@Override
	protected ThemeResult onTaskLoading() throws Exception {
		return InmallProtocol.getThemes(hotelType);
	}

}
