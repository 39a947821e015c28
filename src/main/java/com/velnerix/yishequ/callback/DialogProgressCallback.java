/*
 * Builds its loading dialog once, in the constructor, through DM.initLoading. onStart shows it,
 * and each overridden ending (HTTP failure, cancellation, coded failure, handled success or
 * failure) dismisses it. Both onSuccess overloads stay the empty ones of HandleCallBack and leave
 * the dialog as it is.
 */
package com.velnerix.yishequ.callback;

import android.app.Dialog;
import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.velnerix.yishequ.manage.DM;
import com.velnerix.yishequ.manage.HandleCallBack;

import java.util.Map;

/**
 * Shows a loading dialog with the message while the request runs; closes it when the request ends.
 */
public class DialogProgressCallback extends HandleCallBack {
	private Dialog dialog;

	public DialogProgressCallback(Context context, String message) {
		// The dialog is made here, so the context must be usable when the callback is created, not
		// only when it runs.
		dialog = DM.initLoading(context, message);
	}

	@Override
	public void onStart() {
		dialog.show();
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
