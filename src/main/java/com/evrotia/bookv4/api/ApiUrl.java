/*
 * Holds the request parameter names and the full endpoint URLs as static strings that are not
 * final. Every value is computed once, when the class is initialised, from the system properties
 * set at that moment. Endpoint strings are plain concatenations of a base and a path, and nothing
 * here sends a request or checks that a value is well formed.
 */
package com.evrotia.bookv4.api;

/**
 * Request parameter names and the server's endpoints. Every endpoint is the server's base address
 * followed by the constant's own name; the base is a setting: the system property
 * "bookv4.server" (default http://127.0.0.1:8765/, this machine's replacement server).
 */
public class ApiUrl {

	/**
	 * Endpoints append their names with no separator, so the base must end in "/". Assigning base
	 * or setting the property after class initialisation leaves every endpoint below unchanged,
	 * because they were already concatenated.
	 */
	public static String base = System.getProperty("bookv4.server", "http://127.0.0.1:8765/");

	// Key of the request signatures and DES key of encrypted chapter text (8 bytes), both settings.
	public static String md5key = System.getProperty("bookv4.md5key", "bookv4md5");
	/**
	 * Both properties are read once, at class initialisation. Nothing here checks the key's
	 * length, so a value of the wrong size only fails where the key is used.
	 */
	public static String conkey = System.getProperty("bookv4.conkey", "bookv4ck");

	/**
	 * Each parameter-name constant holds its own field name, so the name sent is exactly this
	 * spelling, case included.
	 */
	public static String VersionCode = "VersionCode";
	public static String VersionName = "VersionName";
	public static String bookid = "bookid";
	public static String ggid = "ggid";
	public static String imei = "imei";
	public static String lid = "lid";
	public static String m_ver = "m_ver";
	public static String menuid = "menuid";
	public static String mid = "mid";
	public static String pass = "pass";
	public static String pid = "pid";
	public static String s_ver = "s_ver";
	// Paged lists read the same page and size names as every other paged call.
	public static String pagenow = "pn";
	/**
	 * Unlike the names above, the page fields send short values ("pn", "ps") rather than their
	 * field names, so searching for the sent name needs the short form.
	 */
	public static String pagesize = "ps";

