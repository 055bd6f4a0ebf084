/*
 * Event that wraps a help-content result, exposing the model as a public field.
 */
package com.selvavik.hotel.balance;

/**
 * 账户帮助页面的回调 
 */

public class BalanceHelpEvent {
	
	public BalanceHelpModel balanceHelpModel;
	
	public BalanceHelpEvent(BalanceHelpModel balanceHelpModel){
		this.balanceHelpModel = balanceHelpModel;
	}
	
}
