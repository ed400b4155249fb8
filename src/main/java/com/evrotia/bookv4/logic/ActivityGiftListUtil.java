/*
 * Fetches the activity gift list for one ggid in the background and hands it to the caller's
 * Handler as message GET_ACTIVITY_LIST. The ggid comes in as the first execute argument, and the
 * server's Content JSON is parsed with Gson into a list of ActivityGift.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.ActivityGift;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 获取活动列表
 * 
 */
public class ActivityGiftListUtil  extends CommonAsyncTask<String, Void, List<ActivityGift>> {
	  private Handler handler;
	  public static final int GET_ACTIVITY_LIST = 1003; 
	  
	  public ActivityGiftListUtil(Context context,Handler handler){
		  this.handler = handler;
	  }
	  @Override
	  protected List<ActivityGift> doInBackground(String...params) {
		  // Stays null when the request returns no Result or the JSON fails to parse, so the
		  // handler receives null in those cases.
		  List<ActivityGift> activityGifts = null;
		  Map<String, Object> mrequest = ApiUtil.addRequiredParam();
		  // params[0] is required, so calling execute with no argument throws here.
		  mrequest.put("ggid", params[0]);
		  com.evrotia.bookv4.been.Result result = ApiUtil.getResult(ApiUrl.url_get_activity_list, mrequest, false, null);
          if(result != null){
        	  try {
        			Type type = new TypeToken<List<ActivityGift>>() {}.getType();
        			activityGifts = new GsonBuilder().create().fromJson(result.Content, type);
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
          }
		  return activityGifts;
	  }
	    @Override
		protected void onPostExecute(List<ActivityGift> result) {
			super.onPostExecute(result);
			handler.obtainMessage(GET_ACTIVITY_LIST, result).sendToTarget();
		}
}
