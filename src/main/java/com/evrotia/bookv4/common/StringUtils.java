package com.evrotia.bookv4.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss"; an empty or unreadable text gives the epoch.
	 */
	public static Date toDate(String str) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
		} catch (ParseException | NullPointerException e) {
			return new Date(0);
		}
	}
}
