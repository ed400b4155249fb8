/*
 * Fetches the boutique ad recommendation as a TopicInfo and posts it to a Handler under
 * BOUTIQUE_ADRECOM, all inside the constructor on the calling thread. The constructor snapshots
 * device and app values from AppContext, including the network state. getList then posts any
 * cached copy at once and, when online and isCacheDataFailure(key, 120) returns true, requests a
 * new copy and rewrites the cache. HandleMessage finally posts whatever getList returned, so the
 * handler can receive a second BOUTIQUE_ADRECOM message after the cached one.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.TopicInfo;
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
import java.util.Map;

public class BoutiqueAdRecomUtil {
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

	public BoutiqueAdRecomUtil(Context context, Handler handler) {
		this.handler = handler;
		this.appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		imei = appContext.getAndroidIMEI();
		m_ver = appContext.GetMobileVersion();
		pid = appContext.GetPlatformId();
		s_ver = appContext.GetAndroidVersion();
		// Read once here; getList never checks the network again, so a change after construction
		// is not seen.
		isnetworkconnected = appContext.isNetworkConnected();
		// The whole load, including the HTTP request, runs on the thread that calls this
		// constructor, and the result is posted before construction finishes.
		HandleMessage(getList());
	}

	public static final int BOUTIQUE_ADRECOM = 1007;

	private TopicInfo getList() {
		// The cache key is fixed here, so data stored under another key is never read.
		String key = "boutique_adrecom_4.1.2";
		String cacheContent = cacheutils.getDiskCache(key);
		TopicInfo topicInfo = null;
		if (!StringUtils.isEmpty(cacheContent)) {
			try {
				Type listType = new TypeToken<TopicInfo>() {
				}.getType();
				topicInfo = gson.fromJson(cacheContent, listType);
				handler.obtainMessage(BOUTIQUE_ADRECOM, topicInfo).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (!isnetworkconnected) {
				// With no cached copy and no network, code 10023 is posted with a null object, and
				// getList then returns null.
				handler.obtainMessage(10023, topicInfo).sendToTarget();
			}
		}
		if (!isnetworkconnected) {
			return null;
		} else {
			if (cacheutils.isCacheDataFailure(key, 120) == true) {
				// The pass value is the MD5 of the fields joined in this order plus a fixed
				// suffix; for example mid "a", pid 3, imei "b" and m_ver "c" hash the text
				// "a3bc3gbook".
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
					// If encoding fails, m_ver and s_ver are left out of the request and it is
					// still sent.
					e2.printStackTrace();
				}
				Result result = null;
				try {
					result = ApiClient.http_get(ApiUrl.url_boutipue_adRecom,
							params, true, false);
				} catch (AppException e1) {
					e1.printStackTrace();
				}
				// A failed request leaves the cache as it was and returns null, so only the early
				// cached message reaches the handler with data.
				if (result == null) {
					return null;
				} else {
					// An unsuccessful or empty reply also returns null without touching the cache.
					if (result.Success && result.Content != null
							&& !result.Content.equals("")) {
						try {
							Type listType = new TypeToken<TopicInfo>() {
							}.getType();
							topicInfo = gson.fromJson(result.Content, listType);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// The response is cached even when parsing above threw, so topicInfo is
							// then null.
							cacheutils.setDiskCache(key, result.Content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						return null;
					}
				}
			} else {
				return null;
			}
		}
		// On a parse failure this can still hold the TopicInfo parsed from the cache at the top.
		return topicInfo;
	}

	private void HandleMessage(TopicInfo result) {
		handler.obtainMessage(BOUTIQUE_ADRECOM, result).sendToTarget();
	}
}
