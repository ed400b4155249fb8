/*
 * Sends a private message on behalf of the ggid given to the constructor. doInBackground takes the
 * message text and a value sent as desggid, URL-encodes the text, and posts both through
 * ApiUtil.getResult. The Handler receives SEND_USERCARD with the response Content on success. It
 * receives null when fewer than two arguments are given, no Result comes back, or Success is
 * false.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 个人信息发送私信
 * 
 * 
 */
public class PrivateMessageUtil extends
		CommonAsyncTask<String, Void, String> {
	private Handler handler;
	private String ggid;
	public final static int SEND_USERCARD = 34;

	public PrivateMessageUtil(String ggid, Handler handler) {
		this.handler = handler;
		this.ggid = ggid;
	}

	@Override
	protected String doInBackground(String... param) {
		if(param != null && param.length > 1) {
			Map<String, Object> params = ApiUtil.addRequiredParam();
			Result result = null;
			params.put("ggid", ggid);
			try {
				params.put("content", URLEncoder.encode(param[0], "utf-8"));
				params.put("desggid", param[1]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			result = ApiUtil.getResult(
					ApiUrl.sendPrivateMessage,
					params, false, null,true);
			// A Result with Success false counts as failure here, so callers see null rather than
			// an error body.
			if (result == null || !result.Success) {
				return null;
			}else{
				return result.Content;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		handler.obtainMessage(SEND_USERCARD, result).sendToTarget();
	}

}
