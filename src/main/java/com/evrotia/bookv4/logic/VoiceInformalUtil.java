/*
 * Loads a book's audio list cache-first on a background thread. A non-empty cached JSON list is
 * decoded and posted to the handler at once. The server is asked only when the cache is empty or
 * isCacheDataFailure(key, 120) reports it, and a parsed reply overwrites the cache. onPostExecute
 * posts the final list again, so the handler can get VOICE_INFORMAL_RESULT twice, the second time
 * with null when the fetch fails.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.VoiceData;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class VoiceInformalUtil extends CommonAsyncTask<String, Void, List<VoiceData>> {

	private Handler handler;
	public static final int VOICE_INFORMAL_RESULT = 1012;
	private CacheUtils cacheutils = CacheUtils.getInstance();

	public VoiceInformalUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	protected List<VoiceData> doInBackground(String... params) {
		List<VoiceData> list = null;
		// Needs bookid, page number and page size in params[0..2]; only the bookid is in the cache
		// key, so all pages of one book share one entry.
		String key = "voice_informal" + params[0];

		String cacheContent = cacheutils.getDiskCache(key);

		Gson gson = new GsonBuilder().create();
		if (!StringUtils.isEmpty(cacheContent)) {
			list = gson.fromJson(cacheContent,
					new TypeToken<List<VoiceData>>() {
					}.getType());
			if (list != null) {
				handler.obtainMessage(VOICE_INFORMAL_RESULT, list).sendToTarget();
			}
		}
		if (StringUtils.isEmpty(cacheContent)
				|| cacheutils.isCacheDataFailure(key, 120)) {
			Map<String, Object> param = ApiUtil.addRequiredParam();
			param.put("bookid", params[0]);
			param.put("pn", params[1]);
			param.put("ps", params[2]);
			Result regRes = ApiUtil.getResult(ApiUrl.getBookAudioList, param,
					true, key);
			// Returning null here makes onPostExecute post null even after a cached list was
			// already sent.
			if (regRes == null || StringUtils.isEmpty(regRes.Content)) {
				return null;
			}
			try {
				Type listType = new TypeToken<List<VoiceData>>() {
				}.getType();
				gson = new GsonBuilder().create();
				list = gson.fromJson(regRes.Content, listType);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			try {
				// Only content that parsed as a list is cached.
				cacheutils.setDiskCache(key, regRes.Content);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	protected void onPostExecute(List<VoiceData> result) {
		super.onPostExecute(result);
		handler.obtainMessage(VOICE_INFORMAL_RESULT, result).sendToTarget();
	}
}
