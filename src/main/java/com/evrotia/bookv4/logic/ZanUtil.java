/*
 * Posts ggid and topicId to the url_zan endpoint off the main thread and turns the Result into one
 * of three handler messages: ZAN_SUCCESS, ZAN_HIT or ZAN_FAILED.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

public class ZanUtil extends CommonAsyncTask<Void, Void, Result> {
	private Handler handler;
	private String topicId,ggid;
	public static final int ZAN_SUCCESS = 1003;
	public static final int ZAN_HIT = 1004;
	public static final int ZAN_FAILED = 1005;
	public ZanUtil(Context context, Handler handler, String topicId, String ggid) {
		this.handler = handler;
		this.topicId = topicId;
		this.ggid = ggid;
	}
	@Override
	protected Result doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("ggid", ggid);
		// topicId travels in the uid field.
		param.put("uid", topicId);
		Result regRes = ApiUtil.getResult2(ApiUrl.url_zan, param, true, null);
		return regRes;
	}
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// A null Result counts as failure and is passed on as null.
		if (result == null) {
			handler.obtainMessage(ZAN_FAILED,result).sendToTarget();
		} else if (result.Success) {
			handler.obtainMessage(ZAN_SUCCESS,result).sendToTarget();
		}else if (!result.Success) {
			// Only the exact ErrorMsg is_hit yields ZAN_HIT; any other text, including a different
			// letter case, yields ZAN_FAILED, and ErrorMsg must be non-null here.
			if(result.ErrorMsg.equals("is_hit")){
				handler.obtainMessage(ZAN_HIT,result).sendToTarget();
			}else{
				handler.obtainMessage(ZAN_FAILED,result).sendToTarget();
			}
		}
		
	}
}
