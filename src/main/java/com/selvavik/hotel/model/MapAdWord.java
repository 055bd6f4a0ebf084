/*
 * Holds a place search response: status, info code and count as strings, plus a list of points of
 * interest. Each point carries name, type, address and region text, a single location string, and
 * a nested Location with separate string lat and lng values.
 */
package com.selvavik.hotel.model;

import java.util.List;

/**
 * 查询搜索结果
 *
 */
public class MapAdWord extends BaseModel{

    public String status;
    public String info;
    public String infocode;
    public String count;
    public List<Data> pois;
    public static class Data implements InnModel {
            public String id;
            public String name;
            public String type;
            public String typecode;
            public String address;
            public String location;
            public String tel;
            public String pname;
            public String cityname;
            public String adname;
			/**
			 * A second position kept as separate lat and lng strings, alongside the single
			 * location string.
			 */
			public Location transferLocation;
            public String category;
			public static class Location implements InnModel{
				public String lat;
				public String lng;
            }
        }
}
