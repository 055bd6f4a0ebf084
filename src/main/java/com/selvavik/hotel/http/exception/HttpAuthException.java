/*
 * A distinct HttpException type carrying a message and status code.
 */
package com.selvavik.hotel.http.exception;

public class HttpAuthException extends HttpException {

	public HttpAuthException(String s, int statusCode) {
		super(s, statusCode);
	}
}
