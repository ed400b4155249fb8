/*
 * Loads a user card for the ggid given as the first task parameter, showing the disk copy first
 * and then refreshing it from the server. doInBackground posts any cached card at once, then asks
 * the server when there is no copy or the copy has passed the 1440 age limit. So a caller may
 * receive GET_USERCARD twice: first the cached card, then the fresh one. getUserCard turns the
 * JSON text into a UserCard on both paths, and the reply text is written back under the same
 * "usercard_" key.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.UserCard;
import com.evrotia.bookv4.been.VoiceData;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCardUtil extends CommonAsyncTask<String,Void, Void> {

	/**
	 * The message's obj is a UserCard, or null when the request fails or throws.
	 */
	public static final int GET_USERCARD = 36;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	private Handler handler;
	
	public UserCardUtil(Handler handler){
		this.handler = handler;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		boolean notCached = false;
		//从缓存获取
		String key = "usercard_" + params[0];
		String content = cacheutils.getDiskCache(key);
		UserCard userCard = null;
		if(content != null && !StringUtils.isEmpty(content)){
			userCard = this.getUserCard(content);
			handler.obtainMessage(GET_USERCARD, userCard).sendToTarget();
		}else{
			notCached = true;
		}
		
		//用户名片只能进行服务器刷新就更新缓存
		if(notCached || cacheutils
				.isCacheDataFailure(key, 1440)){
			
			Map<String, Object> param = ApiUtil.addRequiredParam();
			try {
				// The viewer's own ggid comes from the disk cache and is URL-encoded, while the
				// card owner's ggid is sent as given.
				param.put("ggid", URLEncoder.encode(CacheUtils.getInstance().getDiskCache("ggid"), "utf-8"));
				param.put("usercardggid",params[0]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Result result = null;
			try {
				result = ApiUtil.getResult(ApiUrl.getUserCard, param, false, null);
				if (result == null) {
					//请求失败情况
					handler.obtainMessage(GET_USERCARD, null).sendToTarget();
				} else {
					//请求成功情况
					userCard  = this.getUserCard(result.Content);
					if(null != userCard){
						// The raw reply text is cached rather than the parsed object, so a later
						// cache hit is parsed by the same getUserCard path.
						cacheutils.setDiskCache(key, result.Content);
					}
					handler.obtainMessage(GET_USERCARD, userCard).sendToTarget();
				}
			} catch (Exception e) {
				// An exception is posted as a failed request.
				e.printStackTrace();
				handler.obtainMessage(GET_USERCARD, null).sendToTarget();
			}
		}
		return null;
	}
	
	/*
	 *  用户名片的json数据解析
	 */
	private UserCard getUserCard(String content) {
		// Fields missing from the JSON keep the defaults of a new UserCard, and a JSONException
		// returns the card filled so far rather than null.
		UserCard userCard = new UserCard();
		try {
			JSONObject jsonObject = new JSONObject(content);
			if(jsonObject.has("userImage")){
				userCard.userImage = jsonObject.getString("userImage");
			}
			if(jsonObject.has("userName")){
				userCard.userName = jsonObject.getString("userName");
			}
			if(jsonObject.has("level")){
				userCard.level = jsonObject.getInt("level");
			}
			if(jsonObject.has("CollectCount")){
				userCard.CollectCount = jsonObject.getInt("CollectCount");
			}
			if(jsonObject.has("OrderCount")){
				userCard.OrderCount = jsonObject.getInt("OrderCount");
			}
			if(jsonObject.has("AudioCount")){
				userCard.AudioCount = jsonObject.getInt("AudioCount");
			}
			if(jsonObject.has("Fans")){
				userCard.Fans = jsonObject.getString("Fans");
			}
			if(jsonObject.has("AudioList")){
				String value = jsonObject.getString("AudioList");
				// The literal "no_data" is treated as no list, so AudioList keeps its default in
				// that case; readHistory below follows the same rule.
				if(!"no_data".equals(value)){
					userCard.AudioList = gson.fromJson(value, new TypeToken<List<VoiceData>>(){}.getType());
				}
			}
			if(jsonObject.has("readHistory")){
				String value = jsonObject.getString("readHistory");
				if(!"no_data".equals(value)){
					userCard.readHistory = gson.fromJson(value, BookInfo.class);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return userCard;
	}
}
