package com.velnerix.yishequ.callback;

import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.velnerix.yishequ.manage.HandleCallBack;

import java.util.Map;

/**
 * Disables the tapped TextView (e.g. the collect button) while its request runs, so it cannot be
 * tapped twice; enables it again when the request ends.
 */
public class TextViewCallback extends HandleCallBack {
	private TextView tv;

	public TextViewCallback(TextView tv) {
		this.tv = tv;
	}

	@Override
	public void onStart() {
		tv.setEnabled(false);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		tv.setEnabled(true);
	}

	@Override
	public void onCancelled() {
		tv.setEnabled(true);
	}

	@Override
	public void onFailure(int errCode, String errMsg, Exception e) {
		tv.setEnabled(true);
	}

	@Override
	public void onHandleSuccess(Map<String, Object> t) {
		tv.setEnabled(true);
	}

	@Override
	public void onHandleFailure(Map<String, Object> t) {
		tv.setEnabled(true);
	}

}
