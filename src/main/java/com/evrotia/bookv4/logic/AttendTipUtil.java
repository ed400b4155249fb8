/*
 * Gets the sign-in notice text, posting the cached copy first and asking the server again when the
 * cache is empty or isCacheDataFailure returns true for it. The cached text is posted as
 * ATTEND_TIP_RESULT straight from doInBackground. onPostExecute then posts the same code again
 * with the fetched text, or with null when no fetch ran or it failed.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.util.Map;

/**
 * 签到通知
 * 
 */
public class AttendTipUtil extends AsyncTask<String, Void, String> {
	private Handler handler;
	public static final int ATTEND_TIP_RESULT = 1013; 
	
	private CacheUtils cacheutils = CacheUtils.getInstance();
	
	public AttendTipUtil(Context context,Handler handler){
		this.handler = handler;
	}
	
	@Override
    protected String doInBackground(String... attendTip) {
		String CACHE_KEY = "attend_tip_3_6_";
		String strCache = cacheutils.getDiskCache(CACHE_KEY);
		String result = null;
        if(!StringUtils.isEmpty(strCache)){
        	handler.obtainMessage(ATTEND_TIP_RESULT, strCache).sendToTarget();
        }
        // With a cache that passes this check, the block is skipped and result stays null, so the
        // handler receives the cached text followed by null.
        if(StringUtils.isEmpty(strCache)|| cacheutils.isCacheDataFailure(CACHE_KEY,60*24)){
        	Map<String, Object> mrequest = ApiUtil.addRequiredParam();
        	com.evrotia.bookv4.been.Result reply = ApiUtil.getResult(ApiUrl.signNotice, mrequest, true, CACHE_KEY, true);
        	if(reply != null && !StringUtils.isEmpty(reply.Content)) {
        		result = reply.Content;
        		try {
        			cacheutils.setDiskCache(CACHE_KEY, reply.Content);
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
        return result;
    }
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		handler.obtainMessage(ATTEND_TIP_RESULT, result).sendToTarget();
	}
}
