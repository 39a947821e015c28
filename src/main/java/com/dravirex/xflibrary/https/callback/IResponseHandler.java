package com.dravirex.xflibrary.https.callback;

import android.content.Context;

/**
 * 返回值过滤: decides whether a parsed answer is a business success (it may also react to the
 * answer, e.g. toast the server's message). Set once with HttpJsonManage.setResponseHandler.
 */
public interface IResponseHandler<T> {
	boolean isSuccess(Context context, T data);
}
