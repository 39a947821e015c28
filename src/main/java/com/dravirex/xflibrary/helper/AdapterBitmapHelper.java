/*
 * Builds one process-wide xUtils BitmapUtils on first use. It has a disk cache under the app cache
 * directory, RGB_565 decoding, memory and disk caching, and default loading and failure images
 * from ConstantHelper. The clearing methods act only if that instance already exists.
 */
package com.dravirex.xflibrary.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.dravirex.xflibrary.manage.AppManage;

/**
 * bitmat采用xutils中的实现方式
 * 
 * 
 */
public class AdapterBitmapHelper {
	private static BitmapUtils bitmapUtils;

	private AdapterBitmapHelper() {
	}

	/**
	 * 获取bitmap管理工具
	 * 
	 * @param appContext
	 * @return
	 */
	public static BitmapUtils getBitmapUtils(Context appContext) {
		// This check is not synchronized. The context passed on the first call fixes the cache
		// path, and later contexts are ignored.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext,
					ConstantHelper.AdapterBitmapHelper.diskCachePath(appContext));
			// RGB_565 uses two bytes per pixel instead of four and has no alpha. For example, a
			// 1000x1000 image takes about 2 MB rather than 4 MB.
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);// bitmpa的图片显示方式
			bitmapUtils.configDiskCacheEnabled(true);
			bitmapUtils.configMemoryCacheEnabled(true);
			bitmapUtils
					.configDefaultLoadingImage(ConstantHelper.AdapterBitmapHelper.LOADING_IMAGE);
			bitmapUtils
					.configDefaultLoadFailedImage(ConstantHelper.AdapterBitmapHelper.LOAD_FAILED_IMAGE);
		}
		return bitmapUtils;
	}

	/**
	 * 获取bitmap管理工具
	 * 
	 * @return
	 */
	public static BitmapUtils getBitmapUtils() {
		// Falls back to the application context held by AppManage.
		return getBitmapUtils(AppManage.getApplicationContext());
	}

	/**
	 * 清理bitmap的所有缓存
	 * 
	 * @return
	 */
	public static boolean clear() {
		if (bitmapUtils != null) {
			bitmapUtils.clearDiskCache();
			bitmapUtils.clearMemoryCache();
			bitmapUtils.clearCache();
		}
		// Always returns true, whether or not anything was cleared.
		return true;
	}
	
	/**
	 * 清理bitmap的内存缓存
	 * 
	 * @return
	 */
	public static boolean clearMemoryCache() {
		if (bitmapUtils != null) {
			bitmapUtils.clearMemoryCache();
		}
		return true;
	}
}
