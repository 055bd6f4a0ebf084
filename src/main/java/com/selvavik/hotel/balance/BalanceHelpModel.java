/*
 * A BaseModel subclass holding one text content field, set and read through its accessors.
 */
package com.selvavik.hotel.balance;

import com.selvavik.hotel.model.BaseModel;

/**
 * 账户帮助内容
 */

public class BalanceHelpModel extends BaseModel {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
