/*
 * Fetches the user's topic history, using the cached ggid, and passes the parsed TopicBean list to
 * the handler with what 273. Unlike the other topic tasks, it caches the raw response under its
 * own key "topic_history", so its entry is not shared with them. The list is null whenever
 * getResult gives null or the content fails to parse.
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
import java.util.List;
import java.util.Map;

public class TopicHistoryUtil extends CommonAsyncTask<Void, Void, List<TopicBean>> {
	public static final int COMMETN_SUCCESS = 10001;
	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	
	
	public TopicHistoryUtil(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected List<TopicBean> doInBackground(Void... params) {
		String key = "topic_history";
		List<TopicBean> topicBean = null;
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put(ApiUrl.ggid, cacheutils.getDiskCache("ggid"));
		Result result = ApiUtil.getResult(ApiUrl.url_topic_get_history, param, false, null);
		if(result != null){
			try {
				Type type = new TypeToken<List<TopicBean>>(){}.getType();
				topicBean = gson.fromJson(result.Content, type);
				
				// The cache write follows parsing, so a parse exception leaves the previous
				// "topic_history" entry in place.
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
	protected void onPostExecute(List<TopicBean> result) {
		super.onPostExecute(result);
			// The receiver gets null when the fetch or the parse failed, so it has to check before
			// using the list.
			handler.obtainMessage(273, result).sendToTarget();
	}

}
