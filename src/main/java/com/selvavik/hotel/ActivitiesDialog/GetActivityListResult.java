/*
 * Response model for the activity list: an optional popup count and the items shown as carousel
 * pages in FirstDialog. An item's type decides whether tapping it opens a web page or starts an
 * app download.
 */
package com.selvavik.hotel.ActivitiesDialog;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.InnModel;

import java.util.ArrayList;

public class GetActivityListResult  extends BaseModel {
	
	public static final String TYPE_WAP = "wap";
	public static final String TYPE_UPGRADE = "upgrade";
	
	/**
	 * Kept as text. FirstDialog.show parses it with Integer.valueOf only when it is not empty.
	 */
	public String popUpCount;
	/**
	 * FirstDialog shows nothing when this is null or empty. Each entry's id also keys its
	 * preloaded image.
	 */
	public ArrayList<ActivityListShow> item;
	
	
	public static class ActivityListShow implements InnModel {
		/** 活动标识 */
		public String id;
		/** 活动标题文字 */
		public String text;
		/** 活动描述文字 */
		public String desc;
		/** 透传链接 */
		public String url;
		/** 活动闪屏图片链接 */
		public String intro_img;
		/**跳转类型*/
		public String type;
		/**首页显示文案 */
		public String homePageText;
		/**更新版本号*/
		public String server_version;
		/**弹框类型*/
		public int dialogMode;			//0为默认类型的弹框  1位底部有一排按钮的弹框
	}
	
}
