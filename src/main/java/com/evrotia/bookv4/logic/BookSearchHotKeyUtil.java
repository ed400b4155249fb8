/*
 * Builds the list of hot search keywords, taking each item's BookName. The list is delivered to a
 * Handler with GET_HOT_KEY_SUCESS, or with GET_HOT_KEY_fAILED when nothing is found. The class
 * does not extend any task type, so doInBackground runs on whichever thread calls it. It first
 * posts whatever is cached under "BookSearchHotKey", then calls get, which returns cached data or
 * fetches, caches and parses fresh data. Device id, platform id and network state are field
 * initializers, so they are a snapshot taken when the object is built.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍搜索-热门搜索
 */
public class BookSearchHotKeyUtil {
	/**
	 * Message codes for a non-empty keyword list and for no list.
	 */
	public static final int GET_HOT_KEY_SUCESS = 1000;
	public static final int GET_HOT_KEY_fAILED = 2000;
	private Handler handler;

	/**
	 * 构造函数
	 * @param handler
	 */
	public BookSearchHotKeyUtil(Handler handler) {
		this.handler = handler;
	}

	/**
	 * These initializers run before the constructor body, so AppContext must already be usable
	 * when this class is instantiated.
	 */
	private AppContext appContext = AppContext.getInstance();
	private int versionCode = appContext.getPackageInfo().versionCode;
	private String mid = appContext.GetAndroidId(0);
	private int pid = appContext.GetPlatformId();
	private boolean isnetworkconnected = appContext.isNetworkConnected();

	protected void onPreExecute(Void... params) {
	}

	public void doInBackground(Void... params) {
		List<String> listResult = new ArrayList<String>();
		String key = "BookSearchHotKey";
		String cacheContent = null;
		CacheUtils cacheutils = CacheUtils.getInstance();
		try {
			cacheContent = cacheutils.getDiskCache(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (!StringUtils.isEmpty(cacheContent)) {
				JSONObject object = new JSONObject(cacheContent);
				// Expected shape is an object whose "data" array holds items with an "hvalue"
				// object carrying "BookName". For example, {"data":[{"hvalue":{"BookName":"A"}}]}
				// yields ["A"]. A JSONException skips this early post.
				JSONArray jsonArray = new JSONArray(object.get("data").toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					String bookname = jsonArray.getJSONObject(i).getJSONObject("hvalue").getString("BookName");
					listResult.add(bookname);
				}
				if (listResult != null) {
					handler.obtainMessage(GET_HOT_KEY_SUCESS, listResult).sendToTarget();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// One call can send two success messages: the cached list above, then the result of get,
		// which may come from the same cache entry.
		List<String> list = get(versionCode, isnetworkconnected, mid, pid);
		onPostExecute(list);

	}

	protected void onPostExecute(List<String> result) {
		if (result != null && !result.isEmpty()) {
			handler.obtainMessage(GET_HOT_KEY_SUCESS, result).sendToTarget();
		} else {
			handler.sendEmptyMessage(GET_HOT_KEY_fAILED);
		}
	}

	/**
	 * Offline, the cached entry is used regardless of age. Online, it is used only when
	 * isCacheDataFailure(key, 120) returns false. A parsed cache entry is returned even when its
	 * array has no items, and onPostExecute then reports that empty list as failure.
	 */
	public List<String> get(int versionCode, boolean isnetworkconnected, String mid, int pid) {
		List<String> listResult = new ArrayList<String>();
		String key = "BookSearchHotKey";
		String cacheContent = null;
		CacheUtils cacheutils = CacheUtils.getInstance();
		try {
			if (!isnetworkconnected) {
				cacheContent = cacheutils.getDiskCache(key);
			} else {
				boolean isdata = cacheutils.isCacheDataFailure(key, 120);
				if (!isdata) {
					cacheContent = cacheutils.getDiskCache(key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (!StringUtils.isEmpty(cacheContent)) {
				JSONObject object = new JSONObject(cacheContent);
				JSONArray jsonArray = new JSONArray(object.get("data").toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					String bookname = jsonArray.getJSONObject(i).getJSONObject("hvalue").getString("BookName");
					listResult.add(bookname);
				}
				if (listResult != null) {
					return listResult;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Connectivity is checked again live here, not from the snapshot passed in, before any
		// request is built.
		if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			return null;
		}
		Result result = null;
		String lid = "0-3-1439-1880-1884";
		// pass is the MD5 of lid, mid, pid and ApiUrl.md5key concatenated in that order.
		String md5pass = new EncryptUtils().getMD5Str(lid + mid + pid + ApiUrl.md5key);// 安全认证
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(ApiUrl.pass, md5pass);
		params.put(ApiUrl.pid, pid);
		params.put(ApiUrl.mid, mid);
		params.put(ApiUrl.lid, lid);
		try {
			result = ApiClient.http_get(ApiUrl.url_hot_key_search, params, true, false);
		} catch (AppException e) {
			e.printStackTrace();
		}
		if (result == null) {
			return null;
		} else {
			// Only a successful, non-empty reply is parsed and cached. If parsing fails partway,
			// the raw content is still cached and the items read before the error are returned.
			if (result.Success && result.Content != null && !result.Content.equals("")) {
				try {
					JSONObject object = new JSONObject(result.Content);
					JSONArray jsonArray = new JSONArray(object.get("data").toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						String bookname = jsonArray.getJSONObject(i).getJSONObject("hvalue").getString("BookName");
						listResult.add(bookname);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					cacheutils.setDiskCache(key, result.Content);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				return null;
			}
		}
		return listResult;
	}
}
