/*
 * Sends a recommendation for a book in the background and posts whatever Result came back, null
 * included, as COMMETN_SUCCESS. Receivers must check the Result themselves.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

public class RecommendUtil extends CommonAsyncTask<Integer, Void, Result>{
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Handler handler;
	public static final int COMMETN_SUCCESS = 10001;
	public RecommendUtil(Context context , Handler handler) {
		this.handler = handler;
	
	}
	
	@Override
	protected Result doInBackground(Integer... param) {
		Map<String, Object> params = ApiUtil.addRequiredParam();
		// Callers pass two Integers in order: the book id, then the num value. Fewer than two
		// makes the array access throw inside the background call.
		params.put("bookid", param[0]);
		params.put("num", param[1]);
		params.put("ggid", cacheutils.getDiskCache("ggid"));
		Result result = ApiUtil.getResult2(ApiUrl.url_intro_recommend, params, false, null);
		return result;
	}
	
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		handler.obtainMessage(COMMETN_SUCCESS, result).sendToTarget();
	}

}
