/*
 * Fetches the bookrack recommendation list on a background task and posts it to the given Handler
 * as message 39. The request carries the required parameters plus the ggid read from disk cache. A
 * reply is parsed as a BookInfo list and its raw JSON is stored under the "recomment" key. When
 * there is no reply, the list is parsed from that stored JSON instead.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 书架下推荐的书籍
 */
public class BookRecommentUtil extends CommonAsyncTask<Void, Void, List<BookInfo>> {
	private Handler handler;
	/**
	 * Static, so every instance of this task uses the one CacheUtils singleton.
	 */
	private static CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();

	public BookRecommentUtil(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected List<BookInfo> doInBackground(Void... params) {
		String key = "recomment";
		List<BookInfo> recommentList = null;
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put(ApiUrl.ggid, cacheutils.getDiskCache("ggid"));
		// The result's Content is written to cache only after fromJson succeeds, so a reply that
		// cannot be parsed is not cached and the task returns null.
		Result result = ApiUtil.getResult(ApiUrl.url_recomment_bookrack, param, false, null);
		if (result != null) {
			try {
				Type listType = new TypeToken<List<BookInfo>>() {
				}.getType();
				recommentList = gson.fromJson(result.Content, listType);
				cacheutils.setDiskCache(key, result.Content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String contentString = cacheutils.getDiskCache(key);
			if (!StringUtils.isEmpty(contentString)) {
				Type listType = new TypeToken<List<BookInfo>>() {
				}.getType();
				recommentList = gson.fromJson(contentString, listType);
			}
		}
		return recommentList;
	}

	@Override
	protected void onPostExecute(List<BookInfo> result) {
		super.onPostExecute(result);
		// The message object is null when the request fails and the cache is empty, or when the
		// reply cannot be parsed.
		handler.obtainMessage(39, result).sendToTarget();
	}
}
