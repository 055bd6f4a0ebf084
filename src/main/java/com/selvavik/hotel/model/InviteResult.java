/*
 * Plain data holder for an invite response: a list of invite cards with public string fields, and
 * a Descriptions wrapper holding a list of text lines.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

public class InviteResult extends BaseModel {
    public ArrayList<InviteCards> cards;
    public Descriptions descriptions;

    public static class InviteCards implements InnModel {
        public String cardUrl;
        public String typeUrl;
        public String stampUrl;
        public String cardno;
        public String typedes;
        public String type;
        public String num;
        public String totalnum;
        public String remarks;
        public String remarksColor;
        public String invite_code;
        public String accept_begin;
        public String accept_end;
        /**
         * canInvite, num and totalnum are strings, so any check or count on them has to be parsed
         * by the caller.
         */
        public String canInvite;
    }

    public static class Descriptions implements InnModel {
        public ArrayList<String> descs;
    }
}
