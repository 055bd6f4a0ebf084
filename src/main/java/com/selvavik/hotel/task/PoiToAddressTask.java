/*
 * Runs without a dialog. The background step resolves the coordinates, copies the source
 * location's type onto the result and posts it, so subscribers get the address through the event
 * while the task result is always null.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationUtils;

import de.greenrobot.event.EventBus;

//将定位得到的坐标转换成地址信息，并通过 EventBus 发出
public class PoiToAddressTask extends InnmallTask<Void>{
    
    InnLocation location;
    public PoiToAddressTask(Context context,InnLocation location) {
        super(context,false);
        this.location = location;
    }

    @Override
    protected Void onTaskLoading() throws Exception {
        InnLocation result = LocationUtils.poi2Address(location.getLatitude(), location.getLongitude());
        PoiToAddressEvent event = new PoiToAddressEvent();
        result.setType(location.getType());
        event.location = result;
        EventBus.getDefault().post(event);
        return null;
    }
    
    public static class PoiToAddressEvent {
        public InnLocation location;
    }

}
