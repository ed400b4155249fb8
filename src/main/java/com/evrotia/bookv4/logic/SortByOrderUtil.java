package com.evrotia.bookv4.logic;

import com.evrotia.bookv4.been.BookInfo;

import java.util.Comparator;

/**
 * Ascending by order, the counterpart of SortByOrderDescUtil.
 */
public class SortByOrderUtil implements Comparator<Object> {

	@Override
	public int compare(Object lhs, Object rhs) {
		return ((BookInfo) lhs).order - ((BookInfo) rhs).order;
	}
}
