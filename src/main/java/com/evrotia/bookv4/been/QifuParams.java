/*
 * Plain holder in which every order field, the amount included, is a string that is never parsed
 * here. Changing one would no longer match the server's signature.
 */
package com.evrotia.bookv4.been;

/**
 * A recharge order signed by the book server (url_360pay_qifuReq), handed to 360pay as it is;
 * sec_key checks the signature of 360pay's answer.
 */
public class QifuParams {
	public String mer_code;
	public String mer_trade_code;
	public String rec_amount;
	public String product_name;
	public String notify_url;
	public String sign_type;
	public String sign;
	public String ret_params;
	public String sec_key;
}
