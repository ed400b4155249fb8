/*
 * Serializable record of one notice, holding the sender name and image, content, time, an IsSys
 * flag, an id and desggid.
 */
package com.evrotia.bookv4.been;

import java.io.Serializable;

/**
 * 推送通知实体类
 * 
 */
public class Notice implements Serializable {
	public String userName;
	public String userImage;
	public String Content;
	public String desggid;
	public String AddTime;
	public int IsSys;
	public String id;
	private static final long serialVersionUID = 1L;

}
