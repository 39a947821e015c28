/*
 * Stores single string and boolean values in a private SharedPreferences file named on each call.
 * Every method opens that file through get, so nothing is held between calls.
 */
package com.dravirex.xflibrary.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写: file is the preferences file name (e.g. "UserManage").
 */
public class PreferenceHelper {

	private static SharedPreferences get(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * commit writes to storage before it returns, on the calling thread.
	 */
	public static void write(Context context, String file, String key, String value) {
		get(context, file).edit().putString(key, value).commit();
	}

	public static void write(Context context, String file, String key, boolean value) {
		get(context, file).edit().putBoolean(key, value).commit();
	}

	/**
	 * null when nothing is stored.
	 */
	public static String readString(Context context, String file, String key) {
		return readString(context, file, key, null);
	}

	/**
	 * defValue is returned when the key is absent. A key stored as a boolean makes getString throw
	 * ClassCastException.
	 */
	public static String readString(Context context, String file, String key, String defValue) {
		return get(context, file).getString(key, defValue);
	}

	public static boolean readBoolean(Context context, String file, String key, boolean defValue) {
		return get(context, file).getBoolean(key, defValue);
	}
}
