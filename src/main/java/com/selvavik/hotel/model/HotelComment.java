/*
 * Plain data holder for a hotel's comments, with public fields and no logic. It carries a list of
 * key/value tag entries and a list of comments, each of which may include one reply in recomms.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

public class HotelComment extends BaseModel {

    public String bgurl;
    public String good;
    public String midd;
    public String diff;
    public String sinceId;

    public ArrayList<HotelCommentTags> tags;
    public ArrayList<Comms> comms;

    public static class HotelCommentTags implements InnModel{
        public String id;
        public String key;
        public String value;
    }

    public static class Comms implements InnModel{
        public String nickname;
        public String icon;
        public String content;
        public String aver_score;
        public String check_time;
        public String creat_time;
        public ReComms recomms;
        /**
         * userflag is an int while the other comment values are strings; this class gives it no
         * meaning.
         */
        public int userflag;
    }

    public static class ReComms implements InnModel{
        public String reply_content;
        public String reply_time;
    }
}
