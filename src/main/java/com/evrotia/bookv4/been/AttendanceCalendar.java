/*
 * Plain holder; all fields but visiable are strings, so the weekday and flags compare as text.
 */
package com.evrotia.bookv4.been;

/**
 * 签到日历的一天：date 为 yyyy-MM-dd，weekday 为星期几（0 是星期日），is_sign "0" 未签，is_gift "1" 这天有礼物；
 * visiable 为 false 的是月初补位的空格。
 */
public class AttendanceCalendar {
	public String date;
	public String weekday;
	public String is_sign;
	public String is_gift;
	public boolean visiable;
}
