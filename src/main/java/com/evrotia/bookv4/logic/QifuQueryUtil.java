/*
 * Queries an order's status on a background thread. The first argument is sent as ggid and the
 * second as out_order_id, and the response Content is mapped onto a QifuQueryResult with Gson. The
 * Handler receives QIFU_RESULT with that object, or null when no Result comes back or the JSON
 * does not parse.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.QifuQueryResult;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

public class QifuQueryUtil extends CommonAsyncTask<String, Void, QifuQueryResult> {

	private Handler handler;
    private Gson gson = new GsonBuilder().create();
	/**
	 * The same value 1001 is used by RankUtil.GET_RANK_LIST and LoginQQUtil.USER_LOGIN_QQ_SUCCESS,
	 * so a Handler that receives more than one of these must tell them apart by obj type.
	 */
	public final static int QIFU_RESULT = 1001;

	public QifuQueryUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	protected QifuQueryResult doInBackground(String... p) {
				QifuQueryResult qifuQueryResult = null;
				String ggid=p[0];
				String out_order_id=p[1];
				Map<String, Object> params = ApiUtil.addRequiredParam();
				params.put("out_order_id", out_order_id);
				params.put("ggid", ggid);
				Result result = ApiUtil.getResult(ApiUrl.url_360pay_order_status, params, false, null);
				if(result==null){
					
				}else{
					try {
						// Any parse exception is caught and logged, and the null result is passed
						// on.
						qifuQueryResult = gson.fromJson(result.Content, QifuQueryResult.class);
					} catch(Exception e) {
						e.printStackTrace();
						Log.e("------", "regist-->" + e.toString());
					}
				}	
				return qifuQueryResult;
	}

	@Override
	protected void onPostExecute(QifuQueryResult result) {
		super.onPostExecute(result);
		handler.obtainMessage(QIFU_RESULT, result).sendToTarget();
	}

}
