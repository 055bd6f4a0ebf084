/*
 * Reverse-geocodes a location's coordinates into an address and posts the resulting InnLocation on
 * the default EventBus, so subscribers get it from there; the task itself returns null and ignores
 * any exception.
 */
package com.selvavik.hotel.task;

import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationUtils;

import de.greenrobot.event.EventBus;

/**
 * 地理解析
 */
public class GeoTask extends BaseTask<InnLocation> {

    public GeoTask(InnLocation loc) {
        this.loc = loc;
    }

    InnLocation loc;

    @Override
    protected InnLocation doInBackground() {
        InnLocation result = null;
        try {
            result = LocationUtils.poi2Address(loc.getLatitude(), loc.getLongitude());
            EventBus.getDefault().post(result);
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(InnLocation result) {

    }

}
