/*
 * Holds the list of pulled notice items behind a getter and setter; nothing here filters or orders
 * them.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.PullModel;

import java.util.ArrayList;

/**
 * 后台拉取的提醒: one item per subject ("balance", "coupon", "customservice", "sharecard",
 * "activity" ...) with its count.
 */
public class PullListResult extends BaseModel {

    /**
     * Null until setItems runs or the answer fills it.
     */
    private ArrayList<PullModel> items;

    public ArrayList<PullModel> getItems() {
        return items;
    }

    public void setItems(ArrayList<PullModel> items) {
        this.items = items;
    }
}