	/**
	 * Each endpoint below is base plus the field's name copied verbatim, misspellings included.
	 * Editing the text changes the path that is requested.
	 */
	public static String getBookAudioList = base + "getBookAudioList";
	public static String getNoticeList = base + "getNoticeList";
	public static String getUnReadNotice = base + "getUnReadNotice";
	public static String getUserCard = base + "getUserCard";
	public static String sendPrivateMessage = base + "sendPrivateMessage";
	public static String signNotice = base + "signNotice";
	public static String updateNickName = base + "updateNickName";
	public static String updateUserImg = base + "updateUserImg";
	/**
	 * These three pay calls go to the book server's base, not to the pay property used just below.
	 */
	public static String url_360pay_order_status = base + "url_360pay_order_status";
	public static String url_360pay_qifuReq = base + "url_360pay_qifuReq";
	public static String url_360pay_recharge = base + "url_360pay_recharge";
	// The 360pay order service is a setting too: system property "bookv4.pay" (default: the base).
	public static String url_360pay_createOrder = System.getProperty("bookv4.pay", base) + "securePay/createOrder";
	public static String url_QQ_user_login = base + "url_QQ_user_login";
	public static String url_add_collection = base + "url_add_collection";
	public static String url_bind_phone = base + "url_bind_phone";
	public static String url_book_orderpay = base + "url_book_orderpay";
	public static String url_book_related = base + "url_book_related";
	public static String url_bookinfo_reward = base + "url_bookinfo_reward";
	public static String url_books_update_tips = base + "url_books_update_tips";
	public static String url_boutipue_adRecom = base + "url_boutipue_adRecom";
	public static String url_boutipue_female = base + "url_boutipue_female";
	public static String url_boutipue_head = base + "url_boutipue_head";
	public static String url_boutipue_limited = base + "url_boutipue_limited";
	public static String url_collect_bookrack = base + "url_collect_bookrack";
	public static String url_cooperation_list = base + "url_cooperation_list";
	public static String url_delete_collection = base + "url_delete_collection";
	public static String url_get_activity_gift = base + "url_get_activity_gift";
	public static String url_get_activity_list = base + "url_get_activity_list";
	public static String url_get_advice_list = base + "url_get_advice_list";
	public static String url_get_big_pic_size = base + "url_get_big_pic_size";
	public static String url_get_menu_down = base + "url_get_menu_down";
	public static String url_get_new_topic_list = base + "url_get_new_topic_list";
	public static String url_get_order_down_info = base + "url_get_order_down_info";
	public static String url_get_order_menu_info = base + "url_get_order_menu_info";
	public static String url_get_order_menu_pay = base + "url_get_order_menu_pay";
	public static String url_get_reward_fans = base + "url_get_reward_fans";
	public static String url_get_search = base + "url_get_search";
	public static String url_get_search_key_list = base + "url_get_search_key_list";
	public static String url_get_user_label_list = base + "url_get_user_label_list";
	public static String url_get_verification_vode = base + "url_get_verification_vode";
	public static String url_getmenucon = base + "url_getmenucon";
	public static String url_getmenulist = base + "url_getmenulist";
	public static String url_guess_label_style = base + "url_guess_label_style";
	public static String url_hot_key_search = base + "url_hot_key_search";
	public static String url_intro_recommend = base + "url_intro_recommend";
	public static String url_luanch_splush = base + "url_luanch_splush";
	public static String url_new_user_login = base + "url_new_user_login";
	public static String url_new_user_regist = base + "url_new_user_regist";
	public static String url_plugin_index = base + "url_plugin_index";
	public static String url_rank_list = base + "url_rank_list";
	public static String url_readrecord = base + "url_readrecord";
	public static String url_recommend = base + "url_recommend";
	public static String url_recomment_bookrack = base + "url_recomment_bookrack";
	public static String url_reward = base + "url_reward";
	public static String url_send_comment = base + "url_send_comment";
	public static String url_send_topic = base + "url_send_topic";
	public static String url_start_display = base + "url_start_display";
	public static String url_topic_get_belong_me = base + "url_topic_get_belong_me";
	public static String url_topic_get_guess = base + "url_topic_get_guess";
	public static String url_topic_get_head = base + "url_topic_get_head";
	public static String url_topic_get_history = base + "url_topic_get_history";
	public static String url_topic_get_hot = base + "url_topic_get_hot";
	public static String url_topic_get_topic_review = base + "url_topic_get_topic_review";
	public static String url_topic_send_topic_review = base + "url_topic_send_topic_review";
	public static String url_update_password = base + "url_update_password";
	public static String url_updateapp = base + "url_updateapp";
	public static String url_user_3_month_recharge = base + "url_user_3_month_recharge";
	public static String url_user_attend = base + "url_user_attend";
	public static String url_user_attend_doll = base + "url_user_attend_doll";
	public static String url_user_attendance_info = base + "url_user_attendance_info";
	public static String url_user_consumer_record = base + "url_user_consumer_record";
	public static String url_user_info = base + "url_user_info";
	public static String url_user_recharge_record = base + "url_user_recharge_record";
	public static String url_user_using_time = base + "url_user_using_time";
	public static String url_wap_sid = base + "url_wap_sid";
	public static String url_zan = base + "url_zan";
	// The user centre's other calls: deleting a notice, sending feedback, and the open id of the QQ
	// account signed in on this device (a stand-in service on the same server).
	public static String deleteNotice = base + "deleteNotice";
	/**
	 * Built from base like the rest, so they move with the base property.
	 */
	public static String url_user_feedback = base + "url_user_feedback";
	public static String url_qq_openid = base + "url_qq_openid";
}
