/*
 * Sends a sign-in request for the date given as the first execute argument, with the ggid taken
 * from the disk cache. The server's Result goes unchanged to the Handler as USER_ATTEND.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

/**
 * 签到请求
 * 
 */
public class AttendUtil extends CommonAsyncTask<String, Void, com.evrotia.bookv4.been.Result> {
	  private Handler handler;
	  public static final int USER_ATTEND = 1001; 
	  private CacheUtils cacheutils = CacheUtils.getInstance();
	  public AttendUtil(Context context,Handler handler){
		  this.handler = handler;
	  }
	  @Override
	  protected com.evrotia.bookv4.been.Result doInBackground(String...params) {
		  Map<String, Object> mrequest = ApiUtil.addRequiredParam();
	      mrequest.put("date",params[0]);
	      mrequest.put("ggid",cacheutils.getDiskCache("ggid"));
		  // Nothing is parsed here: the handler receives whatever getResult2 returns, including
		  // null, and must read Success and Content itself.
		  com.evrotia.bookv4.been.Result result = ApiUtil.getResult2(ApiUrl.url_user_attend, mrequest, false, null);
		  return result;
	  }
	    @Override
		protected void onPostExecute(com.evrotia.bookv4.been.Result result) {
			super.onPostExecute(result);
			handler.obtainMessage(USER_ATTEND, result).sendToTarget();
		}
}
