/*
 * Sends a password change request with the cached ggid, the old password, the new password and its
 * repeat under oldpwd, newpwd and newpwdtwo. The Result from getResult, which may be null, is
 * passed unchanged to the handler with what UPDATE_PASSWORD. The caller has to check whether the
 * change succeeded.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

public class UpdatePasswordUtil extends CommonAsyncTask<Void, Void, Result> {
	public static final int UPDATE_PASSWORD = 100011;
	private Handler handler;
	private static CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	private String oldPwd;
	private String newPwd;
	private String newAgainPwd;
	
	
	public UpdatePasswordUtil(Handler handler, String oldPwd, String newPwd, String newAgainPwd) {
		this.handler = handler;
		this.oldPwd = oldPwd;
		this.newPwd = newPwd;
		this.newAgainPwd = newAgainPwd;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put(ApiUrl.ggid, cacheutils.getDiskCache("ggid"));
		param.put("oldpwd", oldPwd);
		param.put("newpwd", newPwd);
		param.put("newpwdtwo", newAgainPwd);
		
		Result result = ApiUtil.getResult(ApiUrl.url_update_password, param, false, null);
		
		return result;
	}
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
			handler.obtainMessage(UPDATE_PASSWORD, result).sendToTarget();
	}

}
