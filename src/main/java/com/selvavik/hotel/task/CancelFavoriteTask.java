/*
 * Removes a hotel from the user's favourites through the nested CancelTask, which keeps the hotel
 * id and sends it to cancelFavorite when the task loads.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.protocol.InmallProtocol;

/**
 * 取消收藏酒店
 */
public class CancelFavoriteTask {
    String hid;

    public CancelTask cancelFavoriteTask;

    public CancelTask getCancelTask() {
        return cancelFavoriteTask;
    }

    public static class CancelTask extends InnmallTask<BaseModel> {

        private String hid;

        /**
         * The message m goes to the base task; hid is kept for onTaskLoading.
         */
        public CancelTask(Context c, String m, String hid) {
            super(c, m);
            this.hid = hid;
        }

        @Override
        protected BaseModel onTaskLoading() throws Exception {
            return InmallProtocol.cancelFavorite(hid);
        }

    }
}
