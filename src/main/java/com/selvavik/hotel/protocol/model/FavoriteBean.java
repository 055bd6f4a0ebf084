/*
 * Maps the favourites answer into groups, each a group title with its hotels, in the server's
 * order; result and hotels are null when absent.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.InnModel;

import java.util.ArrayList;

/**
 * 我的收藏: the whole answer ({"stat","msg","result":[{"group","hotels":[...]}]}) mapped by
 * fastjson; favourites are grouped by city.
 */
public class FavoriteBean extends BaseModel {

    public ArrayList<Result> result;

    public static class Result implements InnModel {
        public String group;
        public ArrayList<Hotels> hotels;

        public static class Hotels implements InnModel {
            public String hid;
            public String name;
            public String address;
            public String logo;
            /**
             * sv and score stay strings as sent, so no numeric parsing happens here.
             */
            public String sv;
            public String score;
        }
    }
}
