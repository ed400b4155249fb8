/*
 * Fetches launch-splash data on a background thread and reports it to the caller's Handler.
 * doInBackground calls get with the values captured by the constructor. get signs the request with
 * an MD5 of lid, mid, pid and ApiUrl.md5key. It accepts the response body only if the first data
 * entry has non-empty pid and imgurl under hvalue. onPostExecute then sends the whole body as
 * GET_SPLUSH_URL_SUCESS, or sends GET_SPLUSH_URL_fAILED when get returned null.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;
import android.text.TextUtils;

import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.EncryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取启动画面
 *
 */
public class LaunchSplushUtil extends CommonAsyncTask<Void, Void, String> {
	private boolean isnetworkconnected;
	private Handler handler;
	private String mid;
	private int pid;
	private int versionCode;

	/**
	 * The success message carries the raw response string as obj, while the failure message is
	 * empty and has no obj.
	 */
	public final static int GET_SPLUSH_URL_SUCESS = 3000;
	public final static int GET_SPLUSH_URL_fAILED = 4000;

	public LaunchSplushUtil(int versionCode, boolean isnetworkconnected, String mid, int pid, Handler handler) {
		this.versionCode = versionCode;
		this.isnetworkconnected = isnetworkconnected;
		this.mid = mid;
		this.pid = pid;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = get(versionCode, isnetworkconnected, mid, pid);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null here covers several cases: no network, a request exception, Success false, empty
		// Content, unparseable JSON, or missing or empty image fields.
		if (result != null) {
			handler.obtainMessage(GET_SPLUSH_URL_SUCESS, result).sendToTarget();
		} else {
			handler.sendEmptyMessage(GET_SPLUSH_URL_fAILED);
		}
	}

	public String get(int versionCode, boolean isnetworkconnected, String mid, int pid) {
		Result result = null;
		String content = null;
		if (isnetworkconnected) {
			// 当网络连接正常的情况下进行
			String lid = "0-3-1896-1898-1900";
			// The signature hashes lid, mid, the decimal text of pid and the key, in that order;
			// changing the order or any part changes the pass value sent.
			String md5pass = new EncryptUtils().getMD5Str(lid + mid + pid + ApiUrl.md5key);
			// 封装请求参数
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(ApiUrl.pass, md5pass);
			params.put(ApiUrl.pid, pid);
			params.put(ApiUrl.mid, mid);
			params.put(ApiUrl.lid, lid);
			try {
				result = ApiClient.http_get(ApiUrl.url_luanch_splush, params, true, false);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (null == result)
				return null;
			// Content is returned unparsed; the parse below only checks data[0].hvalue, and a
			// JSONException from a missing key or an empty data array leaves content null.
			if (result.Success && result.Content != null && !result.Content.equals("")) {
				try {
					JSONObject object = new JSONObject(result.Content);
					JSONArray data = new JSONArray(object.get("data").toString());
					String imgid = data.getJSONObject(0).getJSONObject("hvalue").getString("pid");
					String imgurl = data.getJSONObject(0).getJSONObject("hvalue").getString("imgurl");
					if (!TextUtils.isEmpty(imgurl) && !TextUtils.isEmpty(imgid)) {
						content = result.Content;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

}
