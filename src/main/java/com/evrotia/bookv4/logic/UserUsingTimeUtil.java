/*
 * Reports how long the app was used and then ends the app's process. doInBackground sends the
 * minutes given to the constructor together with the user's ggid, and kills the process whatever
 * the reply.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

public class UserUsingTimeUtil extends CommonAsyncTask<Void,Void, Boolean> {
	 public static final int SUBMIT_USER_USING_TIME = 1001;
     /**
      * Sent as given in the "time" field; the constructor does not check its format.
      */
     private String min;
     private Handler handler;
	 public UserUsingTimeUtil(String min,Handler handler) {
		 this.min = min;
		 this.handler = handler;
	}
	@Override
	protected Boolean doInBackground(Void... param) {
		System.out.println("<<<<<<<<<<<<exit doInBackground");
		boolean reported = getResponse();
		// The report is sent first because the process is ended right after it, whatever the
		// outcome.
		android.os.Process.killProcess(android.os.Process.myPid());       // 获取PID 
  		System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
		return reported;
	}

	private boolean getResponse(){
    	Map<String, Object> params = ApiUtil.addRequiredParam();
    	params.put("time", this.min);
		params.put("ggid", CacheUtils.getInstance().getDiskCache("ggid"));
  		Result result = ApiUtil.getResult(ApiUrl.url_user_using_time, params,false,null);
  		// True only when a Result arrived and its Success flag is set.
  		if (result == null) {
  			return false;
  		}else if(!result.Success){
  			return false;
  		}
		return true;
    }

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Carries only the message code, not the Boolean result.
		this.handler.sendEmptyMessage(SUBMIT_USER_USING_TIME);
	}

}
