/*
 * Plain holder; selected is an int flag tested against 1, not a boolean.
 */
package com.evrotia.bookv4.been;

/**
 * 用户标签（小类）：selected 为 1 表示已选
 */
public class UserLabel {
	public String StypeId;
	public String StypeName;
	public int selected;
}
