package com.dravirex.xflibrary.https;

import com.dravirex.xflibrary.https.callback.IResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求实例管理: "CACHE" and "NO_CACHE" each give one shared HttpJsonUtils. Also holds the
 * IResponseHandler that decides business success for every request (set in Application.onCreate).
 */
public class HttpJsonManage {
	private static final Map<String, HttpJsonUtils> HTTPS = new HashMap<>();
	private static IResponseHandler<Map<String, Object>> responseHandler;

	static {
		HTTPS.put("CACHE", new HttpJsonUtils(true));
		HTTPS.put("NO_CACHE", new HttpJsonUtils(false));
	}

	public static HttpJsonUtils get(String key) {
		return HTTPS.get(key);
	}

	/**
	 * Without a handler every parsed answer counts as success.
	 */
	public static void setResponseHandler(IResponseHandler<Map<String, Object>> handler) {
		responseHandler = handler;
	}

	public static IResponseHandler<Map<String, Object>> getResponseHandler() {
		return responseHandler;
	}
}
