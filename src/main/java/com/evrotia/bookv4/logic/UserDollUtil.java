/*
 * Fetches the doll list for the current user, whose ggid is read from the disk cache, and posts it
 * to the handler as GET_DOLL. A fresh disk copy under "doll_info_" plus the ggid is used unless
 * mustRefresh is set; otherwise the server is asked. The parsed list, or null when the request or
 * parsing fails, reaches the handler through onPostExecute when the task completes.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Doll;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.util.List;
import java.util.Map;

public class UserDollUtil extends CommonAsyncTask<String, Void, List<Doll> > {

	public static final int GET_DOLL = 10001;

	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Handler handler;
	/**
	 * When true, the disk copy is ignored even if it is still fresh.
	 */
	private boolean mustRefresh;
	
	
	public UserDollUtil(Context context, Handler handler,boolean mustRefresh) {
		this.handler = handler;
		this.mustRefresh = mustRefresh;
	}

	
	@Override
	protected List<Doll> doInBackground(String... arg0) {
		List<Doll> list = null;
		String key = "doll_info_";
		key = key + cacheutils.getDiskCache("ggid");
		String cacheContent = "";
		try {
			// The cache is read only when it is fresh and not forced. Otherwise cacheContent stays empty and
			// the server is asked.
			if(!cacheutils.isCacheDataFailure(
					key,
					1440) && !mustRefresh){
						cacheContent = cacheutils.getDiskCache(key);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		// An empty value covers a stale cache, a forced refresh and a missing entry alike.
		if(StringUtils.isEmpty(cacheContent)) {
			//缓存失效了，或者没有数据更新
			//去请求服务器
			Map<String, Object> params = ApiUtil.addRequiredParam();
			params.put("ggid", cacheutils.getDiskCache("ggid"));
			
			Result result = ApiUtil.getResult(ApiUrl.url_user_attend_doll, params, false, null);
			
			if(result == null) {
				// A failed request returns null, which onPostExecute still posts, so the caller
				// gets a GET_DOLL message on this path too.
				return list;
			}
			
			try {
				Gson gson = new GsonBuilder().create();
				// The reply is parsed but not written back to the disk cache here.
				list = gson.fromJson(result.Content, new TypeToken<List<Doll>>(){}.getType());
				
			} catch (Exception e) {
				try {
					e.printStackTrace();
				
				}catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		
			
		} else {
			try {
				list = new GsonBuilder().create().fromJson(cacheContent, new TypeToken<List<Doll>>(){}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}
	
	  @Override
	    protected void onPostExecute(List<Doll> result) {
	        super.onPostExecute(result);
	        handler.obtainMessage(GET_DOLL, result).sendToTarget();
	    }
}
