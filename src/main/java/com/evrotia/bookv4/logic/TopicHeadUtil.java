/*
 * Fetches the single head topic for the user named by the cached ggid and passes it to the handler
 * with what 1. Unlike the list tasks, it parses the content into one TopicBean. On success it
 * caches the raw text under "recomment", a key also written by the hot, guess and belong-me tasks.
 * When the request yields null or the content fails to parse, the handler receives null.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.TopicBean;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.lang.reflect.Type;
import java.util.Map;

public class TopicHeadUtil extends CommonAsyncTask<Void, Void, TopicBean> {
	private Handler handler;
	private static CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	
	
	public TopicHeadUtil(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected TopicBean doInBackground(Void... params) {
		String key = "recomment";
		TopicBean topicBean = null;
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put(ApiUrl.ggid, cacheutils.getDiskCache("ggid"));
		Result result = ApiUtil.getResult(ApiUrl.url_topic_get_head, param, false, null);
		if(result != null){
			try {
				Type type = new TypeToken<TopicBean>(){}.getType();
				topicBean = gson.fromJson(result.Content, type);
				
				// Reached only if fromJson did not throw, so only content that parsed as a
				// TopicBean is cached.
				cacheutils.setDiskCache(key, result.Content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			String contentString = cacheutils.getDiskCache(key);
			if (!StringUtils.isEmpty(contentString)) {
				Type type = new TypeToken<TopicBean>(){}.getType();
			}

		}
			return topicBean;
	}
	@Override
	protected void onPostExecute(TopicBean result) {
		super.onPostExecute(result);
			handler.obtainMessage(1, result).sendToTarget();
	}

}
