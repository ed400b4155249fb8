/*
 * Loads one page of replies to a topic and posts the TopicBean list to the Handler under
 * BOOK_TOPIC_LIST. Device details, the version code and network state are captured in the
 * constructor. Offline, doInBackground parses the cached page. Online, it sends a signed request
 * and falls back to the cached page when the request fails or is unsuccessful, when the content is
 * empty, or when the reply parses to no items. getTopicList is the single parse step and maps
 * empty input or bad JSON to null.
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
import com.evrotia.bookv4.been.TopicBean;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.EncryptUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帖子评论列表
 */
public class BookTopicDiscussListUtil extends CommonAsyncTask<String, Void, List<TopicBean>> {
	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	private AppContext appContext;
	private int versionCode;
	private String mid;
	private String imei;
	private String m_ver;
	private int pid;
	private String s_ver;
	private boolean isnetworkconnected;
	private String topic_id;
	private int pn;
	private int ps;

	public BookTopicDiscussListUtil(Context context, Handler handler, String topic_id, int pn, int ps) {
		this.pn = pn;
		this.ps = ps;
		this.topic_id = topic_id;
		this.handler = handler;
		appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		imei = appContext.getAndroidIMEI();
		m_ver = appContext.GetMobileVersion();
		pid = appContext.GetPlatformId();
		s_ver = appContext.GetAndroidVersion();
		// Network state is read once here, so a connection change after construction is not seen
		// by doInBackground.
		isnetworkconnected = appContext.isNetworkConnected();
	}

	public static final int BOOK_TOPIC_LIST = 10002;

	@Override
	protected List<TopicBean> doInBackground(String... param) {
		// The key includes topic, page number and page size, so each page is cached separately.
		// For example, topic "t9" with pn 2 and ps 20 gives "book_topics_list_t9_2_20".
		String key = "book_topics_list_" + topic_id + "_" + pn + "_" + ps;
		// Read up front but used only offline; the online fallbacks read the entry again through
		// getCacheIndexTopic.
		String cacheContent = cacheutils.getDiskCache(key);
		List<TopicBean> topicList = null;
		Result result = null;
		if (!isnetworkconnected) {
			topicList = getTopicList(cacheContent);
		} else {
			// pass is the MD5 of mid, pid, imei, m_ver and a fixed suffix, concatenated in that
			// order.
			String md5pass = new EncryptUtils().getMD5Str(mid + pid + imei + m_ver + "3gbook");// 安全认证
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(ApiUrl.pass, md5pass);
			params.put(ApiUrl.pid, pid);
			params.put(ApiUrl.mid, mid);
			params.put(ApiUrl.imei, imei);
			params.put(ApiUrl.VersionCode, versionCode);
			params.put("topic_id", topic_id);
			params.put("pn", pn);
			params.put("ps", ps);
			try {
				// The three encodings share one try, so a failure stops the rest. For example, a
				// null cached ggid throws there, leaving "ggid" out while m_ver and s_ver are
				// already set.
				params.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
				params.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
				params.put("ggid", URLEncoder.encode(cacheutils.getDiskCache("ggid"), "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				result = ApiClient.http_get(ApiUrl.url_topic_get_topic_review, params, true, true);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (result == null) {
				return getCacheIndexTopic(key);
			} else {
				if (result.Success && result.Content != null && !result.Content.equals("")) {
					try {
						topicList = getTopicList(result.Content);
						// Only a non-empty list is cached, so an empty reply falls back to the
						// stored page instead of replacing it.
						if (topicList != null && !topicList.isEmpty()) {
							try {
								cacheutils.setDiskCache(key, result.Content);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							if (topicList == null || topicList.isEmpty()) {
								return getCacheIndexTopic(key);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					return getCacheIndexTopic(key);
				}
			}
		}
		return topicList;
	}

	/**
	 * Reads the disk cache at call time and parses it; the result is null when there is no entry
	 * or the JSON is bad.
	 */
	private List<TopicBean> getCacheIndexTopic(String key) {
		String cacheS = cacheutils.getDiskCache(key);
		return getTopicList(cacheS);
	}

	private List<TopicBean> getTopicList(String json) {
		if (json == null || json.equals("")) {
			return null;
		}
		try {
			Type type = new TypeToken<List<TopicBean>>() {
			}.getType();
			return gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<TopicBean> result) {
		super.onPostExecute(result);
		handler.obtainMessage(BOOK_TOPIC_LIST, result).sendToTarget();
	}
}
