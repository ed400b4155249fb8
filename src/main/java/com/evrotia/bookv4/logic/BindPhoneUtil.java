/*
 * Binds a mobile number to the current user. The three execute arguments are sent as mobile,
 * checkCode and mobileCode along with the URL-encoded ggid from the disk cache. The server's
 * Result goes unchanged to the Handler as BIND_RESULT.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 手机号码绑定请求
 * 
 */
public class BindPhoneUtil extends CommonAsyncTask<String, Void, com.evrotia.bookv4.been.Result> {
	  private Handler handler;
	  public static final int BIND_RESULT = 25; 
	  public BindPhoneUtil(Handler handler){
		  this.handler = handler;
	  }
	  @Override
	  protected com.evrotia.bookv4.been.Result doInBackground(String... params) {
		  com.evrotia.bookv4.been.Result result=null;
          // Fewer than three arguments sends no request and posts null.
          if(params!=null&&params.length>2){
        	  Map<String, Object> request = ApiUtil.addRequiredParam();
        	  request.put("mobile", params[0]);
        	  request.put("checkCode", params[1]);
        	  request.put("mobileCode", params[2]);
        	  try
			{
        		  String ggid = CacheUtils.getInstance().getDiskCache("ggid");
        		  // UTF-8 is always supported by the Java runtime, so the catch below does not run
        		  // in practice.
        		  ggid = URLEncoder.encode(ggid, "UTF-8");
        	     request.put("ggid", ggid);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
        	  result = ApiUtil.getResult2(ApiUrl.url_bind_phone, request, false, null);
          }
          if(result==null){
        	result = null;
          }
		  return result;
	  }
	    @Override
		protected void onPostExecute(com.evrotia.bookv4.been.Result result) {
			super.onPostExecute(result);
			handler.obtainMessage(BIND_RESULT,result).sendToTarget();
		}

}
