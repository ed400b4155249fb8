/*
 * Posts a reply to a topic in the background and hands the parsed TopicBean to the caller's
 * Handler. One constructor prepares a text reply that names the comment being answered; the other
 * prepares a voice reply that carries an audio file. doInBackground sends a plain request for text
 * and a POST with the file for voice. onPostExecute then delivers the outcome as message
 * SEND_TOPIC.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.google.gson.Gson;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.TopicBean;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**发送新的主题***/
public class BookNewTopicUtil extends CommonAsyncTask<Void, Void, TopicBean> {
    /**
     * The Handler "what" for the posted result. obj is null when the request returned nothing or
     * an unreadable reply.
     */
    public static final int SEND_TOPIC= 10004;
	private String topicId;
	private String ggid;
	private String content;
	private String id;//回复评论的ID
	private File voice;
	private Handler handler;
	private Gson gson=	 new Gson();
	public BookNewTopicUtil(Handler handler,String topicId,String ggid,File voice)
	{
		this.handler=handler;
		this.topicId=topicId;
		this.ggid=ggid;
		this.voice=voice;
	}
	public BookNewTopicUtil(Handler handler,String topicId,String ggid,String content,String id)
	{
		this.handler=handler;
		this.topicId=topicId;
		this.ggid=ggid;
		this.content=content;
		this.id=id;
	}
	@Override
	protected TopicBean doInBackground(Void... param) {
		
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("topic_id", topicId);
		params.put("ggid", ggid);
		// In a voice reply, id is never set, so upid is null.
		params.put("upid", id);
		Map<String, File> files=new HashMap<String, File>();
		// The voice entry is added even when voice is null; only the POST branch uses this map.
		files.put("voice", voice);
		try {
			// Content is URL-encoded as UTF-8 before being sent; a voice reply has none.
			if (content != null) {
				params.put("content", URLEncoder.encode(content, "utf-8"));
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// A voice reply uploads its recording as "voice".
		com.evrotia.bookv4.been.Result result=voice == null ? ApiUtil.getResult(ApiUrl.url_topic_send_topic_review, params, false, null, true)
				: ApiUtil.getResultByPost(ApiUrl.url_topic_send_topic_review, params, files, false, null);
		TopicBean bean = null;
		if (result==null) {
			System.out.println("xxxxxxxx");
		}else {
			try {
				// If parsing fails, bean stays null, and null is what the handler receives.
				bean = gson.fromJson(result.Content, TopicBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}			
		return bean;
	}
	@Override
	protected void onPostExecute(TopicBean result) {
		super.onPostExecute(result);
		// The message goes to the Handler passed in, so the result is handled on that Handler's
		// thread.
		handler.obtainMessage(SEND_TOPIC,result).sendToTarget();
	}
	
}
