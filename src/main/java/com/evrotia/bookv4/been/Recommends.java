/*
 * Serializable wrapper holding the main Recommend list, a separate list of pinned items, and an
 * explanation string.
 */
package com.evrotia.bookv4.been;

import java.io.Serializable;
import java.util.List;

public class Recommends implements Serializable{
	/**
	 * 作者
	 */
	private static final long serialVersionUID = 1L;
	public List<Recommend> list;
	// 作者置顶数据
	public List<Recommend> top_item;
	// 作者说
	public String explain;
}
