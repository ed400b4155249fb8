/*
 * Fetches the topics that belong to the current user, using the cached ggid, and passes the parsed
 * list to the handler with what 4. doInBackground parses the response content into a TopicBean
 * list. Only when parsing succeeds does it store the raw content under the disk key "recomment",
 * which the head, hot and guess topic tasks also write. onPostExecute posts the list, or null when
 * the request or parsing failed.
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

public class TopicBelongMeUtil extends CommonAsyncTask<Void, Void, List<TopicBean>> {
	private Handler handler;
	private static CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	
	
	public TopicBelongMeUtil(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected List<TopicBean> doInBackground(Void... params) {
		String key = "recomment";
		List<TopicBean> topicBean = null;
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put(ApiUrl.ggid, cacheutils.getDiskCache("ggid"));
		Result result = ApiUtil.getResult(ApiUrl.url_topic_get_belong_me, param, false, null);
		if(result != null){
			try {
				Type type = new TypeToken<List<TopicBean>>(){}.getType();
				topicBean = gson.fromJson(result.Content, type);
				// This runs after fromJson, so content that fails to parse throws first and is
				// never cached.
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
		// This is non-null only when getResult gave a result and its content parsed.
		return topicBean;
	}
	@Override
	protected void onPostExecute(List<TopicBean> result) {
		super.onPostExecute(result);
			handler.obtainMessage(4, result).sendToTarget();
	}

}
