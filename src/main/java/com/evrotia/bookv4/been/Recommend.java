/*
 * Serializable record of one listed item; every field is a string except addtime, a long timestamp
 * that stays 0 until set.
 */
package com.evrotia.bookv4.been;

import java.io.Serializable;

/**
 * 作者分类
 */
public class Recommend implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;// 作者名
	public String logo;
	public String size;
	public String guli;
	public String count;
	public String title;
	public String link;
	public String sort;// 菜单id 后台订阅提示
	public long addtime; // 菜单添加时间戳 后台订阅提示
}
