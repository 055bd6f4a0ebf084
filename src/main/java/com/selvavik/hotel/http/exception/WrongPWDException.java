/*
 * A checked exception that carries the server's stat code in a public short field alongside its
 * message.
 */
package com.selvavik.hotel.http.exception;

/**
 * The server answered stat 12, 13 or 14: the login (or the device) is no longer valid.
 */
public class WrongPWDException extends Exception {

	public short status;

	public WrongPWDException(short status, String msg) {
		super(msg);
		this.status = status;
	}
}
