/*
 * Requests one page of hotel comments for a hotel id, starting after a given comment id, with a
 * configurable page size.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.model.HotelComment;
import com.selvavik.hotel.protocol.InmallProtocol;

public class HotelCommentTask extends InnmallTask<HotelComment> {

    /**
     * Page size is kept as a string because it is passed straight into the request, and the
     * three-argument constructor uses this default.
     */
    public static final String PAGESIZE_DEFAULT = "10";

    String sinceId;
    String pageSize;
    String hid;

    public HotelCommentTask(Context context, String id, String hid) {
        this(context, id, hid, PAGESIZE_DEFAULT);
    }

    public HotelCommentTask(Context context, String id, String hid, String pageSize) {
        super(context, false);
        // An id of "0" is sent as an empty since id, so "0" becomes "" while "57" stays "57".
        this.sinceId = TextUtils.equals("0", id) ? "" : id;
        this.hid = hid;
        this.pageSize = pageSize;
    }

    @Override
    protected HotelComment onTaskLoading() throws Exception {
        return InmallProtocol.hotelComment(sinceId, pageSize, hid);
    }
}
