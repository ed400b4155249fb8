/*
 * Logs in with a login name and password on a background thread. It caches the returned Content on
 * disk under "ggid" when the response has Success set and non-empty Content. The Result, or null,
 * is passed unchanged to the Handler as USER_LOGIN, so the receiver checks Success itself.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.util.Map;

public class LoginUtil extends CommonAsyncTask<String, Void, Result> {

	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();

	public final static int USER_LOGIN = 1000;

	public LoginUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	private Result login(String username, String pwd) {
		Result result = null;
		String key = "ggid";
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("login_name", username);
		params.put("login_pwd", pwd);
		result = ApiUtil.getResult2(ApiUrl.url_new_user_login, params, false, key);
		if (result == null) {
			result = null;
		} else {
			// Only a successful, non-empty response replaces the cached ggid; after a failed login
			// the earlier cached value stays on disk.
			if (result.Success && !StringUtils.isEmpty(result.Content)) {
				try {
					cacheutils.setDiskCache(key, result.Content);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	protected Result doInBackground(String... p) {
		// Expects at least two strings: p[0] is sent as login_name and p[1] as login_pwd.
		return login(p[0].toString(), p[1].toString());
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		handler.obtainMessage(USER_LOGIN, result).sendToTarget();
	}

}
