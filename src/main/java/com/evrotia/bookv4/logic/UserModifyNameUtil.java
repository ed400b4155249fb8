/*
 * Sends a nickname change to the server in the background and posts the server's Result to the
 * handler as MODIFY_NAME_SUCCESS. The task takes the ggid and the new nickname, in that order. A
 * static helper reads the cached user profile from the "user_info" disk entry.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookUser;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

public class UserModifyNameUtil extends CommonAsyncTask<String, Void, Result> {
	public static final int MODIFY_NAME_SUCCESS = 10001;
	private Handler handler;
	public UserModifyNameUtil(Context context,Handler handler){
		this.handler = handler;
	}
	
	 @Override
	    protected void onPostExecute(Result result) {
	        super.onPostExecute(result);
	        // Posted on every outcome, so the handler must check both for a null object, which
	        // means a failed request, and for the Result's own Success flag.
	        handler.obtainMessage(MODIFY_NAME_SUCCESS, result).sendToTarget();
	    }

	@Override
	protected Result doInBackground(String... params) {
		return setUserName(params[0].toString(),params[1].toString());
	}
	 /**
     * 修改用户昵称
     * newNickName
     * @return
     */
    private Result setUserName(String ggid,String newNickName){
    	Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("ggid", ggid);
		try {
			// The nickname is URL-encoded as UTF-8, so the percent-encoded form is what goes into
			// the request parameters.
			params.put("newNickName", URLEncoder.encode(newNickName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
  		Result result = ApiUtil.getResult2(ApiUrl.updateNickName, params, true, null);
  		// Returns null for a failed request; otherwise it returns the Result as received, whether
  		// or not the change succeeded.
  		if (result == null) {
  			return null;
  		}else {
  			return result;
  		}
    }
    /**
     * 获取最新的用户信息
     * @return
     */
    public static BookUser getUserInfo(){
    	String key = "user_info";
    	// Returns null when the entry is empty or its JSON cannot be parsed into a BookUser.
    	String content = CacheUtils.getInstance().getDiskCache(key);
    	BookUser locuserInfo = null;
    	if(!StringUtils.isEmpty(content)){
	    	try {
		 		 Type type = new TypeToken<BookUser>(){}.getType();
		 		 locuserInfo = new Gson().fromJson(content, type);
		 	} catch (Exception e) {
		 		e.printStackTrace();
		 	}
    	}
    	return locuserInfo;
    }
}
