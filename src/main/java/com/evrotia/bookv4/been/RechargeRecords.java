/*
 * Plain holder; both values are strings, and the arrival time is left unparsed.
 */
package com.evrotia.bookv4.been;

/** One paid recharge: when it arrived and what it was. */
public class RechargeRecords {
	public String reach_time;
	public String info;
}
