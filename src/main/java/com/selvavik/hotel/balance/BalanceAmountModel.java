/*
 * Balance query result that adds the remaining account amount, kept as a string, to the base model
 * fields.
 */
package com.selvavik.hotel.balance;

import com.selvavik.hotel.model.BaseModel;

/**
 * 账户余额总金额查询方法返回值
 */

public class BalanceAmountModel extends BaseModel {
			
	private String amountLefts;     //账户余额
		
	public String getAmountLefts() {
		return amountLefts;
	}

	public void setAmountLefts(String amountLefts) {
		this.amountLefts = amountLefts;
	}

	
}
