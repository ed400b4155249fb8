/*
 * Runs one book-purchase request off the main thread and passes the outcome to a Handler.
 * doInBackground reads a command from its first argument, stores the message code in the what
 * field and calls one of three request methods; onPostExecute then posts the returned object under
 * that code. Menu-info and download-info requests return a Gson-parsed list of BooOrderInfo, or
 * null when the response is missing or cannot be parsed. A pay request returns the raw Result and,
 * on success, refreshes the book's menus through BookMenuNewUtil on the same background thread.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BooOrderInfo;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Async task whose first argument picks the request; the result is posted to the handler with what
 * set to 1003 (vipinfo, down_info) or 1004 (order).
 */
public class BooVipOrderUtil extends
		CommonAsyncTask<String, Void, Object> {
	private final String PARSE_JSON = "parse_json";
	private Handler handler;
	/**
	 * One Gson instance serves both list parsers below.
	 */
	private Gson gson = new GsonBuilder().create();
	private Context context;
	
	/**
	 * The what of a vipinfo or down_info result; an order result comes under 1004.
	 */
	public static final int BOOKVIPORDER_INFO_SUCCESS = 1003;
	/** This task's what, set by its request. */
	private int what = BOOKVIPORDER_INFO_SUCCESS;

	public BooVipOrderUtil(Context context, Handler handler,
			BookInfo book) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected void onPostExecute(Object infos) {
		super.onPostExecute(infos);
		// what was written in doInBackground before this runs; an unknown command leaves it at
		// 1003 and sends a null object.
		handler.obtainMessage(what, infos)
				.sendToTarget();
	}
	@Override
	protected Object doInBackground(String... bookid) {
		Object obj = null;
		//bookid[1]:ggid  bookid[2]:bookid  bookid[3]:menuid  bookid[4]:isDown
		if(bookid[0].equals("vipinfo")){
			what = 1003;
			obj = getVipInfo(bookid[1], bookid[2],bookid[3], bookid[4]);
		}else if(bookid[0].equals("order")){
			what = 1004;
			obj = getOrder(bookid[1], bookid[2],bookid[3], bookid[4], bookid[5]);
			// A cancel that arrives during the pay request turns the result into null, so the
			// handler still gets message 1004 but with no Result.
			if(isCancelled()){
				obj = null;
			}
		}else if(bookid[0].equals("down_info")){
			what = 1003;
			obj = getDownOrderInfo(bookid[1], bookid[2],bookid[3], bookid[4]);
		}
		return obj;
	}
	
	public List<BooOrderInfo> getVipInfo(String ggid,String bookId,String menuId, String isDown){
		List<BooOrderInfo> orderInfo = null ;
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("ggid", ggid);
		params.put("book_id", bookId);
		params.put("menu_id", menuId);
		params.put("isDown", isDown);
		
		Result ret = ApiUtil.getResult(
				ApiUrl.url_get_order_menu_info, params, false,
				null);
		if(ret != null){
			Log.i("order", ret.Content);
			try {
				// The response content is expected to be a JSON array of order entries; a parse
				// failure is only logged and the method returns null.
				Type findType = new TypeToken<List<BooOrderInfo>>() {
				}.getType();
				orderInfo = gson.fromJson(ret.Content, findType);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(PARSE_JSON, "获取信息 -->" + e.toString());
			}
		}
		return orderInfo;
	}
	public List<BooOrderInfo> getDownOrderInfo(String ggid,String bookId,String menuId, String isDown){
		List<BooOrderInfo> orderInfo = null ;
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("ggid", ggid);
		params.put("book_id", bookId);
		params.put("menu_id", menuId);
		params.put("isDown", isDown);
		
		// Same request shape as getVipInfo, sent to the download-info endpoint instead.
		Result ret = ApiUtil.getResult(
				ApiUrl.url_get_order_down_info, params, false,
				null);
		if(ret != null){
			Log.i("down", ret.Content);
			try {
				Type findType = new TypeToken<List<BooOrderInfo>>() {
				}.getType();
				orderInfo = gson.fromJson(ret.Content, findType);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(PARSE_JSON, "获取信息 -->" + e.toString());
			}
		}
		return orderInfo;
	}
	public Result getOrder(String ggid,String bookId,String menuId, String type, String isusedoudou){
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("ggid", ggid);
		params.put("book_id", bookId);
		params.put("menu_id", menuId);
		params.put("type", type);
		params.put("doudou", isusedoudou);
		
		Result result = ApiUtil.getResult2(
				ApiUrl.url_get_order_menu_pay, params, false,
				null);
		//购买成功
		if(result!=null&&result.Success==true){
			// doInBackground is called directly here, so the menu refresh runs synchronously on
			// this task's thread before the pay Result is returned; Integer.valueOf throws on a
			// non-numeric bookId.
			BookMenuNewUtil booMenu = new BookMenuNewUtil(
				context, Integer.valueOf(bookId),
				handler, true);
		booMenu.doInBackground();
		}
		return result;
	}
}
