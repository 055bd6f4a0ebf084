/*
 * Fetches the home page notice for a given location by passing its latitude and longitude to the
 * protocol call during the task's load step.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.MainNotice;
import com.selvavik.hotel.protocol.InmallProtocol;

public class HomePageTask extends InnmallTask<MainNotice> {

    InnLocation loc;

    public HomePageTask(Context context, InnLocation loc) {
        super(context);
        this.loc = loc;
    }

    @Override
    protected MainNotice onTaskLoading() throws Exception {
        // A null location still sends the request, with 0 for both latitude and longitude.
        double lat = loc != null ? loc.getLatitude() : 0;
        double lng = loc != null ? loc.getLongitude() : 0;
        return InmallProtocol.homePage(lat, lng);
    }
}
