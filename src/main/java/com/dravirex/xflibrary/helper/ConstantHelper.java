/*
 * Holds image-loading constants: the default placeholder drawables and the builder for the disk
 * cache path that AdapterBitmapHelper uses.
 */
package com.dravirex.xflibrary.helper;

import android.content.Context;

import com.dravirex.xflibrary.R;

/**
 * 常量的帮助类，
 * 
 * 
 */
public class ConstantHelper {
	private ConstantHelper() {
	};

	/**
	 * 适配器bitmap检测帮助
	 * 
	 * 
	 */
	public static class AdapterBitmapHelper {
		/**
		 * These statics are not final, so changing them before the first getBitmapUtils call
		 * changes the defaults it configures.
		 */
		public static int LOADING_IMAGE = R.drawable.i_loading;
		public static int LOAD_FAILED_IMAGE = R.drawable.i_loadfail;

		/**
		 * bitmap 的缓存位置
		 * 
		 * @param context
		 * @return
		 */
		public static final String diskCachePath(Context context) {
			// Appends to the cache directory path, so a cache dir C gives C/imgCache/ with a
			// trailing slash.
			return new StringBuilder(context.getCacheDir().getPath()).append(
					"/imgCache/").toString();
		}
	}
}
