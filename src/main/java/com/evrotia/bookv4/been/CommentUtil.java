/*
 * Posts one comment as a background task and hands the server's reply to a Handler. The
 * constructor stores the id, text, user id and handler. doInBackground builds the request
 * parameters, URL-encodes the text, calls the API, and parses the response content into a Comment.
 * onPostExecute then sends a SEND_COMMENT message whose obj is that Comment, or null.
 */
package com.evrotia.bookv4.been;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class CommentUtil extends CommonAsyncTask<String, Void, Comment> {
	private String commentStr;
	private String commentId;
	private String ggid;
	private Handler handler;
	private Gson gson = new GsonBuilder().create();
	public static final int SEND_COMMENT = 10002;
	public CommentUtil(String commentId, String commentStr, String ggid, Handler handler){
		this.commentStr = commentStr;
		this.commentId = commentId;
		this.handler = handler;
		this.ggid = ggid;
	}

	@Override
	protected Comment doInBackground(String... objIds) {
		Comment result = null;
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("uid", commentId);
		params.put("ggid", ggid);
		try {
			// UTF-8 is always supported, so the catch exists only to satisfy the checked
			// exception.
			params.put("content", URLEncoder.encode(commentStr, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Result res = ApiUtil.getResult(ApiUrl.url_send_comment, params, false,
				null, true);
        // A null response leaves result null, and that null still reaches the handler as the
        // message object.
        if( null != res ){
        	result = gson.fromJson(res.Content, Comment.class);
        }
		
		return result;

	}

	@Override
	protected void onPostExecute(Comment result) {
		super.onPostExecute(result);
		handler.obtainMessage(SEND_COMMENT, result).sendToTarget();
	}
}
