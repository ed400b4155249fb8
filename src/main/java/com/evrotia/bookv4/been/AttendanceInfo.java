/*
 * Plain holder; the day list can begin with invisible padding cells before the month's first day.
 */
package com.evrotia.bookv4.been;

import java.util.List;

/**
 * 一个月的签到信息：month 是今天的日期（yyyy-MM-dd），banner 是页头的一句话，attendanceCalendars 是本月每一天。
 */
public class AttendanceInfo {
	public String month;
	public String banner;
	public List<AttendanceCalendar> attendanceCalendars;
}
