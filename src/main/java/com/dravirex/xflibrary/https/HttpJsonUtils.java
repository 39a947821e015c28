/*
 * Runs form-encoded HTTP POSTs through HttpURLConnection and turns each answer into the callback
 * events of one request. sendPost builds an HttpHandler and calls its resend. send posts onStart
 * to the main thread, queues the blocking post on one daemon thread shared by every instance, then
 * posts the outcome back. Each main-thread step goes through deliver, which drops it once the
 * xUtils token reports cancelled. The body is parsed with JsonTool, and HttpJsonManage's
 * IResponseHandler decides whether it is a business success.
 */
package com.dravirex.xflibrary.https;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravirex.xflibrary.https.callback.IRequestCallBack;
import com.dravirex.xflibrary.https.callback.IResponseHandler;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.manage.AppManage;
import com.dravirex.xflibrary.tool.JsonTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * JSON请求: posts the parameters form-encoded on one background thread, one request after another
 * in the order they are sent (so answers arrive in that order), and delivers the callback
 * events on the main thread: onStart, onLoading, onSuccess(ResponseInfo), onSuccess(Map), then
 * onHandleSuccess or onHandleFailure as HttpJsonManage's IResponseHandler decides. No answer:
 * onFailure(HttpException, msg); an answer that is no JSON object: onFailure(code, msg, e); both
 * end with onHandleFailure(empty map).
 */
public class HttpJsonUtils {
	/**
	 * Milliseconds, used both as the connect timeout and as the read timeout of each blocking
	 * read.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * Static, so the CACHE and NO_CACHE instances share one queue and all requests run strictly
	 * one after another in submission order; as a daemon thread it does not keep the process
	 * alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpJsonUtils");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * "CACHE": the connection may be answered from the HTTP response cache, when one is installed.
	 */
	private final boolean mUseCache;

	HttpJsonUtils(boolean useCache) {
		mUseCache = useCache;
	}

	public HttpHandler sendPost(String url, Map<String, Object> params, IRequestCallBack callBack) {
		HttpHandler handler = new HttpHandler(this, url, params, callBack);
		handler.resend();
		return handler;
	}

	@SuppressWarnings("unchecked")
	void send(final HttpHandler owner, final com.lidroid.xutils.http.HttpHandler<String> token, final String url,
			final Map<String, Object> params, final IRequestCallBack cb) {
		// Callbacks run on the UI thread whatever thread send is called from.
		final Handler main = new Handler(Looper.getMainLooper());
		// onStart is posted rather than called directly, so it too is skipped once the token is
		// cancelled.
		deliver(main, token, new Runnable() {
			public void run() {
				cb.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			public void run() {
				final ResponseInfo<String> info;
				try {
					info = post(url, params);
				} catch (final HttpException e) {
					deliver(main, token, new Runnable() {
						public void run() {
							owner.done(token);
							cb.onFailure(e, e.getMessage());
							// An empty map, so handlers always get a non-null map on this path.
							handleFailure(cb, new HashMap<String, Object>());
						}
					});
					return;
				}
				deliver(main, token, new Runnable() {
					public void run() {
						owner.done(token);
						// The body length in characters serves as both total and current, reported
						// once after the whole body is read; a body "{}" gives onLoading(2, 2,
						// false).
						cb.onLoading(info.result.length(), info.result.length(), false);
						cb.onSuccess(info);
						Map<String, Object> data;
						try {
							// A top-level JSON array or scalar fails the runtime cast to Map here
							// and takes the parse-failure path below.
							data = (Map<String, Object>) JsonTool.parse(info.result);
						} catch (Exception e) {
							cb.onFailure(-1, "返回数据解析失败", e);
							handleFailure(cb, new HashMap<String, Object>());
							return;
						}
						cb.onSuccess(data);
						if (isSuccess(cb, data)) handleSuccess(cb, data);
						else handleFailure(cb, data);
					}
				});
			}
		});
	}

	private static void deliver(Handler main, final com.lidroid.xutils.http.HttpHandler<String> token, final Runnable r) {
		main.post(new Runnable() {
			public void run() {
				// The check runs when the message executes, so a cancel made on the main thread
				// before then suppresses the event.
				if (!token.isCancelled()) r.run();
			}
		});
	}

	/**
	 * Form-encoded POST (null values are left out); a status other than 2xx is an HttpException with
	 * that status.
	 */
	private ResponseInfo<String> post(String url, Map<String, Object> params) throws HttpException {
		try {
			return request(url, form(params));
		} catch (IOException e) {
			throw new HttpException(e);
		}
	}

	private static String form(Map<String, Object> params) throws IOException {
		StringBuilder form = new StringBuilder();
		// Order follows the map's iteration order; {a=1, b=null, c="x y"} gives "a=1&c=x+y", and
		// an empty map gives "".
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (e.getValue() == null) continue;
			if (form.length() > 0) form.append('&');
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		return form.toString();
	}

	private ResponseInfo<String> request(String url, String form) throws IOException, HttpException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(mUseCache);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body must be fully written before getResponseCode, which sends the request and
			// waits for the status.
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// Only 200–299 pass: 204 passes with an empty body, while 304 or 500 become an
			// HttpException carrying that code.
			if (code / 100 != 2) throw new HttpException(code, "HTTP " + code);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
			in.close();
			return new ResponseInfo<String>(code, buf.toString("UTF-8"));
		} finally {
			// Runs on every exit, including the HttpException thrown for a non-2xx status.
			conn.disconnect();
		}
	}

	private static boolean isSuccess(IRequestCallBack cb, Map<String, Object> data) {
		IResponseHandler<Map<String, Object>> handler = HttpJsonManage.getResponseHandler();
		if (handler == null) return true;
		// A RequestMapCallBack's own Context is used when it has one; otherwise the application
		// Context.
		Context context = cb instanceof RequestMapCallBack ? ((RequestMapCallBack) cb).getRequestContext() : null;
		return handler.isSuccess(context != null ? context : AppManage.getApplicationContext(), data);
	}

	private static void handleSuccess(IRequestCallBack cb, Map<String, Object> data) {
		// A RequestMapCallBack goes through handleSuccess so that its added callback hears the
		// result too.
		if (cb instanceof RequestMapCallBack) ((RequestMapCallBack) cb).handleSuccess(data);
		else cb.onHandleSuccess(data);
	}

	private static void handleFailure(IRequestCallBack cb, Map<String, Object> data) {
		if (cb instanceof RequestMapCallBack) ((RequestMapCallBack) cb).handleFailure(data);
		else cb.onHandleFailure(data);
	}
}
