/*
 * Extends ActivityBase so that, after its setup, the activity holds two shared JSON HTTP helpers
 * from HttpJsonManage, one under the key "CACHE" and one under "NO_CACHE".
 */
package com.dravirex.xflibrary.base;

import android.os.Bundle;

import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.HttpJsonUtils;

/**
 * 该类有关网络请求
 * 
 * 
 */
public class HttpActivity extends ActivityBase {
	public HttpJsonUtils httpCache;// 有缓存的方式
	public HttpJsonUtils httpNoCache;// 无缓存的方式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helpers are assigned after super.onCreate, so extension onCreate calls still see
		// both fields as null.
		httpCache = HttpJsonManage.get("CACHE");
		httpNoCache = HttpJsonManage.get("NO_CACHE");
	}
}
