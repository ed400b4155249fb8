/*
 * Serializable holder; the fixed serialVersionUID keeps stored copies readable while the fields
 * stay compatible.
 */
package com.evrotia.bookv4.been;

import java.io.Serializable;

/**
 * 合作应用下载：交给 AppService 下载，所以可序列化
 */
public class DownLoadCooperation implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String img;// 图标地址
	public String url;// 下载地址
}
