/*
 * Downloads a range of chapters of a book on its own thread, optionally buying them first, and
 * saves each chapter as a text file in the book's folder under the app storage root. The caller
 * passes a string array of arguments and calls setBookinfo before start if the book should go onto
 * the shelf. Another thread can stop the loop through cancle(true). Progress and completion go out
 * as broadcasts named "download" plus the book id, and as Handler messages: what -1 for success,
 * -2 for a failed purchase, each with params[5] as obj.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BookOfflineDownLoadUtil extends Thread
{
	/**
	 * volatile, so a cancel set from another thread is seen by the download loop.
	 */
	private volatile boolean cancle=false;
	private BookInfo bookInfo;
	private Handler handler;
	private AppContext appContext;
	public static final String path=AppConfig.SDPATH+"bookcon/";
	private String mid;
	private int pid;
	public static int RESULT_SUCCESS = -1;
	/**
	 * Layout: [0] first chapter, [1] last chapter, [2] ggid, [3] book id, [4] purchase type, [5]
	 * message object, [6] order flag. Entries 0, 1 and 3 must parse as integers.
	 */
	private String[] params;
	//购买标记
	private String orderFlag = "1";
	
	//Context
	private Context context;
	public BookOfflineDownLoadUtil(Context context, Handler handler,String[] params)
	{
		this.params=params;
		appContext=AppContext.getInstance();
		mid=appContext.GetAndroidId(0);
		pid = appContext.GetPlatformId();
		this.handler=handler;
		this.context = context;
	}
	
	public void setBookinfo(BookInfo bookInfo)
	{
		this.bookInfo=bookInfo;
	}
	
	@Override
	public void run()
	{
		super.run();
		// All the work runs on this thread; calling doInBackground directly would run it on the
		// caller's thread instead.
		doInBackground( params);
	}
	
	//设置取消状态
	public void cancle(boolean cancle)
	{
		this.cancle=cancle;
	}
	
	//是否取消
	public boolean iscancle()
	{
		return cancle;
	}

	protected void doInBackground(String... params)
	{
		int i = Integer.parseInt(params[0]);
		int menuNum = Integer.parseInt(params[1]);
		String ggid = params[2];
		int bookid = Integer.parseInt(params[3]);
		String type = params[4];
		orderFlag = params[6];
		
		//是否是购买选项
		if (orderFlag.equals("1")) {
			//购买书籍
			Result result = orderPay(params[2], bookid, i,type);
			System.out.println((result!=null&&result.Success)+"-------------------ssssss");
			if (result==null||!result.Success) {
				cancle=true;
				Message msg=new Message();
				msg.obj=params[5];
				msg.what = -2 ;
				handler.sendMessage(msg);
				return;
			}
		}

		// The range is inclusive, so 3 to 5 fetches 3, 4 and 5. Cancellation is checked before
		// each chapter, and progress is broadcast even when a download returned nothing. A chapter
		// that could not be fetched (no answer) stops the download as a cancel does.
		for (; i<=menuNum; i++) {
			if(!cancle)
			{
				if (getDown(ggid, bookid, i) == null) {
					cancle = true;
				}
				Intent intent = new Intent("download"+bookid);
				intent.putExtra("index",i);
				intent.putExtra("bookid",bookid);
				intent.putExtra("downFinish",false);
				ReaderApplication.getInstance().sendBroadcast(intent);
			}else 
			{
				break;
			}
		}

		
		// Only a run that was never cancelled refreshes the menu through BookMenuNewUtil (inline,
		// on this thread) and reports success. It also clears the book's entries keyed by
		// params[3] in the application map and in the preferences.
		if(!cancle)
		{
			BookMenuNewUtil bookMenuUtil = new BookMenuNewUtil(context,bookid,handler,true);
			bookMenuUtil.doInBackground();
			Message msg=new Message();
			msg.obj=params[5];
			msg.what = -1;
			handler.sendMessage(msg);
			Intent intent = new Intent("download"+bookid);
			intent.putExtra("bookid",bookid);
			intent.putExtra("downFinish",true);
			ReaderApplication.getInstance().sendBroadcast(intent);
			ReaderApplication.getInstance().gethashMap().remove(params[3]);
			AppConfig.getAppConfig(context).removePref(""+params[3]);
		}
		// These steps also run after a cancel during the loop: the book is added to the shelf and
		// the bookrack flags are set.
		collectBook();
		ReaderApplication.getInstance().sendBroadcast(new Intent("download_action"));
		// first_3_2 is set only once, and that first time also sets refresh_lead_tips.
		if(!SharePreferenceUtils.getBoolean(ReaderApplication.getInstance(),"bookrack","first_3_2")){
			SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(),"bookrack","first_3_2",true);
			SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(),"bookrack","refresh_lead_tips",true);
		}
		SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(),"bookrack","refresh_bookrack",true);
	}
	
	private void collectBook()
	{
		// Stamps the collect time and saves the book through BookCollectionAsynUtil under the
		// cached ggid, or under "tourist" when none is cached. Nothing happens if setBookinfo was
		// not called.
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if(bookInfo!=null)
		{
			bookInfo.CollectTime=sdf.format(new Date());
			//避免之前收藏会删除状态，下载后立即进入书架
			bookInfo.isDelete=false;
			List<BookInfo> list=new ArrayList<BookInfo>();
			list.add(bookInfo);
			String userFlag =CacheUtils.getInstance().getDiskCache("ggid");
			if(userFlag==null||userFlag.equals("")){
				userFlag="tourist";
			}
			BookCollectionAsynUtil collectionAsynUtil=new BookCollectionAsynUtil(context,userFlag);
			collectionAsynUtil.setIsIntroduce(true);
			collectionAsynUtil.saveData(list);
		}
	}

	public Result getDown(String ggid, int bookid,int menuid){
		// The input to MD5 is book id, chapter id, mid and pid followed by a fixed key. For
		// example, book 12 and chapter 7 start it with "127".
		String pass="" + bookid + menuid + mid + pid + "MD5_KEY_PLACEHOLDER";
		EncryptUtils encryptUtils=new EncryptUtils();
		String md5pass=encryptUtils.getMD5Str(pass);
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("ggid", ggid);
		params.put("bookid", bookid);
		params.put("menuid", menuid);
		params.put(ApiUrl.pass, md5pass);
		Result result=null;
		try {
			result = ApiClient.http_get(ApiUrl.url_get_menu_down, params, true,
					false);
		} catch (AppException e) {
			e.printStackTrace();
		}
		if (result==null) {
			return result=null;
		}else {
			// Only a successful reply with content is saved as <menuid>.t. The Result is returned
			// either way, so the loop treats only a null return as a failure.
			if(result.Success &&! StringUtils.isEmpty(result.Content)){
				//存储
				
				String strMenuPath = path + bookid + "/";
				FileUtils.WriterTxtFile(strMenuPath,menuid+".t", result.Content ,false);
			}
		}
		return result;
	}

	public Result orderPay(String ggid,int bookid,int menuid,String type){
		// The request asks for the purchase with isDown and doudou both set to 1, and sends the
		// ggid URL-encoded. The method returns null when the request throws or gives no reply.
		Map<String, Object> params = ApiUtil.addRequiredParam();
		try {
			params.put("ggid", URLEncoder.encode(ggid,"utf-8"));
			params.put("book_id", bookid);
			params.put("menu_id", menuid);
			params.put("type", type);
			params.put("isDown", 1);
			params.put("doudou", 1);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Result result=null;
		try {
			result = ApiClient.http_get(ApiUrl.url_book_orderpay, params, true,
					false);
		} catch (AppException e) {
			e.printStackTrace();
		}
		if (result==null) {
			return result=null;
		}
		return result;
	}
}
