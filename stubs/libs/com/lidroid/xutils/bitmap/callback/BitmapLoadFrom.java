// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls. Where BitmapUtils found a bitmap.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
