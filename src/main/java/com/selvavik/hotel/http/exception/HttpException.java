/*
 * Base HTTP failure exception that can carry a status code; the code stays -1 unless a constructor
 * taking one is used.
 */
package com.selvavik.hotel.http.exception;

public class HttpException extends Exception
{
	private int statusCode = -1;
	public HttpException(Exception e)
	{
		super(e);
	}
		
	public HttpException(String s)
	{
		super(s);
	}
	
	public HttpException(String s,int statusCode) {
		super(s);
		this.statusCode = statusCode;
	}
	public HttpException(String s, Exception e)
	{
		super(s, e);
	}
	
	public HttpException(String s, Exception e,int statusCode) {
		super(s, e);
		this.statusCode = statusCode;
	}
	/**
	 * Pairs the status code with a fixed server-error message.
	 */
	public HttpException(int statusCode)
	{
		this("服务器好像有问题，请重试～", statusCode);
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	/**
	 * Shows only the status code, so the message and cause are left out of this text.
	 */
	@Override
	public String toString() {
		return "HttpException{" +
				"statusCode=" + statusCode +
				'}';
	}
}
