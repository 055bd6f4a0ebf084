/*
 * Holds a list of preferential entries, each with title, logo, advance-day text, a param string
 * and a schedule of time, logo and url items, plus shadow, radius and separator values kept as
 * strings.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

public class PreferentialAreaModel extends BaseModel {
        public static class Schedule implements InnModel{
        public String time;
        public String logoURL;
        public String url;
    }
    public static class Preferentials implements  InnModel{
        public String title;
        public String logoURL;
        public String inAdvanceDay;
        public String param;
        public ArrayList<Schedule> schedule;
    }
    public ArrayList<Preferentials> preferentials;
    public String shadow;
    public String radius;
    public String separator;
}
