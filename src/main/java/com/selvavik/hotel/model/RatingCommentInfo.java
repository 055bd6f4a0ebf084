/*
 * Holds the data for a hotel rating and comment page: the order being rated, the grade items with
 * their impression tags, the prompt texts, the word limits and the list of earlier comments with
 * any replies. It only carries fields; no method here reads or checks them.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;
import java.util.HashMap;

public class RatingCommentInfo extends BaseModel {
	/**
	 * minwords and maxwords are plain ints, so both stay 0 when a response leaves them out; the
	 * Description texts hold the prompts shown below or above these limits.
	 */
	public int minwords;//最小字符限制
	public int maxwords;//最大字符限制
	public OrderInfo orderinfo;
	public ArrayList<GradeItems> gradeitems;
	public Description desc;
	public ArrayList<Comment> comms;


	public static class Description implements InnModel{
		public String placeholder;
		public String maxwordsDesc;//超出最大字符数提示语
		public String nocomment;//无评价数据无评论提示语
		public String noscore;//无评价数据评分提示语
		public String wordless;//小于最小字数的提示语
	}

	public static class OrderInfo implements InnModel{
		public String checkin;
		public String checkout;
		public String hotelname;
		public String roomnum;
		public String address;
		public String roomtypename;
		public String bgurl;//背景图

	}

	public static class GradeItems implements InnModel{
		public String key;
		public String name;
		public String score;
		public ArrayList<CommonImpress> commonimpress;
		/**
		 * Groups CommonImpress lists under Integer keys, next to the flat commonimpress list of
		 * the same grade item.
		 */
		public HashMap<Integer,ArrayList<CommonImpress>> divideScoreMap;
		public static class CommonImpress implements InnModel{
			public String key;
			public String content;
			public int hashMapKey=0;
			public String colour;
			public String score;
			public String ragsId;
		}
	}

	public static class Comment implements InnModel{

		public String icon;//用户头像
		public String nickname;//用户名称
		public String aver_score;//平均分
		public String content;//评分内容
		public String creat_time;//评价时间
		public String check_time;//入住时间
		public ReComms recomms;//回复信息
		public int userflag;//评价文字背景颜色
	}

	public static class ReComms implements InnModel{
		public String reply_content;
		public String reply_time;
	}
}
