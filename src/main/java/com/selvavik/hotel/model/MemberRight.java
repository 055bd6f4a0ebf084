/*
 * Holds membership level data: the user's current level code, level number and name as strings,
 * plus a list of goods. Each good carries its prices, sale flag, level codes and its own list of
 * rights. Every flag and price here is a string, so callers compare or parse text.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

public class MemberRight extends BaseModel {
	
	public String currentVipLevel;
	public String currentVipCode;
	public String currentVipName;
	public String canUpgrade;
	public String showIndex;
	public String title;
	public ArrayList<Good> goods;
	public static class Right implements InnModel{
		public String desc;
		public String gray;
		public String icon;
		public String name;
		public String subTitle;
		public String title;
	}
	public static class Good implements InnModel{
		public String logo;
		public String goodsId;
		public String isSale;
		public String price;
		public String salePrice;
		public String canUpgrade;
		public String vipCode;
		public String vipLevel;
		public String goodsName;
		public ArrayList<Right> rights;
		public String rightName;
		public ArrayList<String> rightShortDesc;
	}
}
