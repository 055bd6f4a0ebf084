/*
 * Carries the image URL for the splash-screen advertisement as a single public field.
 */
package com.selvavik.hotel.model;

/**
 * 欢迎界面广告图片
 */
public class GetSplashImageModel extends BaseModel {

	public String imgUrl;

}
