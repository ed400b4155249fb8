/*
 * Gets the plugin list, using the disk cache unless isCacheDataFailure flags the entry at the
 * 24*60 limit, and otherwise requesting ApiUrl.url_plugin_index. Content from either source is
 * parsed into PluginInfo objects with Gson. The list is sent from the background thread to the
 * Handler as GET_PLUGIN_LIST, and freshly fetched content is written back to the cache. Nothing is
 * sent when content stays empty or a step throws, and the task result is always null.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.PluginInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * 获取好阅插件列表
 *
 */
public class PluginListUtil extends
		CommonAsyncTask<Void, Void, Void> {
	private static final String TAG = PluginListUtil.class.getSimpleName();
	private Handler handler;
	private CacheUtils cacheUtils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();

	public final static int GET_PLUGIN_LIST = 32;

	public PluginListUtil(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// The key is both the cache entry name and the key passed to getResult, so changing it
			// leaves any earlier cached list unused.
			String key = "plugin_list_3.6";
			// hasNet marks content as fetched rather than cached, so only freshly fetched data is
			// written back below.
			boolean hasNet = false;
			String content = "";
			if (!cacheUtils.isCacheDataFailure(key, 24*60)) {
				content = cacheUtils.getDiskCache(key);
			}

			if (StringUtils.isEmpty(content)) {
				hasNet = true;
				Map<String, Object> param = ApiUtil.addRequiredParam();
				Result result = ApiUtil.getResult(ApiUrl.url_plugin_index, param, false,
						key);
				if (result == null) {
					return null;
				}else{
					content = result.Content;
				}
			}
			ArrayList<PluginInfo> pluginInfos = new ArrayList<PluginInfo>();
			LogUtils.debug(TAG, "content:" + content + ";ArrayList<PluginInfo>:" + pluginInfos);
			if (!StringUtils.isEmpty(content)) {
					Type listType = new TypeToken<ArrayList<PluginInfo>>() {
					}.getType();
					// Parsing runs before the cache write, so content Gson cannot parse throws to
					// the outer catch and is never cached.
					pluginInfos = gson.fromJson(content, listType);
				if (hasNet) {
					try {
						cacheUtils.setDiskCache(key, content);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				LogUtils.debug(TAG, "handler:" + handler + ";pluginInfos:" + pluginInfos);
				handler.obtainMessage(GET_PLUGIN_LIST, pluginInfos).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

}
