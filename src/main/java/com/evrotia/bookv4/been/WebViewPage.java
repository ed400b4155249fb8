package com.evrotia.bookv4.been;

public class WebViewPage {

	/**
	 * Page-type codes from 1 to 9. Keep them distinct, because one int selects the page.
	 */
	public static final int Introduction = 1; // 公告
	public static final int Question = 2; // 帮助
	public static final int ADVICE = 3;			//广告
	public static final int PAY = 4;			//充值
	public static final int QQLOGIN = 5;		//QQ登陆
	public static final int SINALOGIN = 6;		//新浪登陆
	public static final int INDEX_ADVICE = 7;				//书城广告
	public static final int TCL_PAY = 8;		//电信充值
	public static final int TOP_BANNER_RECOM = 9;		//书城顶部广告条推荐
}
