/*
 * Requests a QifuParams object for a money amount. p[0] is sent as ggid and p[1] as money, and the
 * response Content is parsed with Gson. The Handler receives QIFU_RESULT with that object, or null
 * when no Result comes back or parsing fails.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.QifuParams;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

public class QifuUtil extends CommonAsyncTask<String, Void, QifuParams> {

	private Handler handler;

	public final static int QIFU_RESULT = 10005;

	public QifuUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	protected QifuParams doInBackground(String... p) {
		Result result = null;
		QifuParams params = null;
		// The argument order is ggid first, then money, the same order QifuQueryUtil uses for ggid
		// and out_order_id.
		String money=p[1];
		String ggid=p[0];
		Map<String, Object> map = ApiUtil.addRequiredParam();
		  map.put("money", money);
		  map.put("ggid",ggid);
		result = ApiUtil.getResult(ApiUrl.url_360pay_qifuReq, map, false, null);
		if(result==null){
			
		}else{
			
			try {
		        // A new Gson is built on each call, and a parse failure only logs, leaving params
		        // null.
		        Gson gson = new GsonBuilder().create();
		        params = gson.fromJson(result.Content, QifuParams.class);
		      } catch(Exception e) {
		    	  e.printStackTrace();
		    	  Log.e("------", "regist-->" + e.toString());
		      }
		}	 
		
		return params;
	}

	@Override
	protected void onPostExecute(QifuParams result) {
		super.onPostExecute(result);
		handler.obtainMessage(QIFU_RESULT, result).sendToTarget();
	}

}
