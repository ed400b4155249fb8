/*
 * Fetches the "guess" topic list for the user named by the cached ggid and passes it to the
 * handler with what 3. The response content is parsed into a TopicBean list. The raw text is then
 * stored under "recomment", the same disk key used by the head, hot and belong-me tasks, so that
 * entry holds whichever of them wrote last. A failed request or parse leaves the posted value
 * null.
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

public class TopicGuessUtil extends CommonAsyncTask<Void, Void, List<TopicBean>> {
	private Handler handler;
	private static CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	
	public TopicGuessUtil(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected List<TopicBean> doInBackground(Void... params) {
		String key = "recomment";
		List<TopicBean> topicBean = null;
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put(ApiUrl.ggid, cacheutils.getDiskCache("ggid"));
		Result result = ApiUtil.getResult(ApiUrl.url_topic_get_guess, param, false, null);
		if(result != null){
			try {
				Type type = new TypeToken<List<TopicBean>>(){}.getType();
				topicBean = gson.fromJson(result.Content, type);
				
				// The cache is written only after a successful parse; a parse exception skips the
				// write and leaves topicBean null.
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
			// The handler tells this list apart from the other topic tasks' lists by the what
			// value 3.
			handler.obtainMessage(3, result).sendToTarget();
	}

}
