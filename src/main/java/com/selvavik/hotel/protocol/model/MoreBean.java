/*
 * Holds the parsed answer of the more page: result wraps a list of blocks, each block a list of
 * rows, and each row carries what it opens or shares. Every field is public and filled by name, so
 * renaming one changes the JSON key it reads. The weixin share has its own object, while sms and
 * weibo are plain strings.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.InnModel;

import java.util.ArrayList;

/**
 * 更多页面: the whole answer ({"stat","msg","result":{"items":[[...],[...]]}}) mapped by
 * fastjson; each inner list is one block of rows.
 */
public class MoreBean extends BaseModel {

    /**
     * Null when the answer has no result object.
     */
    public MoreResult result;

    public static class MoreResult implements InnModel {
        public ArrayList<ArrayList<MoreItems>> items;

        /**
         * One row: type "share" shares the weixin, sms and weibo texts, "link" opens param in the
         * web view; "review" and "feedback" open those screens.
         */
        public static class MoreItems implements InnModel {
            public String name;
            public String type;
            public String param;
            public String sms;
            public String weibo;
            public Weixin weixin;
        }

        public static class Weixin implements InnModel {
            public String title;
            public String data;
            public String url;
        }
    }
}
