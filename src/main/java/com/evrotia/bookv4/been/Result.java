/*
 * Plain holder; ErrorMsg starts as "" instead of null, so code that never sets it still reads an
 * empty message.
 */
package com.evrotia.bookv4.been;

/**
 * A server reply: whether it succeeded, its content (JSON text or plain text) and its error message.
 */
public class Result {
	public boolean Success;
	public String Content;
	public String ErrorMsg = "";
}
