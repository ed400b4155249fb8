/*
 * Fetches the boutique female book list and posts it to a Handler under BOUTIQUE_FEMALE, all
 * inside the constructor on the calling thread. The constructor snapshots device and app values
 * from AppContext, including the network state. getList posts any cached list at once and, when
 * online and isCacheDataFailure(key, 120) returns true, requests a new list. A successful reply is
 * parsed and written to the cache. A failed or empty reply falls back to getCache, which re-reads
 * and parses the cached entry. HandleMessage then posts the returned list as a second message.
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

public class BoutiqueFemaleUtil {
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

	public BoutiqueFemaleUtil(Context context, Handler handler) {
		this.handler = handler;
		this.appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		imei = appContext.getAndroidIMEI();
		m_ver = appContext.GetMobileVersion();
		pid = appContext.GetPlatformId();
		s_ver = appContext.GetAndroidVersion();
		// Read once; later network changes are not seen by getList.
		isnetworkconnected = appContext.isNetworkConnected();
		// The HTTP request runs on the thread that calls this constructor.
		HandleMessage(getList());
	}

	public static final int BOUTIQUE_FEMALE = 1004;

	private List<BookInfo> getList() {
		// Shared by the early read, the write after a good reply and every getCache call, so all
		// three see the same entry.
		String key = "boutique_female_3.2";
		String cacheContent = cacheutils.getDiskCache(key);
		List<BookInfo> bookList = null;
		if (!StringUtils.isEmpty(cacheContent)) {
			try {
				Type listType = new TypeToken<List<BookInfo>>() {
				}.getType();
				bookList = gson.fromJson(cacheContent, listType);
				handler.obtainMessage(BOUTIQUE_FEMALE, bookList).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (!isnetworkconnected) {
				// With no cache and no network, code 10023 is posted with a null list before
				// getList returns null.
				handler.obtainMessage(10023, bookList).sendToTarget();
			}
		}
		if (!isnetworkconnected) {
			return null;
		} else {
			// When isCacheDataFailure returns false, null is returned, so the final message
			// carries null even though the cached list was posted above.
			if (cacheutils.isCacheDataFailure(key, 120) == true) {
				// MD5 of the fields joined in this order plus a fixed suffix; mid "a", pid 3, imei
				// "b" and m_ver "c" hash "a3bc3gbook".
				String md5pass = new EncryptUtils().getMD5Str(mid + pid + imei
						+ m_ver + "3gbook");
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
					// On an encoding failure the two version parameters are simply left out.
					e2.printStackTrace();
				}
				Result result = null;
				try {
					result = ApiClient.http_get(ApiUrl.url_boutipue_female,
							params, true, false);
				} catch (AppException e1) {
					e1.printStackTrace();
				}
				if (result == null) {
					// Falls back to the cached list.
					return getCache(key);
				} else {
					if (result.Success && result.Content != null
							&& !result.Content.equals("")) {
						try {
							Type listType = new TypeToken<List<BookInfo>>() {
							}.getType();
							// If parsing throws, bookList keeps the list parsed from the cache, if
							// any, and the raw reply is still written to the cache below.
							bookList = gson.fromJson(result.Content, listType);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							cacheutils.setDiskCache(key, result.Content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// Only an explicit failure is logged; a successful but empty reply falls
						// back to the cache silently.
						if (result.Success == false) {
							System.out.println("首页女生-->" + result.ErrorMsg);
						}
						// Unlike a request that threw, this path also returns the cached list, so
						// the handler gets the same list twice.
						return getCache(key);
					}
				}
			} else {
				return null;
			}
		}
		return bookList;
	}

	/**
	 * Returns the cached list. It returns null when the cache is empty or when parsing fails.
	 */
	private List<BookInfo> getCache(String key) {
		String cacheContent = "";
		try {
			// A failing read is only logged, and the method goes on as if nothing were cached.
			cacheContent = cacheutils.getDiskCache(key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!StringUtils.isEmpty(cacheContent)) {
			try {
				Type listType = new TypeToken<List<BookInfo>>() {
				}.getType();
				// A new parse each call, so the caller gets a separate list from the one posted
				// earlier.
				List<BookInfo> bookList = gson.fromJson(cacheContent, listType);
				return bookList;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	private void HandleMessage(List<BookInfo> result) {
		handler.obtainMessage(BOUTIQUE_FEMALE, result).sendToTarget();
	}

}
