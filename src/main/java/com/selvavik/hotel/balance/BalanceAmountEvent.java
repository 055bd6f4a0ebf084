/*
 * Event that holds a balance-amount result model in a public field.
 */
package com.selvavik.hotel.balance;

/**
 * 账户余额总金额的回调 
 */

public class BalanceAmountEvent {
	
	public BalanceAmountModel balanceAmountModel;
	
	public BalanceAmountEvent(BalanceAmountModel balanceAmountModel){
		this.balanceAmountModel = balanceAmountModel;
	}
	
}
