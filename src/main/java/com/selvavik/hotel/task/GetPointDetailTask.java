/*
 * Loads one page of a card's point detail records, passing channel, page index, page size and sort
 * direction to the server as strings.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.PointDetailModel;
import com.selvavik.hotel.protocol.InmallProtocol;

/**
 * @Title: GetPointDetailTask
 */
public class GetPointDetailTask extends InnmallTask<PointDetailModel> {

    /**
     * Values are stored unchanged, cardnos as cardno and sort as direction, and getUserPointDetail
     * receives them in this same order.
     */
    public GetPointDetailTask(Context c, String cardnos, String channel,
                              String pageIndex, String pageSize, String sort) {
        super(c);
        this.cardno = cardnos;
        this.channelId = channel;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.direction = sort;
    }

    String cardno;
    String channelId;
    String pageIndex;
    String pageSize;
    String direction;



    @Override
    protected PointDetailModel onTaskLoading() throws Exception {
        return InmallProtocol.getUserPointDetail(cardno, channelId, pageIndex,
                pageSize, direction);
    }
}
