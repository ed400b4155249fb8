/*
 * Logs in with an open id on a background thread. doInBackground passes its first argument to
 * login, which posts it as open_id through ApiUtil.getResult and caches the returned Content on
 * disk under "ggid". The Boolean outcome then reaches the Handler in onPostExecute as the
 * message's obj.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.IOException;
import java.util.Map;

public class LoginQQUtil extends CommonAsyncTask<String, Void, Boolean> {

	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();

	public final static int USER_LOGIN_QQ_SUCCESS = 1001;
	public final static int USER_LOGIN_QQ_FAILED = 1002;

	public LoginQQUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	private boolean login(String qq) {
		boolean result = false;
		String key = "ggid";
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("open_id", qq);
		// getResult gives a Result only when Success is set and Content is non-empty, so a non-null
		// Result is a login, and its Content is cached under "ggid".
		Result rs = ApiUtil.getResult(ApiUrl.url_QQ_user_login, params, false, key);
		// A failed cache write is only printed, so the method still returns true once a Result has
		// arrived.
		if (rs != null) {
			try {
				cacheutils.setDiskCache(key, rs.Content);
				Log.i("qqlogin", "ggid cached");
			} catch (IOException e) {
				e.printStackTrace();
			}
			result = true;
		}
		return result;
	}

	@Override
	protected Boolean doInBackground(String... p) {
		// Callers must pass at least one string, and p[0] is the open id.
		return login(p[0].toString());
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The outcome travels only in obj as a Boolean, and the what code is the same for true and
		// false.
		handler.obtainMessage(USER_LOGIN_QQ_SUCCESS, result).sendToTarget();
	}

}
