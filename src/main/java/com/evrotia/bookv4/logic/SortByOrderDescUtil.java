/*
 * Sorts BookInfo objects by descending order: for orders 3 and 5, compare returns 5-3=2, so the
 * book with 5 comes first.
 */
package com.evrotia.bookv4.logic;

import com.evrotia.bookv4.been.BookInfo;

import java.util.Comparator;

public class SortByOrderDescUtil implements Comparator<Object> {

	@Override
	public int compare(Object lhs, Object rhs) {
		BookInfo bi1 = (BookInfo) lhs;
		BookInfo bi2 = (BookInfo) rhs;
		return bi2.order-bi1.order;
	}
	

}
