/*
 * Loads a user record for a given id on a background thread and reports it to a Handler as
 * USER_INFO_SUCCESS. Unless isRefresh is set, doInBackground first posts the copy cached under
 * key. getInfo then asks the server and parses the reply into a BookUser. Unless the user center
 * view reports getHasExit, it also stores the raw reply and the user's ggid_code in the disk
 * cache. onPostExecute posts the fresh result, so a caller can receive two messages, the cached
 * one first, and getUserInfo reads the same cached entry synchronously.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookUser;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class BookUserUtil extends CommonAsyncTask<String, Void, BookUser> {
	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	private boolean isRefresh;

	public BookUserUtil(Context context, Handler handler, boolean isRefresh) {
		this.handler = handler;
		this.isRefresh = isRefresh;
	}

	/**
	 * Public, static and non-final, so reassigning it changes the entry read on startup, the key
	 * handed to ApiUtil.getResult and the entry written in getInfo.
	 */
	public static String key = "user_info";
	/**
	 * Holds the last parsed user; the cached read and getInfo both overwrite it on the same
	 * instance.
	 */
	private BookUser bookUser;
	public static final int USER_INFO_SUCCESS = 1001;
	public static final int USER_INFO_FAILED = 1002;

	@Override
	protected void onPostExecute(BookUser result) {
		super.onPostExecute(result);
		// Sent with the success code even when result is null, so a handler must check the message
		// object rather than rely on the code.
		handler.obtainMessage(USER_INFO_SUCCESS, result).sendToTarget();
	}

	@Override
	protected BookUser doInBackground(String... args) {
		// The cached user is posted before the network call so the screen can fill at once; a
		// refresh skips it and waits for the server.
		if (!isRefresh) {
			try {
				if (!StringUtils.isEmpty(key)) {
					String cacheContent = CacheUtils.getInstance().getDiskCache(
							key);
					if (!StringUtils.isEmpty(cacheContent)) {
						Type listType = new TypeToken<BookUser>() {
						}.getType();
						bookUser = gson.fromJson(cacheContent, listType);
						handler.obtainMessage(USER_INFO_SUCCESS, bookUser)
								.sendToTarget();
					}
				}
			} catch (Exception e) {
				// A missing or unreadable cache entry is only logged; the network load below still
				// runs.
				e.printStackTrace();
			}
		}
		// args[0] is the id and must be present. Only an exact second argument "cacheRefresh" adds
		// delcache=1, so execute("42", "cacheRefresh") sends ggid=42 with delcache=1, while
		// execute("42") sends ggid=42 alone.
		if (args.length >= 2) {
			return getInfo(args[0].toString(), args[1]);
		} else {
			return getInfo(args[0].toString(), "");
		}
	}

	private BookUser getInfo(String ggid, String cacheRefresh) {
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("ggid", ggid);
		if (cacheRefresh.equals("cacheRefresh")) {
			params.put("delcache", 1);
		}
		Result result = null;
		try {
			result = ApiUtil.getResult(ApiUrl.url_user_info, params, true, key);
			if (result == null) {
				return null;
			}
		} catch (Exception e) {
			// If getResult throws, result stays null and result.Content in the next block throws
			// inside its try, so null is returned and nothing is cached.
			e.printStackTrace();
		}
		try {
			Type listType = new TypeToken<BookUser>() {
			}.getType();
			bookUser = gson.fromJson(result.Content, listType);
		} catch (Exception e) {
			e.printStackTrace();
			// A reply that is not a user is neither cached nor returned.
			return null;
		}
		// While the user center view reports getHasExit, the parsed user is still returned but
		// neither cache entry is written.
		boolean isHasExit = false;
		try {
			if (ReaderApplication.getInstance().userCenterView != null) {
				isHasExit = ReaderApplication.getInstance().userCenterView
						.getHasExit();
			}
			if (!isHasExit) {
				cacheutils.setDiskCache(key, result.Content);
				cacheutils.setDiskCache("ggid", bookUser.ggid_code);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bookUser;
	}

	/**
	 * 获取用户信息
	 */
	public static BookUser getUserInfo() {
		// Returns null when nothing is cached or the cached text fails to parse; no network call
		// is made.
		String cacheContent = CacheUtils.getInstance().getDiskCache("user_info");
		BookUser user = null;
		if (!StringUtils.isEmpty(cacheContent)) {
			try {
				Type listType = new TypeToken<BookUser>() {
				}.getType();
				user = new Gson().fromJson(cacheContent, listType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return user;
	}
}
