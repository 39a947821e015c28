// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls. The display settings of a BitmapUtils (its
// config*() values), handed to BitmapLoadCallBack.onLoadCompleted.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Plain getters and setters; bitmapConfig starts as RGB_565, and setMaxSize raises any side below
 * 1 to 1.
 */
public class BitmapDisplayConfig {
	private Drawable loadingDrawable;
	private Drawable loadFailedDrawable;
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	private int maxWidth;
	private int maxHeight;
	private boolean autoRotation;

	public Drawable getLoadingDrawable() { return loadingDrawable; }
	public void setLoadingDrawable(Drawable d) { loadingDrawable = d; }
	public Drawable getLoadFailedDrawable() { return loadFailedDrawable; }
	public void setLoadFailedDrawable(Drawable d) { loadFailedDrawable = d; }
	public Bitmap.Config getBitmapConfig() { return bitmapConfig; }
	public void setBitmapConfig(Bitmap.Config c) { bitmapConfig = c; }
	public int getMaxWidth() { return maxWidth; }
	public int getMaxHeight() { return maxHeight; }
	public void setMaxSize(int w, int h) { maxWidth = Math.max(1, w); maxHeight = Math.max(1, h); }
	public boolean isAutoRotation() { return autoRotation; }
	public void setAutoRotation(boolean a) { autoRotation = a; }
}
