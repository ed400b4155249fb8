/*
 * Fetches the advice list in the background with only the required request parameters and posts it
 * to the Handler as GET_ADVICE_LIST. The Content is parsed by Gson into a list of Advice.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Advice;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取advice列表
 * 
 */
public class AdviceUtil  extends CommonAsyncTask<Void, Void, List<Advice>> {
	  private Handler handler;
	  public static final int GET_ADVICE_LIST = 1002; 
	  public AdviceUtil(Context context,Handler handler){
		  this.handler = handler;
	  }
	  @Override
	  protected List<Advice> doInBackground(Void...arg0) {
		  // Starts empty, so a Result whose Content fails to parse yields an empty list, while a
		  // missing Result yields null. The handler receives either case.
		  List<Advice> advices = new ArrayList<Advice>();
		  Map<String, Object> mrequest = ApiUtil.addRequiredParam();
	      com.evrotia.bookv4.been.Result result = ApiUtil.getResult(ApiUrl.url_get_advice_list, mrequest, false, null);
	      if(result != null){
	    	  try {
	    		  Type type = new TypeToken<List<Advice>>() {}.getType();
	    		  advices =new GsonBuilder().create().fromJson(result.Content, type);
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	      }else{
	    	  advices = null;
	      }
		  return advices;
	  }
	    @Override
		protected void onPostExecute(List<Advice> result) {
			super.onPostExecute(result);
			// obj is the parsed list, which may be empty or null.
			handler.obtainMessage(GET_ADVICE_LIST, result).sendToTarget();
		}
}
