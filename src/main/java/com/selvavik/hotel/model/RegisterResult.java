/*
 * Registration response carrying a card number and password, both at top level and again inside
 * the nested Result.
 */
package com.selvavik.hotel.model;

public class RegisterResult extends BaseModel{

	public String cardno;
	public String password;
    public Result result;
	public static class Result implements InnModel{
	    public String cardno;
		public String password;
	}
}
