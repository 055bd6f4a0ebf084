/*
 * Turns a latitude and longitude into an InnLocation by calling LocationUtils.poi2Address in the
 * background step of InnmallTask.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationUtils;

/**
 * 由坐标解析出所在城市，结果作为任务结果返回（InnLocation，含城市名）
 */
public class Poi2CityTask extends InnmallTask<InnLocation> {

    /**
     * Set by the constructor and read on the worker thread.
     */
    double lat;
    double lng;

    public Poi2CityTask(Context context, double lat, double lng) {
        super(context);
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    protected InnLocation onTaskLoading() throws Exception {
        return LocationUtils.poi2Address(lat, lng);
    }
}
