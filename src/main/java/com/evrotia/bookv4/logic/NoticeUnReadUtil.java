/*
 * Fetches the unread notice count for the ggid cached on disk and sends the server's Content
 * string to the Handler as GET_NOTICE_COUNT.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 获取未读通知数量
 * 
 * 
 */
public class NoticeUnReadUtil extends
		CommonAsyncTask<Void, Void, String> {
	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	public final static int GET_NOTICE_COUNT = 37;

	public NoticeUnReadUtil(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// The cached ggid is URL-encoded before it is sent; any exception here or during the
			// request falls to the catch below, and the task yields null.
			String ggid = URLEncoder.encode(
					cacheutils.getDiskCache("ggid"), "utf-8");
			Result result = null;
			// An empty ggid skips the request entirely and reports "0".
			if (ggid != null && !"".equals(ggid)) {
				Map<String, Object> param = ApiUtil.addRequiredParam();
				param.put("ggid", ggid);
				result = ApiUtil.getResult(
						ApiUrl.getUnReadNotice,
						param, false, null);
				// Null goes to the Handler as obj when no Result comes back, which sets a failed
				// request apart from a count of zero.
				if (result == null) {
					return null;
				}else{
					return result.Content;
				}

			} else {
				return "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_NOTICE_COUNT, result).sendToTarget();
	}

}
