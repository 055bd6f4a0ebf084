/*
 * Its own HttpException type built from a message and status code.
 */
package com.selvavik.hotel.http.exception;

public class HttpServerException extends HttpException {

	public HttpServerException(String s, int statusCode) {
		super(s, statusCode);
	}
}
