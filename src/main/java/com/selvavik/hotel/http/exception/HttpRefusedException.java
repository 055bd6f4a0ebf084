/*
 * A separate HttpException type carrying a message and status code, for callers to catch.
 */
package com.selvavik.hotel.http.exception;

public class HttpRefusedException extends HttpException {

	public HttpRefusedException(String s, int statusCode) {
		super(s, statusCode);
	}
}
