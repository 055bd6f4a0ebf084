/*
 * Holds a points history grouped by year: each PointDate names a year and lists PointItem entries
 * with charge, point, credit, consume date and hotel text, next to an integer total.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

public class PointDetailModel extends BaseModel {
    public ArrayList<PointDate> date;
    public int totalPoint;

    public static class PointItem implements InnModel {
        public String charge;
        public String point;
        public String credit;
        public String consume_date;
        public String consume_hotel;
    }

    public static class PointDate implements InnModel {
        public String pointYear;
        public ArrayList<PointItem> pointItems;
    }
}
