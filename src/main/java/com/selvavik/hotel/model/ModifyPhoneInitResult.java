/*
 * Carries the data for starting a phone number change: the old number and two tip strings. They
 * are private, behind plain getters and setters that store values unchanged.
 */
package com.selvavik.hotel.model;

public class ModifyPhoneInitResult extends BaseModel{
	
	/*
	oldPhone(string):原手机号
	tip_msg(string):提示信息
	tip_phone(string):手机号码
	*/
	private String oldPhone;
	private String tip_msg;
	private String tip_phone;

	public String getOldPhone() {
		return oldPhone;
	}

	public void setOldPhone(String oldPhone) {
		this.oldPhone = oldPhone;
	}

	public String getTip_msg() {
		return tip_msg;
	}

	public void setTip_msg(String tip_msg) {
		this.tip_msg = tip_msg;
	}

	public String getTip_phone() {
		return tip_phone;
	}

	public void setTip_phone(String tip_phone) {
		this.tip_phone = tip_phone;
	}
	
	
	

}
