/*
 * Response model holding matched entries and hotels. Entries add mpd, total, flag and imagess, and
 * hotels add lat, lnt, imagess and score.
 */
package com.selvavik.hotel.model;

import java.io.Serializable;
import java.util.List;

/**
 * 客栈最多下划线 元对象
 */
public class AdwordsSizBean extends BaseModel{
	public Results result;

    public static class Results implements Serializable{
		public List<Bizs> results;
		public List<Hizs> hotels;


        public static  class Bizs implements Serializable{
			public String name;
			public String location;
			public String mpd;
			public String total;
			public String flag;
            public String imagess;
		}

        public static class Hizs implements  Serializable{
			public String name;

            /**
             * Hotel coordinates and score are text, not numbers, so callers must parse them.
             */
            public String lat;
            public String lnt;
           //客栈编号
			public String hid;
            public String imagess;
            public String score;
		}

	}
}
