/*
 * An HttpException subclass that keeps a message and the exception behind it.
 */
package com.selvavik.hotel.http.exception;

/**
 * The response body could not be read.
 */
public class ResponseException extends HttpException {

	public ResponseException(String s, Exception e) {
		super(s, e);
	}
}
