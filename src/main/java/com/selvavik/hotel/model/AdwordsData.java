/*
 * Response model that nests items under result. Each item has a title, an icon, an id and
 * sub-items, and each sub-item is a titled point.
 */
package com.selvavik.hotel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdwordsData extends BaseModel{

    public Result result;

    public static class Result implements InnModel{
        public List<Item> items;
    }

    public static class Item implements InnModel{
        public String title;
        public String icon;
        public String id;
        public ArrayList<SubItem> items;
    }

    public static class SubItem implements Serializable{
        /**
         * The lat and lnt coordinates are kept as text and must be parsed before use.
         */
        public String lat;
        public String lnt;
        public String title;
    }
}
