package com.dravirex.xflibrary.https.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Map;

/**
 * 请求回调: the xUtils events of one request, then the parsed answer and the business decision.
 * Order: onStart, onLoading, onSuccess(ResponseInfo), onSuccess(Map), onHandleSuccess or onHandleFailure.
 */
public interface IRequestCallBack {
	void onStart();

	void onLoading(long total, long current, boolean isUploading);

	void onSuccess(ResponseInfo<String> responseInfo);

	/**
	 * 网络错误 (no answer from the server)
	 */
	void onFailure(HttpException error, String msg);

	void onCancelled();

	/**
	 * 返回值已解析为Map
	 */
	void onSuccess(Map<String, Object> t);

	/**
	 * 返回值解析失败
	 */
	void onFailure(int errCode, String errMsg, Exception e);

	/**
	 * 业务成功 (IResponseHandler.isSuccess gave true)
	 */
	void onHandleSuccess(Map<String, Object> t);

	/**
	 * 业务失败, or no usable answer (then t is an empty map)
	 */
	void onHandleFailure(Map<String, Object> t);
}
