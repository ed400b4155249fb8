/*
 * Holds one pop-up menu entry: its label text and whether it is selected.
 */
package com.evrotia.bookv4.been;

/**
 * 书架左上角POP
 */
public class BookSelfPopData {
	public String text;			
	public boolean isSelect;
}
