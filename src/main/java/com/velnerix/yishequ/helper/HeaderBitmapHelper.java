/*
 * Lazily builds and caches one BitmapUtils for user avatars, stored in the "headerBitmap" folder
 * under external storage. Loading and failure both show ic_header_default. The clear methods act
 * only if the instance already exists and return true either way.
 */
package com.velnerix.yishequ.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lidroid.xutils.BitmapUtils;
import com.dravirex.xflibrary.manage.AppManage;
import com.velnerix.yishequ.R;

import java.io.File;

/**
 * 图片管理类
 */
public class HeaderBitmapHelper {
	private static BitmapUtils bitmapUtils;
	/**
	 * LogoBitmapHelper uses this same path.
	 */
	private static String dir = Environment.getExternalStorageDirectory()
			.getPath() + "/zgn/" + "headerBitmap";

	private HeaderBitmapHelper() {
		File f = new File(dir);
		if(!f.exists()){
			f.mkdir();
		}
	}

	public static BitmapUtils getBitmapUtils(Context appContext) {
		// The first caller's context builds the instance, and later calls reuse it.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext, dir, 100, 100);
			// At 2 bytes per pixel in RGB_565, a bitmap decoded at the 300x300 limit costs
			// 300*300*2 = 180,000 bytes; no auto-rotation is configured here.
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDiskCacheEnabled(true);
			bitmapUtils.configMemoryCacheEnabled(true);
			bitmapUtils.configDefaultBitmapMaxSize(300, 300);
			bitmapUtils.configDefaultLoadingImage(R.drawable.ic_header_default);
			bitmapUtils
					.configDefaultLoadFailedImage(R.drawable.ic_header_default);
		}
		return bitmapUtils;
	}

	public static BitmapUtils getBitmapUtils() {
		return getBitmapUtils(AppManage.getApplicationContext());
	}

	public static boolean clear() {
		if (bitmapUtils != null) {
			bitmapUtils.clearDiskCache();
			bitmapUtils.clearMemoryCache();
			bitmapUtils.clearCache();
		}
		return true;
	}

	public static boolean clearMemoryCache() {
		if (bitmapUtils != null) {
			bitmapUtils.clearMemoryCache();
		}
		return true;
	}
}
