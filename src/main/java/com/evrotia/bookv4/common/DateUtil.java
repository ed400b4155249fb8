package com.evrotia.bookv4.common;

import java.util.Date;

public class DateUtil {

	/** The time as epoch milliseconds in text, the form the shelf sorts its add times by. */
	public static String getTimes(Date date) {
		return Long.toString(date.getTime());
	}
}
