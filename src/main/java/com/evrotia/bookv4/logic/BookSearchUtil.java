/*
 * Runs one paged book search and posts the parsed BookSearch list to the Handler under
 * GET_SEARCH_LIST. Device ids and the version code are captured in the constructor. doInBackground
 * is called directly on the caller's thread. It builds a signed parameter map, requests the search
 * URL and writes the raw reply to disk cache under one fixed key. The cache is written but not
 * read here, and each search overwrites the same entry whatever the keyword or page.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookSearch;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.EncryptUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍搜索结果
 */
public class BookSearchUtil {
	public static final int GET_SEARCH_LIST = 1002;
	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private int versionCode;
	private String mid;
	private int pid;
	private String imei;
	/**
	 * transcodingCount is sent as "tCount" and trancoding as "trancoding".
	 */
	private int transcodingCount;
	private AppContext appContext;
	private String searchkey;
	private int pagenow;
	private int pagesize;
	private String trancoding;

	/**
	 * @param pagenow
	 * @param pagesize
	 * @param searchkey
	 */
	public BookSearchUtil(Handler handler, int pagenow, int pagesize, String searchkey, String trancoding,
								int transcodingCount) {
		super();
		this.handler = handler;
		this.pagenow = pagenow;
		this.pagesize = pagesize;
		this.searchkey = searchkey;
		this.handler = handler;
		this.trancoding = trancoding;
		this.transcodingCount = transcodingCount;
		appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		pid = appContext.GetPlatformId();
		imei = appContext.getAndroidIMEI();
	}

	public void doInBackground(Void... arg0) {
		// A fixed key, so every search writes to the same cache entry.
		String key = "search_list_searchkey";
		List<BookSearch> listResult = new ArrayList<BookSearch>();
		Gson gson = new GsonBuilder().create();
		// pass is the MD5 of "0", pagenow, pagesize, mid, pid and md5key concatenated. For
		// example, page 1 with size 20 makes the string start with "0120" followed by mid.
		String md5pass = new EncryptUtils()
					.getMD5Str("0" + pagenow + Integer.toString(pagesize) + mid + Integer.toString(pid) + ApiUrl.md5key);
		Map<String, Object> params = new HashMap<String, Object>();
		String strKey = "";
		try {
			// The search text is sent URL-encoded as UTF-8, so "a b" becomes "a+b". If encoding
			// throws, for example on a null searchkey, "key" is sent as an empty string.
			strKey = URLEncoder.encode(searchkey, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		params.put("key", strKey);
		params.put("type", 0);
		params.put("tCount", transcodingCount);
		params.put(ApiUrl.pagenow, pagenow);
		params.put(ApiUrl.pagesize, pagesize);
		params.put(ApiUrl.pass, md5pass);
		params.put(ApiUrl.pid, pid);
		params.put(ApiUrl.mid, mid);
		params.put(ApiUrl.imei, imei);
		params.put("trancoding", trancoding);
		params.put(ApiUrl.VersionCode, versionCode);
		Result result = ApiUtil.getResult(ApiUrl.url_get_search, params, true, key);
		if (result == null) {
			// A failed request posts a message whose object is null.
			onPostExecute(null);
		} else {
			try {
				Type listType = new TypeToken<List<BookSearch>>() {
				}.getType();
				// If parsing throws, listResult keeps the empty list created at the start, so the
				// handler gets an empty list rather than null.
				listResult = gson.fromJson(result.Content, listType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The raw reply is cached even when it could not be parsed.
				cacheutils.setDiskCache(key, result.Content);
			} catch (IOException e) {
				e.printStackTrace();
			}
			onPostExecute(listResult);
		}
	}

	protected void onPostExecute(List<BookSearch> result) {
		handler.obtainMessage(GET_SEARCH_LIST, result).sendToTarget();
	}

}
