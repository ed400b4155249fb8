/*
 * Opens the SQLite database named in DBConfig at DBConfig.VERSION. On first creation it builds the
 * search-record table from the SearchKey class through SQLHelper. On any version change it drops
 * that table and creates it again, so stored search keys are discarded on upgrade.
 */
package com.evrotia.bookv4.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evrotia.bookv4.been.SearchKey;

public class DbOpenHelper extends SQLiteOpenHelper {


	public DbOpenHelper(Context context) {
		super(context, DBConfig.NAME, null, DBConfig.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// 创建搜索记录表
		db.execSQL(SQLHelper.getCreateTable(DBConfig.TABLE_SEARCH_RECORD, SearchKey.class));
		
	}

	/**
	 * 数据库升级
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Log.i("3data", "oldVersion-->"+oldVersion+",newVersion-->"+newVersion);
		
		db.execSQL(SQLHelper.getDrapTable(DBConfig.TABLE_SEARCH_RECORD));
		db.execSQL(SQLHelper.getCreateTable(DBConfig.TABLE_SEARCH_RECORD, SearchKey.class));
	}

}
