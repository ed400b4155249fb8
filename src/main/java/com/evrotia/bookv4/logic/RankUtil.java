/*
 * Loads a ranked book list keyed by four integers sent as type, sort, pn and ps. doInBackground
 * first tries the disk cache: any age when offline, and online only while isCacheDataFailure
 * allows it at 24*60. It then requests ApiUrl.url_rank_list and caches a successful body, with
 * getCache as the fallback. The List<BookInfo>, or null, reaches the Handler as GET_RANK_LIST.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class RankUtil extends CommonAsyncTask<Integer, Void, List<BookInfo>>  {
	
	
	private Handler handler;
	private CacheUtils cacheutils=CacheUtils.getInstance();
	private Gson gson=new GsonBuilder().create();
	public final static int GET_RANK_LIST = 1001;
	
	public RankUtil(Context context,Handler handler){
		this.handler=handler;
	}

	@Override
	protected List<BookInfo> doInBackground(Integer... rank) {
		// The key joins all four arguments, so each combination has its own entry; for example, 2,
		// 1, 1, 20 gives "rank_2_1_1_20".
		String key="rank_"+rank[0]+"_"+rank[1]+"_"+rank[2]+"_"+rank[3];
		String content=null;
		
		try {
		//获取缓存
		if(!AppContext.isNetworkConnected(ReaderApplication.getInstance())){
			content=cacheutils.getDiskCache(key);
		}else{
			if(!cacheutils.isCacheDataFailure(key, 24*60)){
				content=cacheutils.getDiskCache(key);
			}
		}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		List<BookInfo> bookList = null;
		// If cached content fails to parse, control falls through to the network path instead of
		// returning.
		if(!StringUtils.isEmpty(content)){
			try {
				Type listType = new TypeToken<List<BookInfo>>() {
				}.getType();
				bookList=gson.fromJson(content, listType);
				return bookList;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Reaching here offline means the cache was empty or unparseable, so getCache reads the
		// same entry again and yields null in that case.
		if(!AppContext.isNetworkConnected(ReaderApplication.getInstance())){
			return getCache(key);
		}
		
		
		Map<String, Object> map = ApiUtil.addRequiredParam();
		map.put("type", rank[0]);
		map.put("sort", rank[1]);
		map.put("pn", rank[2]);
		map.put("ps", rank[3]);
		Result result=null;
		try {
			result = ApiClient.http_get(ApiUrl.url_rank_list, map, true, false);
		} catch (AppException e) {
			e.printStackTrace();
		}
		if (result==null) {
			return getCache(key);
		} else {
			if (result.Success&&result.Content != null&&!result.Content.equals("")) {
				try {
					Type listType = new TypeToken<List<BookInfo>>() {
					}.getType();
					bookList=gson.fromJson(result.Content, listType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The body is written under this combination's key after the parse, replacing any
				// older entry.
				try {
					cacheutils.setDiskCache(key, result.Content);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return bookList;
			} else {
				if(!result.Success){
					System.out.println("排行榜数据错误-->"+result.ErrorMsg);
				}
				// getCache reads the cache only while offline, so an online request that fails or
				// returns empty content delivers null.
				return getCache(key);	
			}
		}

	}
	/**
	 * Returns the cached list only when the device is offline; when online, content stays empty
	 * and null is returned.
	 */
	private List<BookInfo> getCache(String key){
		String content="";
		
		try {
		if(!AppContext.isNetworkConnected(ReaderApplication.getInstance())){
			content=cacheutils.getDiskCache(key);
		}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		List<BookInfo> bookList = null;
		if(!StringUtils.isEmpty(content)){
			try {
				Type listType = new TypeToken<List<BookInfo>>() {
				}.getType();
				bookList=gson.fromJson(content, listType);
				return bookList;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	

	@Override
	protected void onPostExecute(List<BookInfo> result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_RANK_LIST, result).sendToTarget();
	}
}
