/*
 * Checked exception that carries the underlying I/O cause; ApiClient sets the request URL as its
 * message.
 */
package com.evrotia.bookv4.common;

/**
 * A request to the server that could not be made or read.
 */
public class AppException extends Exception {

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}
}
