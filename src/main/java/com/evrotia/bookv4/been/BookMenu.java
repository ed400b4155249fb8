/*
 * Plain holder; isCache starts false in a new object and stays false until client code sets it.
 */
package com.evrotia.bookv4.been;

/**
 * A chapter of a book's chapter list.
 */
public class BookMenu {
	public int MenuId;
	public String MenuName;
	public boolean IsVip;
	/** A VIP chapter the user has bought. */
	public boolean HasOrder;
	/** Client side: the chapter's text is on the SD card. */
	public boolean isCache;
}
