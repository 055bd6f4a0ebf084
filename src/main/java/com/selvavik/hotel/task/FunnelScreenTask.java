/*
 * Loads filter form data for a location by sending its coordinates, its city and a combined city
 * and area code to the server; a null location returns null and makes no request.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.FunnelForm;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.utility.Util;

/**
 * @Title:FunnelScreenTask
 */

public class FunnelScreenTask extends InnmallTask<FunnelForm> {

	public FunnelScreenTask(Context c, InnLocation poi) {
		super(c, false);
		this.location = poi;
	}

	InnLocation location;

	@Override
	protected FunnelForm onTaskLoading() throws Exception {
		if (location == null) {
			return null;
		}
		String cityCity = null;
		// The combined code is built only if at least one part is present; a missing part is set
		// to an empty string on the location itself before joining with a comma, and with both
		// missing cityCity stays null.
		if (!TextUtils.isEmpty(location.getAdCode()) || !TextUtils.isEmpty(location.getCityCode())) {
			if (TextUtils.isEmpty(location.getCityCode())) {
				location.setCityCode("");
			}

			if (TextUtils.isEmpty(location.getAdCode())) {
				location.setAdCode("");
			}
			cityCity = Util.linkString(location.getCityCode(), ",", location.getAdCode());
		}
		return InmallProtocol.funnelUI(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), location.getCity(), cityCity);
	}

}
