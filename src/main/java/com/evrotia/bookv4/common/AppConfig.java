/*
 * Holds app-wide storage roots, plugin package names, paging constants and list-state codes, and
 * wraps SharedPreferences. getAppConfig keeps one instance bound to the Context passed on the
 * first call, and contexts passed later are ignored. Every preference method opens the preferences
 * file named after the package in private mode. String, boolean and int values therefore share one
 * store keyed by name, and each setter commits before returning.
 */
package com.evrotia.bookv4.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class AppConfig {
	private static AppConfig appConfig;
	/**
	 * Ends with a slash, so callers append relative names such as "cache/" directly.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory()
			.getPath() + "/3GBOOK/";

	public static final String FONT_PAGENAME = "com.evrotia.fontplugin";
	
	public static final String TRANSCODING_PAGENAME = "com.evrotia.transcodingplugin";

	public static final String NATIVE_PAGENAME = "com.evrotia.nativereaderplugin";
	public static final String THEME_PAGENAME = "com.evrotia.themeplugin";
	public static final String NATIVE_APK_NAME = "nativereaderplugin";
	public static final String TRANSCODE__APK_NAME = "PluginTransCode";

	// 语音朗读插件
	public static final String VOICEBOOK_PAGENAME = "com.evrotia.voicebookplugin";
	/**
	 * Number of items requested per page of a list.
	 */
	public static final int PAGE_SIZE = 20;

	/**
	 * The LISTVIEW_DATA values and the LISTVIEW_ACTION values reuse the numbers 1 to 4, so compare
	 * a value only with codes from its own group.
	 */
	public static final int LISTVIEW_DATA_MORE = 1;
	public static final int LISTVIEW_DATA_LOADING = 2;
	public static final int LISTVIEW_DATA_FULL = 3;
	public static final int LISTVIEW_DATA_EMPTY = 4;
	public static final int LISTVIEW_ACTION_INIT = 1;
	public static final int LISTVIEW_ACTION_REFRESH = 2;
	public static final int LISTVIEW_ACTION_SCROLL = 3;
	public static final int LISTVIEW_ACTION_CHANGE_CATALOG = 4;

	/**
	 * Root folder named after NATIVE_APK_NAME; CacheUtils keeps the offline book backups under it.
	 */
	public static String PLUGIN_SDPATH = Environment
			.getExternalStorageDirectory().getPath() + "/"+NATIVE_APK_NAME+"/";

	/**
	 * Set only on the first getAppConfig call; every preference method depends on it.
	 */
	private Context mContext;

	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
			appConfig.mContext = context;
		}
		return appConfig;
	}

	/**
	 * Returns default_value when the name is absent. Android's getString throws ClassCastException
	 * if the name was stored as a boolean or int, so each name should keep one type.
	 */
	public String getPref(String name, String default_value) {
		String packageName = mContext.getPackageName();
		SharedPreferences preferences = mContext.getSharedPreferences(
				packageName, Context.MODE_PRIVATE);
		return preferences.getString(name, default_value);
	}

	public void setPref(String name, String value) {
		String packageName = mContext.getPackageName();
		SharedPreferences preferences = mContext.getSharedPreferences(
				packageName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(name, value);
		// commit writes to disk synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * After removal, each getter returns the default it is given.
	 */
	public void removePref(String name) {
		String packageName = mContext.getPackageName();
		SharedPreferences preferences = mContext.getSharedPreferences(
				packageName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(name);
		editor.commit();
	}

	// 设置 布尔值
	public void setBooleanPref(String name, boolean value) {
		String packageName = mContext.getPackageName();
		SharedPreferences preferences = mContext.getSharedPreferences(
				packageName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

	// 取得布尔值
	public boolean getBooleanPref(String name, boolean default_value) {
		String packageName = mContext.getPackageName();
		SharedPreferences preferences = mContext.getSharedPreferences(
				packageName, Context.MODE_PRIVATE);
		return preferences.getBoolean(name, default_value);
	}

	// 设置 int值
	public void setIntPref(String name, int value) {
		String packageName = mContext.getPackageName();
		SharedPreferences preferences = mContext.getSharedPreferences(
				packageName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(name, value);
		editor.commit();
	}

	// 取得int值
	public int getIntPref(String name, int default_value) {
		String packageName = mContext.getPackageName();
		SharedPreferences preferences = mContext.getSharedPreferences(
				packageName, Context.MODE_PRIVATE);
		return preferences.getInt(name, default_value);
	}

}
