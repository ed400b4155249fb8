package com.evrotia.bookv4.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named preference files; putString without a file name writes the app's default file.
 */
public class SharePreferenceUtils {
	private static final String DEFAULT_FILE = "bookv4";

	private static SharedPreferences prefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static boolean putBoolean(Context context, String name, String key, boolean value) {
		return prefs(context, name).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String name, String key) {
		return prefs(context, name).getBoolean(key, false);
	}

	public static boolean putInt(Context context, String name, String key, int value) {
		return prefs(context, name).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String name, String key, int defValue) {
		return prefs(context, name).getInt(key, defValue);
	}

	public static boolean putString(Context context, String key, String value) {
		return prefs(context, DEFAULT_FILE).edit().putString(key, value).commit();
	}
}
