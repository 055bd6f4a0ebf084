/*
 * Loads and updates the star-hotel crop lists for a brand type, keeping a local copy in
 * StarHotelDBUtils and announcing each list through a CropListEvent on the default EventBus. The
 * load task posts the stored list first and then the server list, so subscribers may receive two
 * events per run. The update task posts the server reply and then stores the local list.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.data.StarHotelDBUtils;
import com.selvavik.hotel.event.CropListEvent;
import com.selvavik.hotel.model.StarHotelCropList;
import com.selvavik.hotel.protocol.InmallProtocol;

import de.greenrobot.event.EventBus;

public class StarHotel {

    private static void postCropList(StarHotelCropList croplist) {
        // A null list posts no event.
        if (croplist == null) {
            return;
        }
        CropListEvent event = new CropListEvent();
        event.croplist = croplist;
        EventBus.getDefault().post(event);
    }

    public static class CropLitTask extends InnmallTask<StarHotelCropList> {
        String brandType;

        public CropLitTask(Context context, String brandType) {
            super(context, false);
            this.brandType = brandType;
        }

        @Override
        protected StarHotelCropList onTaskLoading() throws Exception {
            // 首先读取数据库
            postCropList(StarHotelDBUtils.getCropList(brandType));
            StarHotelCropList cropList = InmallProtocol.starHotelCropList(brandType);
            if (cropList != null && cropList.getStat() == 1) {
                // Only a stat 1 reply replaces the stored lists, bound and bindable under the same
                // brandType; on failure the earlier database post stays the latest event.
                StarHotelDBUtils.insrtBind(brandType, cropList.binding);
                StarHotelDBUtils.insrtUnBind(brandType, cropList.canbinding);
                postCropList(cropList);
            }
            return cropList;
        }
    }

    public static class CropLitUpdateTask extends InnmallTask<StarHotelCropList> {
        StarHotelCropList croplist;
        String brandType;

        public CropLitUpdateTask(Context context, String brandType, StarHotelCropList croplist) {
            super(context);
            this.brandType = brandType;
            this.croplist = croplist;
        }

        @Override
        protected StarHotelCropList onTaskLoading() throws Exception {
            // croplist must be non-null; its bindings are sent as the JSON array built by
            // createBindJarray.
            StarHotelCropList cropList = InmallProtocol.starHotelCropUpdate(brandType, croplist.createBindJarray());
            if (cropList != null && cropList.getStat() == 1) {
                // Here the event is posted before the database writes. The stored data is the
                // local croplist, keyed by its brand_type, with the bound and bindable lists
                // stored separately.
                postCropList(cropList);
                StarHotelDBUtils.insrtBind(croplist.brand_type, croplist.binding);
                StarHotelDBUtils.insrtUnBind(croplist.brand_type, croplist.canbinding);
            }
            return cropList;
        }
    }

}
