/*
 * Fetches a verification code for a phone number off the main thread: doInBackground sends the
 * number and the constructor's type to the verification-code endpoint, and onPostExecute hands
 * whatever Result comes back to the handler as a GET_VERIFICATION_CODE message.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

public class VerificationCodeUtil extends CommonAsyncTask<String, Void, Result> {
	private Handler handler;
	private String type;
	public static final int GET_VERIFICATION_CODE = 21;

	public VerificationCodeUtil(Handler handler, String type) {
		this.handler = handler;
		this.type = type;
	}

	@Override
	protected Result doInBackground(String... params) {
		// With no argument the mobile field is sent as an empty string instead of failing on
		// params[0].
		String phoneNum = "";
		if (params != null && params.length > 0) {
			phoneNum = params[0];
		}
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("mobile", phoneNum);
		param.put("type", type);
		Result regRes = ApiUtil.getResult2(
				ApiUrl.url_get_verification_vode, param, false, null);
		return regRes;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_VERIFICATION_CODE, result).sendToTarget();
	}

}
