/*
 * Response model holding one result: matched entries with a name and location, hotels with a name
 * and hid, and a list of image strings.
 */
package com.selvavik.hotel.model;

import java.io.Serializable;
import java.util.List;

/**
 * 客栈最多下划线 元对象
 */
public class AdwordsBizBean extends BaseModel{
	public Results result;

    public static class Results implements Serializable{
		public List<Bizs> results;
		public List<Hizs> hotels;
        public List<String> images;

        public static class Bizs implements Serializable{
			public String name;
			public String location;
		}

        public static class Hizs implements Serializable{
			public String name;
            // 客栈编号
			public String hid;
		}

	}
}
