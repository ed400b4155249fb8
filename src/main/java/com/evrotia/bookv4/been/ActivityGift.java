/*
 * Plain holder in which every field, the flags included, is a string, so flags compare as text.
 */
package com.evrotia.bookv4.been;

/**
 * A gift of an event or of the sign-in: is_start "0" means not started, conditions "0" not qualified.
 */
public class ActivityGift {
	public String id;
	public String title;
	public String info;
	public String receive_time;
	public String is_start;
	public String conditions;
}
