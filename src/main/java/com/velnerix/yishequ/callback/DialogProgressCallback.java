package com.velnerix.yishequ.callback;

import android.app.Dialog;
import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.dravirex.xflibrary.https.callback.IRequestCallBack;
import com.velnerix.yishequ.manage.DM;

import java.util.Map;

/**
 * Shows a loading dialog with the message while the request runs; closes it when the request ends.
 */
public class DialogProgressCallback implements IRequestCallBack {
	private Dialog dialog;

	public DialogProgressCallback(Context context, String message) {
		dialog = DM.initLoading(context, message);
	}

	@Override
	public void onStart() {
		dialog.show();
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {

	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {

	}

	@Override
	public void onFailure(HttpException error, String msg) {
		dialog.dismiss();
	}

	@Override
	public void onCancelled() {
		dialog.dismiss();
	}

	@Override
	public void onSuccess(Map<String, Object> t) {

	}

	@Override
	public void onFailure(int errCode, String errMsg, Exception e) {
		dialog.dismiss();
	}

	@Override
	public void onHandleSuccess(Map<String, Object> t) {
		dialog.dismiss();
	}

	@Override
	public void onHandleFailure(Map<String, Object> t) {
		dialog.dismiss();
	}

}
