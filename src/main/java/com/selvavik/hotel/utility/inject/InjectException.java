/*
 * Unchecked exception raised when a marked field cannot be filled with its view, carrying either a
 * message or the cause.
 */
package com.selvavik.hotel.utility.inject;

/**
 * A marked field could not be filled with its view.
 */
public class InjectException extends RuntimeException {

	public InjectException(String message) {
		super(message);
	}

	public InjectException(Throwable cause) {
		super(cause);
	}
}
