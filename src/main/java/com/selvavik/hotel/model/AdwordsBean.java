/*
 * Response model for a keyword query. It holds result groups, each with a title, a normal and a
 * clicked icon, and entries carrying a name, desp, location, tags and items.
 */
package com.selvavik.hotel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 关键词查询----最多下划线返回值封装
 * @ClassName AdwordsBean
 */
public class AdwordsBean extends BaseModel{

	public static String initsearch = "initsearch";

	public List<ADResult> result;

    /**
     * One titled group, together with the entries listed under it.
     */
    public static class ADResult implements InnModel{
		public String title;
		public String normalicon;
		public String clickicon;
		public ArrayList<Results> results;

        public static class Results implements Serializable{
			public String name;
			public String desp;
			public String location;
			public ArrayList<String> tags;
			public ArrayList<String> items;
		}
	}
}
