/*
 * Fetches the search hot-word list from the server and stores it locally through SearchKeyDaoUtil.
 * doInBackground is a plain public method that runs on the calling thread. It builds the base
 * parameters, adds the encoded ggid, calls ApiClient.http_get, parses the JSON content into
 * SearchKey objects and saves them. It returns true only when the server reports success with
 * non-empty content that parses, and false in every other case.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.SearchKey;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppException;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 获取搜索热词并保存到本地
 */
public class SearchKeyUtil{	
	
	private List<SearchKey> searchKeyList;
	
	private Context context;
	
	public SearchKeyUtil(Context context) {
		super();
		this.context = context;
	}

	public Boolean doInBackground(Void... params) {
		//获取轻量级的key_value参数
		Map<String, Object> param =ApiUtil.addRequiredParam();
		try {
			// If the cached ggid is null, URLEncoder.encode throws; the catch swallows this and
			// the request goes out without ggid.
			param.put("ggid", URLEncoder.encode(CacheUtils.getInstance().getDiskCache("ggid"), "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Result result = null;
		try {
			result = ApiClient.http_get(ApiUrl.url_get_search_key_list, param, true,false);
		} catch (AppException e) {
			e.printStackTrace();
		}
		if (result == null) {
			return false;
		}else if (result.Success && result.Content != null && !result.Content.equals("")) {
			try {
				Type type = new TypeToken<List<SearchKey>>(){}.getType();
				Gson gson=new Gson();
				searchKeyList = gson.fromJson(result.Content, type);
				if (searchKeyList!=null && !searchKeyList.isEmpty()) {
					SearchKeyDaoUtil daoUtil = new SearchKeyDaoUtil(context);
					daoUtil.saveKeys(searchKeyList);
				}
				// True is returned even when the parsed list is empty; in that case nothing is
				// saved.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
		
	}


	
}
