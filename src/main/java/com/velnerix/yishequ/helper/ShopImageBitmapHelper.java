/*
 * Lazily builds one shared BitmapUtils image loader that caches to a folder on external storage,
 * and offers calls to wipe its caches. The first getBitmapUtils call fixes the context and
 * settings for the rest of the process, and later calls return the same object whatever context
 * they pass. The clear methods do nothing while no loader exists and return true either way.
 */
package com.velnerix.yishequ.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lidroid.xutils.BitmapUtils;
import com.dravirex.xflibrary.manage.AppManage;
import com.velnerix.yishequ.R;

import java.io.File;

public class ShopImageBitmapHelper {
    private static BitmapUtils bitmapUtils;

    /**
     * Cache folder below the external storage root, ending in /zgn/bitmap, worked out once when
     * the class loads.
     */
    private static String dir = Environment.getExternalStorageDirectory()
            .getPath() + "/zgn/" + "bitmap";

    private ShopImageBitmapHelper() {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    public static BitmapUtils getBitmapUtils(Context context) {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(context, dir, 300, 500);
            // RGB_565 stores two bytes per pixel and no alpha, which is half the memory of
            // ARGB_8888.
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
            bitmapUtils.configDiskCacheEnabled(true);
            bitmapUtils.configMemoryCacheEnabled(true);
            bitmapUtils.configDefaultBitmapMaxSize(720, 700);
            bitmapUtils.configDefaultAutoRotation(true);
            bitmapUtils.configDefaultLoadingImage(R.drawable.ic_image_default);
            bitmapUtils
                    .configDefaultLoadFailedImage(R.drawable.ic_image_default);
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
