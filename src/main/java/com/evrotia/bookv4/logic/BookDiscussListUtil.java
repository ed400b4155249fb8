/*
 * Loads one page of discussion topics for a book on a background task and sends it to a Handler as
 * BOOK_TOPIC_LIST. The constructor captures device identifiers and network state. When offline,
 * doInBackground parses cached JSON. Otherwise it sends a signed GET request, flags topics the
 * user has liked, and caches the raw reply under a key made from book id, page number and page
 * size. Request failures, failed replies and empty replies fall back to that cache entry, and the
 * handler may receive null.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.Topic;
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

/*=====================================================
			书籍话题列表封装
======================================================*/
public class BookDiscussListUtil extends CommonAsyncTask<String, Void, List<Topic>> {

	/**
	 * The what code of the message that carries the topic list, or null, to the handler.
	 */
	public static final int BOOK_TOPIC_LIST = 10002;

	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();

	private boolean isnetworkconnected;
	private int pid, versionCode, pn, ps;
	private String mid, imei, m_ver, s_ver;
	private Handler handler;
	private AppContext appContext;
	private String bookId;

	public BookDiscussListUtil(Context context, Handler handler, String bookId, int pn, int ps) {
		this.pn = pn;
		this.ps = ps;
		this.bookId = bookId;
		this.handler = handler;
		appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		imei = appContext.getAndroidIMEI();
		m_ver = appContext.GetMobileVersion();
		pid = appContext.GetPlatformId();
		s_ver = appContext.GetAndroidVersion();
		// Network state is taken once here, so a change in connectivity before the task runs is
		// not seen.
		isnetworkconnected = appContext.isNetworkConnected();
	}

	@Override
	protected List<Topic> doInBackground(String... param) {
		List<Topic> resultList;
		List<Topic> topicList = null;
		// Example: bookId "12", pn 1, ps 20 give "book_topics_list_12_1_20", so each page is
		// cached on its own.
		String key = "book_topics_list_" + bookId + "_" + pn + "_" + ps;
		String cacheContent = cacheutils.getDiskCache(key);
		if (!isnetworkconnected) {
			resultList = getTopicList(cacheContent);
		} else {// 网络数据
			EncryptUtils encrypt = new EncryptUtils();
			// The pass value is the MD5 of these fields concatenated in this order plus a fixed
			// suffix, so changing the order or any field changes the hash.
			String md5pass = encrypt.getMD5Str(mid + pid + imei + m_ver + "3gbook");
			Map<String, Object> params = new HashMap<String, Object>();
			// 添加必要的参数
			params.put(ApiUrl.pass, md5pass);
			params.put(ApiUrl.pid, pid);
			params.put(ApiUrl.mid, mid);
			params.put(ApiUrl.imei, imei);
			params.put(ApiUrl.VersionCode, versionCode);
			params.put("bookid", bookId);
			params.put("pn", pn);
			params.put("ps", ps);
			try {
				// If encoding throws, the remaining keys are left out but the request is still
				// sent.
				params.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
				params.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
				params.put("ggid", URLEncoder.encode(cacheutils.getDiskCache("ggid"), "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			com.evrotia.bookv4.been.Result result = null;
			try {
				// 访问话题列表地址
				result = ApiClient.http_get(ApiUrl.url_get_new_topic_list, params, true, true);
			} catch (AppException e) {
				e.printStackTrace();
			}
			// A null result comes from a caught AppException or an absent response.
			if (result == null) {
				resultList = getCacheIndexTopic(key);
			} else if (!result.Success || result.Content == null || result.Content.equals("")) {
				resultList = getCacheIndexTopic(key);
			} else {
				// 获取到数据
				try {
					topicList = getTopicList(result.Content);
					if (topicList != null && !topicList.isEmpty()) {
						for (int i = 0; i < topicList.size(); i++) {
							// Topics the user liked are flagged for display and their ids saved
							// again.
							if (TopicZanUtil.isHasZan(topicList.get(i).topicId)) {
								topicList.get(i).isZan = true;
								TopicZanUtil.saveZanTopic(topicList.get(i).topicId);
							}
						}
						try {
							// The cache is written only after a non-empty parse, so bad replies
							// never replace the last good page.
							cacheutils.setDiskCache(key, result.Content);
						} catch (IOException e) {
							e.printStackTrace();
						}
						return topicList;
					} else {
						// 没有获取到数据或者解析数据出错，从缓存里读取数据
						if (topicList == null || topicList.isEmpty()) {
							return getCacheIndexTopic(key);
						}
					}
				} catch (Exception e) {
					// An exception after parsing falls through, and topicList is returned as it
					// stands, without caching.
					e.printStackTrace();
				}
				resultList = topicList;
			}
		}
		return resultList;
	}

	/**
	 * 获取缓存的话题列表
	 */
	private List<Topic> getCacheIndexTopic(String key) {
		String result = cacheutils.getDiskCache(key);
		return getTopicList(result);
	}

	/*
	 * 解析话题列表
	 */
	private List<Topic> getTopicList(String json) {
		// Null, empty or unparseable JSON all give null, which then reaches the handler as the
		// message object.
		if (json == null || json.equals("")) {
			return null;
		}
		try {
			Type listType = new TypeToken<List<Topic>>() {
			}.getType();
			return gson.fromJson(json, listType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<Topic> result) {
		super.onPostExecute(result);
		handler.obtainMessage(BOOK_TOPIC_LIST, result).sendToTarget();
	}
}
