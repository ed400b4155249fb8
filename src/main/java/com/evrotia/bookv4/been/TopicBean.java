/*
 * Serializable topic record with public fields, including a nested BookInfo. BookInfo is itself
 * Serializable, so serializing a TopicBean carries the nested book along with it.
 */
package com.evrotia.bookv4.been;

import java.io.Serializable;

/**
 * <p>
 * 话题Bean
 * </p>
 */
public class TopicBean implements Serializable {

	/**
	 * Shares BookInfo's id value; ids only have to stay stable per class, so the repeat causes no
	 * conflict.
	 */
	private static final long serialVersionUID = 8666561754786625537L;
	
	public String topic_id;
	public String content;
	public String user_name;
	public String ggid;//说说用户Id
	public int user_level;
	public String id;
	public String book_name;
	public String author;
	public String add_time;
	public String img;//说说用户头像地址
	public String userImage;//作者图像地址
	public String description;
	public String ftype_id;
	public String period;
	public String image_url;
	public int book_id;
	public String people;//说说用户名
	public int count;  //评论数
	public BookInfo bookInfo;

}
