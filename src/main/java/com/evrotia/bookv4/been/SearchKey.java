/*
 * A saved search term, whose keyId field is annotated as the primary key.
 */
package com.evrotia.bookv4.been;

import com.evrotia.bookv4.annotation.Primarykey;

public class SearchKey {
	@Primarykey
	public String keyId;
	public String keyStr;
	public long keyDate;//搜索时间
	public int rankId;
}
