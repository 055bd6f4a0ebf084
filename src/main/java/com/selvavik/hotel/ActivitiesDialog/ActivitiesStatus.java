/*
 * Data model for the activity status reply: an int alert flag, button text, an id string and an
 * alert message, each with a plain getter and setter.
 */
package com.selvavik.hotel.ActivitiesDialog;

import com.selvavik.hotel.model.BaseModel;

public class ActivitiesStatus extends BaseModel{
	
	/**
	 * Kept as an int rather than a boolean; which values mean what is not decided in this class.
	 */
	private int isAlertMsg;
	private String btnText;
	private String weixinId;
	private String alertMsg;	

	public int getIsAlertMsg() {
		return isAlertMsg;
	}
	public void setIsAlertMsg(int isAlertMsg) {
		this.isAlertMsg = isAlertMsg;
	}
	public String getWeixinId() {
		return weixinId;
	}
	public void setWeixinId(String weixinId) {
		this.weixinId = weixinId;
	}
	public String getBtnText() {
		return btnText;
	}
	public void setBtnText(String btnText) {
		this.btnText = btnText;
	}
	public String getAlertMsg() {
		return alertMsg;
	}
	public void setAlertMsg(String alertMsg) {
		this.alertMsg = alertMsg;
	}
	
}
