/*
 * Asks the server whether bookrack books have updated since the last check. The answer is stored
 * as the boolean "books_update_tips" in the "bookrack" shared preferences. A ggid in disk cache is
 * required; without one nothing is sent. The last-check time, in Unix seconds, is kept under
 * "books_updat_time" and refreshed only after a reply is parsed and saved, so a failed check keeps
 * the old time. Nothing is posted to any handler.
 */
package com.evrotia.bookv4.logic;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 书籍是否更新
 */
public class BookUpdateTipsUtil extends CommonAsyncTask<Void, Void, Void> {
	private CacheUtils cacheutils = CacheUtils.getInstance();

	@Override
	protected Void doInBackground(Void... params) {
		String key = "books_updat_time";
		Map<String, Object> param = ApiUtil.addRequiredParam();
		String ggid = null;
		try {
			// The cached ggid is URL-encoded before the emptiness check below.
			ggid = URLEncoder.encode(cacheutils.getDiskCache("ggid"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (!StringUtils.isEmpty(ggid)) {
			param.put("ggid", ggid);
			String lastT = cacheutils.getDiskCache(key);
			String lasttime = "";
			if (StringUtils.isEmpty(lastT)) {
				// With no stored time, the current time in seconds is sent; for example,
				// 1234567890123 ms becomes "1234567890".
				lasttime = String.valueOf(System.currentTimeMillis() / 1000L);
			} else {
				lasttime = lastT;
			}
			param.put("lasttime", lasttime);
			Result result = ApiUtil.getResult(ApiUrl.url_books_update_tips, param, false, null);
			if (result != null) {
				try {
					Type listType = new TypeToken<Boolean>() {
					}.getType();
					// The content must be a JSON boolean such as "true"; anything else throws into
					// the catch and leaves both the preference and the stored time unchanged.
					boolean hasUpdate = new GsonBuilder().create().fromJson(result.Content, listType);
					SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "books_update_tips",
							hasUpdate);
					// Written after the preference, so the stored time advances only when the
					// answer was saved.
					cacheutils.setDiskCache(key, String.valueOf(System.currentTimeMillis() / 1000L));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
}
