/*
 * Serializable record of one comment: author name and image, text, date, ids, user level, and the
 * name being replied to.
 */
package com.evrotia.bookv4.been;

import java.io.Serializable;

/**
 * 评论
 * 
 *
 */
public class Comment implements Serializable{
	private static final long serialVersionUID = 1L;
	public String userName;
	public String userImage;
	public String commentContent;
	public String commentDate;
	public String commentId;//章节Id
	public String ggid;//用户Id
	public int userLevel;//用户等级
	public String replyUserString;//回复评论人的用户名
}
