/*
 * Plain holder; both values are strings, and the time is left unparsed.
 */
package com.evrotia.bookv4.been;

/** One spending of the user (a reward, a bought VIP chapter): when and what. */
public class ConsumerRecords {
	public String add_time;
	public String info;
}
