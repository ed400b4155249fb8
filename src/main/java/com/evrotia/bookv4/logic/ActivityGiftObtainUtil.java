/*
 * Claims one activity gift by sending the activity id and ggid to the gift endpoint, then reports
 * the outcome through the Handler. A failure with error code "0" or "1" posts
 * OBTAIN_ACTIVITY_GIFT_FAILED from doInBackground, with the code in arg1. onPostExecute then posts
 * OBTAIN_ACTIVITY_GIFT_SUCCESS carrying the Boolean outcome, so one call can produce both
 * messages.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

/**
 * 活动领取中
 * 传入 ggid   活动id
 */
public class ActivityGiftObtainUtil  extends CommonAsyncTask<Void, Void, Boolean> {
	  private Handler handler;
	  private String ggid;
	  private String activityId;
	  public static final int OBTAIN_ACTIVITY_GIFT_SUCCESS = 1004; 
	  public static final int OBTAIN_ACTIVITY_GIFT_FAILED =1005;
	  public ActivityGiftObtainUtil(Context context,Handler handler,String ggid,String activityId){
		  this.handler = handler;
	      this.ggid = ggid;
	      this.activityId = activityId;
	  }
	  @Override
	  protected Boolean doInBackground(Void...args) {
		  boolean bl = false;
		  Map<String, Object> mrequest = ApiUtil.addRequiredParam();
		  mrequest.put("id", activityId);
		  mrequest.put("ggid", ggid);
		  com.evrotia.bookv4.been.Result result = ApiUtil.getResult2(ApiUrl.url_get_activity_gift, mrequest, false, null);
          if(result == null){
        	  bl = false;
          }else{
        	  // Success needs both the Success flag and a non-empty Content. For example,
        	  // Success=false with ErrorMsg "1" posts FAILED with arg1=1 and later SUCCESS with
        	  // obj false, while any other error code posts only the latter.
        	  if(result.Success&&(result.Content != null && !result.Content.equals(""))){
        	       if(result.Success)bl = true;
        	  }else{
        		  if(!result.Success){//领取失败
        			  String errCode = result.ErrorMsg;
        			  if(errCode.equals("0")){
        				  handler.obtainMessage(OBTAIN_ACTIVITY_GIFT_FAILED, 0,0, false).sendToTarget();
        			  }else if(errCode.equals("1")){
        				  handler.obtainMessage(OBTAIN_ACTIVITY_GIFT_FAILED, 1,0, false).sendToTarget();
        			  }
        		  }
        		  bl = false;
        	  }
           }
		  return bl;
	  }
	    @Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			handler.obtainMessage(OBTAIN_ACTIVITY_GIFT_SUCCESS, result).sendToTarget();
		}
}
