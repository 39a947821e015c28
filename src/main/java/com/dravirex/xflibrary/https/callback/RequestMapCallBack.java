package com.dravirex.xflibrary.https.callback;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Map;

/**
 * A request callback that only has to say what happens on business success/failure; every event
 * is also handed to the callback added with addRequestMapCallBack (e.g. a progress dialog).
 */
public abstract class RequestMapCallBack implements IRequestCallBack {
	private Context mContext;
	private IRequestCallBack mAddCallBack;

	public RequestMapCallBack(Context context) {
		mContext = context;
	}

	/**
	 * @return this, so it can be passed on to sendPost
	 */
	public RequestMapCallBack addRequestMapCallBack(IRequestCallBack callBack) {
		mAddCallBack = callBack;
		return this;
	}

	/** The Context given to the constructor; the library uses it for IResponseHandler. */
	public Context getRequestContext() {
		return mContext;
	}

	@Override
	public void onStart() {
		if (mAddCallBack != null) mAddCallBack.onStart();
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		if (mAddCallBack != null) mAddCallBack.onLoading(total, current, isUploading);
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		if (mAddCallBack != null) mAddCallBack.onSuccess(responseInfo);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if (mAddCallBack != null) mAddCallBack.onFailure(error, msg);
	}

	@Override
	public void onCancelled() {
		if (mAddCallBack != null) mAddCallBack.onCancelled();
	}

	@Override
	public void onSuccess(Map<String, Object> t) {
		if (mAddCallBack != null) mAddCallBack.onSuccess(t);
	}

	@Override
	public void onFailure(int errCode, String errMsg, Exception e) {
		if (mAddCallBack != null) mAddCallBack.onFailure(errCode, errMsg, e);
	}

	/**
	 * HttpJsonUtils calls these two, which run the subclass's onHandleSuccess/onHandleFailure first
	 * and then the added callback's.
	 */
	public void handleSuccess(Map<String, Object> t) {
		onHandleSuccess(t);
		if (mAddCallBack != null) mAddCallBack.onHandleSuccess(t);
	}

	public void handleFailure(Map<String, Object> t) {
		onHandleFailure(t);
		if (mAddCallBack != null) mAddCallBack.onHandleFailure(t);
	}

	@Override
	public abstract void onHandleSuccess(Map<String, Object> t);

	@Override
	public abstract void onHandleFailure(Map<String, Object> t);
}
