// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls. Loads an image (http(s) URL, or a local file path)
// on a background thread, keeps the downloaded bytes in a disk cache (one file per URL in diskCachePath) and the decoded bitmap
// in a memory cache, decodes it with the configured Bitmap.Config, max size and EXIF rotation, and shows it on the main thread
// (ImageView: image, other views: background) or hands it to a BitmapLoadCallBack. A view that is given a newer image before an
// older load ends only gets the newer one.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private final Context context;
	private final File diskCacheDir;
	private final long diskCacheSize;
	private final LruCache<String, Bitmap> memoryCache;
	private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
	/** The newest load of each view (main thread only). */
	private final Map<View, Object> currentLoads = new WeakHashMap<View, Object>();
	private volatile boolean memoryCacheEnabled = true;
	private volatile boolean diskCacheEnabled = true;
	private boolean paused;

	public BitmapUtils(Context context, String diskCachePath) {
		this(context, diskCachePath, 0, 0);
	}

	/** As in xUtils, sizes (bytes) below 2 MB (memory) or 10 MB (disk) are ignored in favour of the defaults. */
	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
		this.context = context;
		this.diskCacheDir = diskCachePath != null ? new File(diskCachePath) : new File(context.getCacheDir(), "xBitmapCache");
		this.diskCacheSize = diskCacheSize >= 10 * 1024 * 1024 ? diskCacheSize : 50 * 1024 * 1024;
		int memorySize = memoryCacheSize >= 2 * 1024 * 1024 ? memoryCacheSize : (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(memorySize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		displayConfig.setMaxSize(context.getResources().getDisplayMetrics().widthPixels,
				context.getResources().getDisplayMetrics().heightPixels);
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		displayConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		displayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		displayConfig.setBitmapConfig(config);
		return this;
	}

	public BitmapUtils configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
		displayConfig.setMaxSize(maxWidth, maxHeight);
		return this;
	}

	public BitmapUtils configDefaultAutoRotation(boolean autoRotation) {
		displayConfig.setAutoRotation(autoRotation);
		return this;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, BitmapLoadCallBack<T> callBack) {
		final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new BitmapLoadCallBack<T>() {
			@Override
			public void onLoadCompleted(T v, String u, Bitmap bitmap, BitmapDisplayConfig c, BitmapLoadFrom f) {
				if (v instanceof ImageView) {
					((ImageView) v).setImageBitmap(bitmap);
				} else {
					v.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
				}
			}

			@Override
			public void onLoadFailed(T v, String u, Drawable drawable) {
				setDrawable(v, drawable);
			}
		};
		final Object load = new Object();
		currentLoads.put(container, load);
		if (TextUtils.isEmpty(uri)) {
			cb.onLoadFailed(container, uri, displayConfig.getLoadFailedDrawable());
			return;
		}
		Bitmap cached = memoryCacheEnabled ? memoryCache.get(uri) : null;
		if (cached != null) {
			cb.onLoadCompleted(container, uri, cached, displayConfig, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		setDrawable(container, displayConfig.getLoadingDrawable());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
				try {
					synchronized (BitmapUtils.this) {
						while (paused) {
							BitmapUtils.this.wait();
						}
					}
					boolean local = uri.startsWith("/") || uri.startsWith("file://");
					File file = local ? new File(uri.replaceFirst("^file://", "")) : getBitmapFileFromDiskCache(uri);
					byte[] data = null;
					if (file == null) {
						from = BitmapLoadFrom.URI;
						data = download(uri);
						file = diskCacheEnabled ? saveToDiskCache(uri, data) : null;
					}
					bitmap = decode(data != null ? data : Files.readAllBytes(file.toPath()));
					if (bitmap != null && memoryCacheEnabled) {
						memoryCache.put(uri, bitmap);
					}
				} catch (Exception e) {
					Log.w("BitmapUtils", "cannot load " + uri, e);
				}
				final Bitmap result = bitmap;
				final BitmapLoadFrom loadFrom = from;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Unlike xUtils, which cancels a view's older load task when the view is
						// given a new image, an older load here still runs to its end and still
						// fills the caches. Only its callback is dropped, because the view's
						// newest load object no longer matches.
						if (currentLoads.get(container) != load) {
							return;
						}
						currentLoads.remove(container);
						if (result != null) {
							cb.onLoadCompleted(container, uri, result, displayConfig, loadFrom);
						} else {
							cb.onLoadFailed(container, uri, displayConfig.getLoadFailedDrawable());
						}
					}
				});
			}
		});
	}

	/** The cached download of uri, or null when it is not (yet) in the disk cache. */
	public File getBitmapFileFromDiskCache(String uri) {
		File file = new File(diskCacheDir, md5(uri));
		return file.exists() ? file : null;
	}

	/**
	 * Runs on the caller's thread and returns only when both caches are cleared. xUtils instead
	 * queues its cache-clearing work as a background task.
	 */
	public void clearCache() {
		clearMemoryCache();
		clearDiskCache();
	}

	public void clearMemoryCache() {
		memoryCache.evictAll();
	}

	public void clearDiskCache() {
		File[] files = diskCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	public void pauseTasks() {
		synchronized (this) {
			paused = true;
		}
	}

	public void resumeTasks() {
		synchronized (this) {
			paused = false;
			notifyAll();
		}
	}

	private static void setDrawable(View v, Drawable drawable) {
		if (v instanceof ImageView) {
			((ImageView) v).setImageDrawable(drawable);
		} else {
			v.setBackgroundDrawable(drawable);
		}
	}

	private static byte[] download(String uri) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + uri);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private synchronized File saveToDiskCache(String uri, byte[] data) throws IOException {
		diskCacheDir.mkdirs();
		File file = new File(diskCacheDir, md5(uri));
		File tmp = new File(diskCacheDir, file.getName() + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		if (!tmp.renameTo(file)) {
			throw new IOException("cannot write " + file);
		}
		// Oldest files go first when the cache is over its size.
		File[] files = diskCacheDir.listFiles();
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		// Eviction order here is by file write time, since reading a cached file never updates
		// lastModified. The xUtils disk cache instead evicts by access order, as recorded in its
		// journal.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; total > diskCacheSize && i < files.length; i++) {
			if (!files[i].equals(file)) {
				total -= files[i].length();
				files[i].delete();
			}
		}
		return file;
	}

	/** Decodes the bytes (not the file: a file descriptor is closed to Robolectric's native graphics on JDK 17), scaled down by
	 * powers of 2 to the max size, rotated by its EXIF. */
	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = displayConfig.getBitmapConfig();
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= displayConfig.getMaxWidth()
				|| options.outHeight / (options.inSampleSize * 2) >= displayConfig.getMaxHeight()) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null || !displayConfig.isAutoRotation()) {
			return bitmap;
		}
		int degrees = 0;
		try {
			switch (new ExifInterface(new ByteArrayInputStream(data)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			}
		} catch (IOException e) {
			return bitmap;
		}
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
