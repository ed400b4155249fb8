/*
 * Name, search-history table name and schema version of the SQLite database.
 */
package com.evrotia.bookv4.cache;

public class DBConfig {

	public static final String NAME = "com.evrotia.reader";

	public static final String TABLE_SEARCH_RECORD = "t_search_key";

	public static final int VERSION = 2;
	
}
