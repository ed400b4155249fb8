/*
 * Fetches the boutique head book list and posts it to a Handler under BOUTIQUE_HEAD, all inside
 * the constructor on the calling thread. Unlike the other boutique loaders, getList posts nothing
 * itself except code 10023 when there is no cache and no network. It returns the cached list when
 * offline or when isCacheDataFailure(key, 120) returns false. When the check returns true, it
 * requests a new list, which replaces the cache only when it parses to a non-empty list.
 * HandleMessage posts that single result.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoutiqueHeadUtil {
	private AppContext appContext;
	private int versionCode;
	private String mid;
	private String imei;
	private String m_ver;
	private int pid;
	private String s_ver;
	private boolean isnetworkconnected;
	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();

	public BoutiqueHeadUtil(Context context, Handler handler) {
		this.handler = handler;
		this.appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		imei = appContext.getAndroidIMEI();
		m_ver = appContext.GetMobileVersion();
		pid = appContext.GetPlatformId();
		s_ver = appContext.GetAndroidVersion();
		// Read once here; getList decides offline handling from this snapshot only.
		isnetworkconnected = appContext.isNetworkConnected();
		// The HTTP request, when made, runs on the thread that calls this constructor.
		HandleMessage(getList());
	}

	public static final int BOUTIQUE_HEAD = 1001;
	
	private List<BookInfo> getList() {
		String key = "boutique_head_3.2";
		String cacheContent = cacheutils.getDiskCache(key);
		List<BookInfo> bookList = null;
		if (!StringUtils.isEmpty(cacheContent)) {
			try {
				Type listType = new TypeToken<List<BookInfo>>() {
				}.getType();
				// Unlike its siblings, this class does not post the cached list here. If the cache
				// is fresh or there is no network, it is returned below instead.
				bookList = gson.fromJson(cacheContent, listType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if(!isnetworkconnected){
				handler.obtainMessage(10023,bookList).sendToTarget();
			}
		}
		if(!isnetworkconnected){
			// Offline, the cached list parsed above is returned, or null if there was none or it
			// failed to parse.
			return bookList;
		}else{
			// When this returns false the request is skipped and the cached list reaches the final
			// return unchanged.
			if(cacheutils.isCacheDataFailure(key,120) == true){
		// MD5 of mid, pid, imei, m_ver and a fixed suffix joined in that order; mid "a", pid 3,
		// imei "b", m_ver "c" hash "a3bc3gbook".
		String md5pass = new EncryptUtils().getMD5Str(mid + pid + imei + m_ver
				+ "3gbook");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(ApiUrl.pass, md5pass);
		params.put(ApiUrl.pid, pid);
		params.put(ApiUrl.mid, mid);
		params.put(ApiUrl.imei, imei);
		params.put(ApiUrl.VersionCode, versionCode);
		try {
			params.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
			params.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		Result result = null;
		try {
			result = ApiClient.http_get(ApiUrl.url_boutipue_head, params,
					true, false);
		} catch (AppException e1) {
			e1.printStackTrace();
		}
		if (result == null) {
			// A failed request returns null even when a cached list exists, so the handler gets
			// null rather than stale data.
			return null;
		} else {
			// The empty branch lets a good reply fall through to parsing below.
			if (result.Success && result.Content != null
					&& !result.Content.equals("")) {
			} else {
				if (result.Success == false) {
					System.out.println("获取用户信息-->" + result.ErrorMsg);
				}
				// An unsuccessful or empty reply returns null and keeps the old cache.
				return null;
			}
			try {
				Type listType = new TypeToken<List<BookInfo>>() {
				}.getType();
				bookList = gson.fromJson(result.Content, listType);
			} catch (Exception e) {
				e.printStackTrace();
				// Reset because bookList may still hold the cached list; without this a bad reply
				// would return the old list instead of null.
				bookList = null;
			}
		}
		// A reply that parses to an empty list, such as "[]", returns null and is not cached, so
		// the previous cache survives.
		if (bookList == null || bookList.isEmpty()) {
			return null;
		}
		try {
			cacheutils.setDiskCache(key, result.Content);
		} catch (IOException e) {
			e.printStackTrace();
		}
			}
		}
		return bookList;
	}

	private void HandleMessage(List<BookInfo> result) {
		handler.obtainMessage(BOUTIQUE_HEAD, result).sendToTarget();
	}

}
