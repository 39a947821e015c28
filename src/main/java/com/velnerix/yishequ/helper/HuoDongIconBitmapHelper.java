/*
 * Lazily builds and caches one BitmapUtils for activity icons, stored in the shared "bitmap"
 * folder under external storage. The no-argument getBitmapUtils uses AppManage's application
 * context. The clear methods act only if the instance already exists and return true either way.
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
public class HuoDongIconBitmapHelper {
	private static BitmapUtils bitmapUtils;
	/**
	 * BitmapHelper, HuoDongBitmapHelper and ShopIconBitmapHelper use this same path.
	 */
	private static String dir = Environment.getExternalStorageDirectory()
			.getPath() + "/zgn/" + "bitmap";

	private HuoDongIconBitmapHelper() {
		File f = new File(dir);
		if(!f.exists()){
			f.mkdir();
		}
	}

	public static BitmapUtils getBitmapUtils(Context appContext) {
		// The first caller's context builds the instance, and later calls get the same object.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext, dir, 300, 500);
			// At 2 bytes per pixel in RGB_565, a bitmap decoded at the 345x226 limit costs
			// 345*226*2 = 155,940 bytes.
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDiskCacheEnabled(true);
			bitmapUtils.configMemoryCacheEnabled(true);
			bitmapUtils.configDefaultBitmapMaxSize(345, 226);
			bitmapUtils.configDefaultAutoRotation(true);
			bitmapUtils.configDefaultLoadingImage(R.drawable.ic_image_default);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_image_default);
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
