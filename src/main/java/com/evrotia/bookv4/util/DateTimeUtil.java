/*
 * Converts epoch milliseconds and Dates to and from fixed-pattern strings, and gives local-time
 * period bounds and calendar lists for the current moment. Formatting and parsing use static
 * SimpleDateFormat objects built once with the default locale and time zone. Each bound method
 * builds a GregorianCalendar for now, zeroes the time fields and moves to the start of the day,
 * week or month. The To methods then add one unit, so each From and To pair bounds a half-open
 * range.
 */
package com.evrotia.bookv4.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimeUtil {
	private static final String FMT_MM_DD_HH_MM_SS = "MM月dd日 HH:mm:ss",
			FMT_YYYY_MM_DD_HH_MM = "yyyy年MM月dd日 HH:mm",
			FMT_YYYY_MM_DD_HH_MM_S = "yyyy-MM-dd HH:mm",
			FMT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss",
			FMT_YYYYMMDD = "yyyyMMdd", FMT_YYYY_MM_DD = "yyyy-MM-dd", FMT_MM = "MM",
			FMT_MMDD_HHMM = "MM月dd日 HH:mm",FMT_YY_MM_DD_HH_MM_SS="yyMMddHHmmss";
	
	private static final SimpleDateFormat YYYY_MM_DD_KK_MM_FMT = new SimpleDateFormat(FMT_YYYY_MM_DD_HH_MM), YYYY_MM_DD_KK_MM_SS_FMT = new SimpleDateFormat(
			FMT_YYYY_MM_DD_HH_MM_SS), MM_DD_KK_MM_SS_FMT = new SimpleDateFormat(
			FMT_MM_DD_HH_MM_SS), YYYY_MM_DD_KK_MM_S_FMT = new SimpleDateFormat(
			FMT_YYYY_MM_DD_HH_MM_S), YY_MM_DD_KK_MM_SS_FMT=new SimpleDateFormat(FMT_YY_MM_DD_HH_MM_SS),
			YYYYMMDD_FMT = new SimpleDateFormat(FMT_YYYYMMDD),
			YYYY_MM_DD_FMT = new SimpleDateFormat(FMT_YYYY_MM_DD),
			MM_FMT = new SimpleDateFormat(FMT_MM),
			MMDD_HHMM_FMT = new SimpleDateFormat(FMT_MMDD_HHMM);

	public static String formatToYMDKM(long timeInMillis) {
		return YYYY_MM_DD_KK_MM_FMT.format(new Date(timeInMillis));
	}

	public static String formatToYMDKM(Date date) {
		return YYYY_MM_DD_KK_MM_FMT.format(date);
	}
	/**
	 * Output is twelve digits with no separators: two-digit year, then month, day, hour, minute
	 * and second.
	 */
	public static String formatToYMDKMS(long timeInMillis) {
		return YY_MM_DD_KK_MM_SS_FMT.format(new Date(timeInMillis));
		
	}
	/**
	 * Full yyyy-MM-dd HH:mm:ss form, the one parseYYMDKMSToMillis reads back.
	 */
	public static String formatToYYMDKMS(long timeInMillis) {
		return YYYY_MM_DD_KK_MM_SS_FMT.format(new Date(timeInMillis));
	}
	public static String formatToMDKMS(long timeInMillis) {
		return MM_DD_KK_MM_SS_FMT.format(new Date(timeInMillis));
	}

	/**
	 * Input must use dashes; a parse error or null input is swallowed and null is returned.
	 */
	public static Date parseYYYYMMDD(String string) {
		Date d = null;
		try {
			d = YYYY_MM_DD_FMT.parse(string);
		} catch (Exception ex) {
		}
		return d;
	}
	/**
	 * Returns 0 for unparseable input, which cannot be told apart from the epoch itself.
	 */
	public static long parseYYMDKMSToMillis(String string) {
		long time = 0;
		try {
			time = YYYY_MM_DD_KK_MM_SS_FMT.parse(string).getTime();
		} catch (Exception ex) {
		}
		return time;
	}
	/**
	 * Reads only up to the minutes; parse(String) ignores trailing text, so an input ending in :ss
	 * still parses and the seconds are dropped.
	 */
	public static long parseCREATETIMEToMillis(String string) {
		long time = 0;
		try {
			time = YYYY_MM_DD_KK_MM_S_FMT.parse(string).getTime();
		} catch (Exception ex) {
		}
		return time;
	}
	public static String formatToYYYYMMDD(long timeInMillis) {
		return YYYYMMDD_FMT.format(new Date(timeInMillis));
	}

	public static String formatToYMD(long timeInMillis) {
		return YYYY_MM_DD_FMT.format(new Date(timeInMillis));
	}

	public static String formatToMM(long timeInMillis) {
		return MM_FMT.format(new Date(timeInMillis));
	}

	public static String formatToMMDDHHMM(long timeInMillis) {
		return MMDD_HHMM_FMT.format(new Date(timeInMillis));
	}

	/**
	 * 获取当前月份毫秒
	 */
	public static long FromMonth() {
		Calendar nowDate = new GregorianCalendar();
		nowDate.set(GregorianCalendar.HOUR_OF_DAY, 0);
		nowDate.set(GregorianCalendar.MINUTE, 0);
		nowDate.set(GregorianCalendar.SECOND, 0);
		nowDate.set(GregorianCalendar.MILLISECOND, 0);
		nowDate.set(GregorianCalendar.DAY_OF_MONTH, 1);
		return nowDate.getTimeInMillis();
	}

	public static long ToMonth() {
		Calendar nowDate = new GregorianCalendar();
		nowDate.set(GregorianCalendar.HOUR_OF_DAY, 0);
		nowDate.set(GregorianCalendar.MINUTE, 0);
		nowDate.set(GregorianCalendar.SECOND, 0);
		nowDate.set(GregorianCalendar.MILLISECOND, 0);
		nowDate.set(GregorianCalendar.DAY_OF_MONTH, 1);
		// Stepping from the 1st gives midnight on the 1st of next month, the exclusive end of this
		// month, including across a year end.
		nowDate.add(Calendar.MONTH, 1);
		return nowDate.getTimeInMillis();
	}

	/**
	 * Local midnight on this week's Monday; a Wednesday, for example, goes back two days.
	 */
	public static long FromWeek() {
		Calendar nowDate = new GregorianCalendar();
		nowDate.setFirstDayOfWeek(Calendar.MONDAY);
		nowDate.set(GregorianCalendar.HOUR_OF_DAY, 0);
		nowDate.set(GregorianCalendar.MINUTE, 0);
		nowDate.set(GregorianCalendar.SECOND, 0);
		nowDate.set(GregorianCalendar.MILLISECOND, 0);
		// With weeks starting on Monday in every locale, a Sunday gives the Monday before it.
		nowDate.set(GregorianCalendar.DAY_OF_WEEK, Calendar.MONDAY);
		return nowDate.getTimeInMillis();
	}

	public static long ToWeek() {
		Calendar nowDate = new GregorianCalendar();
		nowDate.setFirstDayOfWeek(Calendar.MONDAY);
		nowDate.set(GregorianCalendar.HOUR_OF_DAY, 0);
		nowDate.set(GregorianCalendar.MINUTE, 0);
		nowDate.set(GregorianCalendar.SECOND, 0);
		nowDate.set(GregorianCalendar.MILLISECOND, 0);
		nowDate.set(GregorianCalendar.DAY_OF_WEEK, Calendar.MONDAY);
		// Adding one WEEK_OF_MONTH moves seven days, to next Monday midnight, even when that falls
		// in the next month.
		nowDate.add(Calendar.WEEK_OF_MONTH, 1);
		return nowDate.getTimeInMillis();
	}

	public static long FromToday() {
		Calendar nowDate = new GregorianCalendar();
		nowDate.set(GregorianCalendar.HOUR_OF_DAY, 0);
		nowDate.set(GregorianCalendar.MINUTE, 0);
		nowDate.set(GregorianCalendar.SECOND, 0);
		nowDate.set(GregorianCalendar.MILLISECOND, 0);
		return nowDate.getTimeInMillis();
	}

	public static long ToToday() {
		Calendar nowDate = new GregorianCalendar();
		nowDate.set(GregorianCalendar.HOUR_OF_DAY, 0);
		nowDate.set(GregorianCalendar.MINUTE, 0);
		nowDate.set(GregorianCalendar.SECOND, 0);
		nowDate.set(GregorianCalendar.MILLISECOND, 0);
		// Adding a calendar day rather than 24 hours of milliseconds keeps the result at midnight
		// across a daylight-saving change.
		nowDate.add(Calendar.DATE, 1);
		return nowDate.getTimeInMillis();
	}

	/**
	 * 获取今年的日期
	 */
	public static ArrayList<Calendar> getDays() {

		ArrayList<Calendar> dates = new ArrayList<Calendar>();
		// The time fields are not reset, so every entry keeps the current time of day.
		Calendar calendar = new GregorianCalendar();
		int CurrentYear = calendar.get(GregorianCalendar.YEAR);
		calendar.set(GregorianCalendar.MONTH, 0);
		calendar.set(GregorianCalendar.DATE, 1);

		// Stops once the year rolls over, so the list starts on 1 January and holds 365 or 366
		// entries.
		while (calendar.get(GregorianCalendar.YEAR) <= CurrentYear) {
			// Cloned because add mutates calendar; without the copy every entry would be the same
			// object.
			dates.add((Calendar) calendar.clone());
			calendar.add(Calendar.DATE, 1);
		}

		return dates;
	}

	/**
	 * 获取今年的周
	 */
	public static ArrayList<Calendar> getWeeks() {

		ArrayList<Calendar> dates = new ArrayList<Calendar>();
		Calendar calendar = new GregorianCalendar();
		int CurrentYear = calendar.get(GregorianCalendar.YEAR);
		calendar.set(GregorianCalendar.MONTH, 0);
		// Each step adds seven days, so the entries share one weekday; an entry falling in the
		// previous year would still pass the <= test.
		calendar.set(GregorianCalendar.WEEK_OF_YEAR, 1);

		while (calendar.get(GregorianCalendar.YEAR) <= CurrentYear) {
			dates.add((Calendar) calendar.clone());
			calendar.add(Calendar.WEEK_OF_YEAR, 1);
		}

		return dates;
	}

	/**
	 * 获取今年的月
	 */
	public static ArrayList<Calendar> getMonths() {

		ArrayList<Calendar> dates = new ArrayList<Calendar>();
		Calendar calendar = new GregorianCalendar();
		int CurrentYear = calendar.get(GregorianCalendar.YEAR);
		calendar.set(GregorianCalendar.MONTH, 0);
		// The day is set to 1 before stepping, because adding a month to the 31st clamps to a
		// shorter month's last day and later steps would keep that day; this yields twelve
		// entries.
		calendar.set(GregorianCalendar.DATE, 1);

		while (calendar.get(GregorianCalendar.YEAR) <= CurrentYear) {
			dates.add((Calendar) calendar.clone());
			calendar.add(Calendar.MONTH, 1);
		}

		return dates;
	}
}
