/*
 * Loads the books related to one book id, from cache first and then from the network, and reports
 * them to the Handler under GET_BOOK_RELATED_LIST. JSON cached under "book_related_list_<id>" is
 * returned directly when the cache check passes. Otherwise that cached list is posted to the
 * handler at once as an interim result, and the network is asked. One run can therefore deliver
 * two messages: the stale cached list first, then the network list or null.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 相关书籍列表
 */
public class BookRelatedUtil extends CommonAsyncTask<Void, Void, List<BookInfo>> {
	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	/**
	 * The one book id keys both the cache entry and the "bookid" request parameter.
	 */
	private int bookId;

	public BookRelatedUtil(Context context, Handler handler, int bookId) {
		this.bookId = bookId;
		this.handler = handler;
	}

	public static final int GET_BOOK_RELATED_LIST = 3;

	@Override
	protected List<BookInfo> doInBackground(Void... params) {
		String key = "book_related_list_" + bookId;
		String cacheString = cacheutils.getDiskCache(key);
		List<BookInfo> relatedList = new ArrayList<BookInfo>();
		if (!StringUtils.isEmpty(cacheString)) {
			try {
				Type listType = new TypeToken<List<BookInfo>>() {
				}.getType();
				relatedList = gson.fromJson(cacheString, listType);
				// isCacheDataFailure returning false for this key (checked with 120) means the
				// cached list is used as the final result. Returning true means it is posted early
				// from the background thread, which Handler.sendToTarget allows.
				boolean isdata = !cacheutils.isCacheDataFailure(key, 120);
				if (isdata) {
					return relatedList;
				} else {
					handler.obtainMessage(GET_BOOK_RELATED_LIST, relatedList).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Result result = null;
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("bookid", bookId);
		result = ApiUtil.getResult(ApiUrl.url_book_related, param, true, key);
		if (result != null) {
			try {
				Type listType = new TypeToken<List<BookInfo>>() {
				}.getType();
				relatedList = gson.fromJson(result.Content, listType);
			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure becomes null, so the cache write below is skipped and the
				// handler receives null.
				relatedList = null;
			}
			try {
				// Only a non-empty list is cached, so an empty reply never replaces an earlier
				// stored list.
				if (relatedList != null && !relatedList.isEmpty()) {
					cacheutils.setDiskCache(key, result.Content);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// With no reply the result is null even if a stale cached list was parsed above; the
			// handler has already received that list through the early message.
			relatedList = null;
		}
		return relatedList;
	}

	@Override
	protected void onPostExecute(List<BookInfo> result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_BOOK_RELATED_LIST, result).sendToTarget();
	}
}
