/*
 * Loads "guess you like" books for a style, page size and page number, and posts them as
 * BOUTIQUE_GUESS_LABEL_SUCCESS. doInBackground is a plain method, so it runs on whatever thread
 * calls it. A non-empty disk copy for that style and page is used with no age check. Otherwise, if
 * the network is up, the server is asked, and a non-empty reply list is cached. Failure paths post
 * null through onPostExecute.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 猜你喜欢
 *
 */
public class UserLabelBookUtil {
	public static final int BOUTIQUE_GUESS_LABEL = 1002;
	public static final int BOUTIQUE_GUESS_LABEL_SUCCESS = 19;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
    private Handler handler;
    
    /**
     * Set from the parameters as style id, page size and page number, in that order; they keep
     * their values between calls on the same instance.
     */
    private String style_id ;
    private String ps ;
    private String pn ;
    private boolean refresh ;
    
    public UserLabelBookUtil(Context context,Handler handler,boolean refresh){
    	this.handler = handler;
    	this.refresh = refresh;
    }

	public void doInBackground(String... param) {
		if (param != null && param.length > 0) {
			style_id = param[0];
			ps = param[1];
			pn = param[2];
		}
		
		// For example, style "5" and page "2" give "boutique_label_like_3.2_5_2", so each page is
		// cached on its own.
		String key = "boutique_label_like_3.2_" + style_id+"_" + pn;
		if(!StringUtils.isEmpty(cacheutils.getDiskCache(key))){
			List<BookInfo> list = getGuessInfo(cacheutils.getDiskCache(key));// 从缓存从取数据
			onPostExecute(list);
			return;
		}
		
		if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			onPostExecute(null);
			return;
		}
		List<BookInfo> list = null;
		Result result = null;
		Map<String, Object> params = new HashMap<String, Object>();
		if (param != null && param.length > 0)
			params.put("stype_id", param[0]);
		params.put("ps", param[1]);
		params.put("pn", param[2]);

		try {
			result = ApiClient.http_get(ApiUrl.url_guess_label_style, params, true, false);
		} catch (AppException e) {
			e.printStackTrace();
		}
		if (result == null) {
			onPostExecute(null);
			return;
		}
		if (result.Success) {
			if (result.Content != null && !result.Content.equals("")) {
				try {
					list = getGuessInfo(result.Content);
					// An empty or unparsable reply does not replace the cached entry; the list
					// read from the cache (null if there is none) is sent instead.
					if(list != null && !list.isEmpty()){
						cacheutils.setDiskCache(key, result.Content);
					}else{
						//如果缓存中有数据则用缓存中的数据
						list = getGuessInfo(cacheutils.getDiskCache(key));
					}
					onPostExecute(list);
				} catch (Exception e) {
					e.printStackTrace();
					onPostExecute(null);
				}
			} else
			onPostExecute(null);
		} else {
			onPostExecute(null);
		}
	}
	
	private List<BookInfo> getGuessInfo(String content) {
		List<BookInfo> list = null;
		try {
			Type type = new TypeToken<List<BookInfo>>() {}.getType();
			list = gson.fromJson(content, type);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	protected void onPostExecute(List<BookInfo> result) {
		// The list, or null, becomes the message's obj.
		handler.obtainMessage(BOUTIQUE_GUESS_LABEL_SUCCESS, result).sendToTarget();
	}
}
