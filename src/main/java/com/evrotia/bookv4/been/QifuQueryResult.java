/*
 * Plain holder; only pay_status is a number, while the amount and the pay time stay strings.
 */
package com.evrotia.bookv4.been;

/**
 * The state of a recharge order (url_360pay_order_status): pay_status 1 when 360pay has reported it
 * paid, else 0; pay_time is then the time it was paid.
 */
public class QifuQueryResult {
	public String mer_trade_code;
	public String rec_amount;
	public int pay_status;
	public String pay_time;
}
