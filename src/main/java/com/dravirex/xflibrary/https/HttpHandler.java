package com.dravirex.xflibrary.https;

import com.dravirex.xflibrary.https.callback.IRequestCallBack;

import java.util.Map;

/**
 * 请求句柄: the handle sendPost returns. It remembers the request so resend() can send it again;
 * getHttpHandler() is the xUtils handle of the current attempt (isCancelled()).
 */
public class HttpHandler {
	private final HttpJsonUtils mHttp;
	private final String mUrl;
	private final Map<String, Object> mParams;
	private final IRequestCallBack mCallBack;
	private com.lidroid.xutils.http.HttpHandler<String> mHandler;
	/** The current attempt has delivered its last event. */
	private boolean mDone;

	HttpHandler(HttpJsonUtils http, String url, Map<String, Object> params, IRequestCallBack callBack) {
		mHttp = http;
		mUrl = url;
		mParams = params;
		mCallBack = callBack;
	}

	public com.lidroid.xutils.http.HttpHandler<String> getHttpHandler() {
		return mHandler;
	}

	/**
	 * 取消请求: no further events are delivered, except onCancelled.
	 */
	public void cancel() {
		if (mHandler != null && !mHandler.isCancelled()) {
			mHandler.cancel();
			if (!mDone) mCallBack.onCancelled();
		}
	}

	/**
	 * 重新发送: a running attempt is dropped quietly and the same request is sent again.
	 */
	public synchronized void resend() {
		if (mHandler != null) mHandler.cancel();
		mHandler = new com.lidroid.xutils.http.HttpHandler<String>();
		mDone = false;
		mHttp.send(this, mHandler, mUrl, mParams, mCallBack);
	}

	void done(com.lidroid.xutils.http.HttpHandler<String> handler) {
		if (handler == mHandler) mDone = true;
	}
}
