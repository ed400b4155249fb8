/*
 * Posts a new topic for a book, either text or a voice recording, and returns the server's Topic
 * to the Handler under SEND_TOPIC. The constructor chosen decides the kind: the File constructor
 * leaves content null, and the String constructor leaves voice null. doInBackground uses a plain
 * request when voice is null and a multipart post with the file otherwise.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.google.gson.Gson;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 书籍主题和发帖
 */
public class BookTopicUtil extends CommonAsyncTask<Void, Void, Topic> {
	private Handler handler;
	private Gson gson = new Gson();

	private File voice;
	private String bookId;
	private String ggid;
	private String content;

	/** 发帖且带有语音 */
	public BookTopicUtil(Handler handler, String bookId, String ggid, File voice) {
		this.handler = handler;
		this.bookId = bookId;
		this.ggid = ggid;
		this.voice = voice;
	}

	/**
	 * Text post; content is URL-encoded only when the request is built.
	 */
	public BookTopicUtil(Handler handler, String bookId, String ggid, String content) {
		this.handler = handler;
		this.bookId = bookId;
		this.ggid = ggid;
		this.content = content;
	}

	public static final int SEND_TOPIC = 10004;

	@Override
	protected Topic doInBackground(Void... param) {
		Topic topic = null;
		Result result = null;
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("bookid", bookId);
		params.put("ggid", ggid);
		// The file map is filled even when voice is null, but only the post path uses it.
		Map<String, File> files = new HashMap<String, File>();
		files.put("voice", voice);
		try {
			// 语音帖没有文字内容
			if (content != null) {
				// URL-encoded as UTF-8, so "hi there" is sent as "hi+there".
				params.put("content", URLEncoder.encode(content, "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 语音帖把录音文件作为 "voice" 上传
		result = voice == null ? ApiUtil.getResult(ApiUrl.url_send_topic, params, false, null, true)
				: ApiUtil.getResultByPost(ApiUrl.url_send_topic, params, files, false, null);
		// On a failed request or an unreadable reply topic stays null, and the handler receives null
		// under SEND_TOPIC.
		if (result == null) {
			System.out.println("xxxxxxxx");
		} else {
			try {
				// The reply content is parsed as a single Topic object, not a list.
				topic = gson.fromJson(result.Content, Topic.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return topic;
	}

	@Override
	protected void onPostExecute(Topic result) {
		super.onPostExecute(result);
		handler.obtainMessage(SEND_TOPIC, result).sendToTarget();
	}
}
