/*
 * Loads the start-screen display data in two steps. It first posts whatever StartDisplay is cached
 * under "cache_startdisplay" to the handler with what GET_START_DISPLAY. It then requests fresh
 * data and only writes that to the disk cache. The fresh result is never sent to the handler; it
 * becomes the cached value posted on the next run.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.StartDisplay;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.IOException;
import java.util.Map;

public class StartDisplayUtil extends CommonAsyncTask<Void, Void, Void> {

	public static final int GET_START_DISPLAY = 0x28;
	private Handler handler;
	/**
	 * Both times are read from string resources when the class loads, so
	 * ReaderApplication.getInstance() must already return the application at that point.
	 */
	public static String FirstStartTime=ReaderApplication.getInstance().getResources().getString(R.string.firststarttime);
	public static String FirstEndTime=ReaderApplication.getInstance().getResources().getString(R.string.firstendtime);
	
	private CacheUtils cacheUtils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	
	public StartDisplayUtil(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String key = "cache_startdisplay";
		String cacheContent = cacheUtils.getDiskCache(key);
		StartDisplay cacheData = null;
		if(!TextUtils.isEmpty(cacheContent)){
			cacheData = gson.fromJson(cacheContent, new TypeToken<StartDisplay>() {}.getType());
		}
		// This is posted before the network call, and also when nothing is cached, so on a first
		// run the receiver gets a null obj.
		handler.obtainMessage(GET_START_DISPLAY, cacheData)
				.sendToTarget();
		Map<String, Object> param = ApiUtil.addRequiredParam();
		Result result = ApiUtil.getResult(ApiUrl.url_start_display, param,
				false, null);
		// getResult gives null unless Success is set and Content is non-empty, so only a good
		// display is saved.
		if (result != null) {
			try {
				cacheUtils.setDiskCache(key,
							result.Content);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
