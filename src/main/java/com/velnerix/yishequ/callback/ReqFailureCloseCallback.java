/*
 * Drives an HttpReqView from request events. The constructor installs a centered "requesting data"
 * text as the loading view, and onStart shows it. onHandleSuccess switches to the content view.
 * onHandleFailure shows a "data request failed" toast and finishes the activity. The other
 * callbacks are empty, so only these three change what the user sees.
 */
package com.velnerix.yishequ.callback;

import android.app.Activity;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.dravirex.xflibrary.https.callback.IRequestCallBack;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.dravirex.xflibrary.view.HttpReqView;

import java.util.Map;

/**
 * 在callback中设置httpview的显示状态
 */
public class ReqFailureCloseCallback implements IRequestCallBack {
	private Activity act;
	private HttpReqView httpreqview;

	public ReqFailureCloseCallback(Activity act, HttpReqView httpreqview) {
		// The placeholder text fills the whole request view, which keeps the message centered in
		// it.
		TextView reqView = new TextView(act);
		reqView.setText("数据请求中...");
		reqView.setGravity(Gravity.CENTER);
		httpreqview.setReqView(reqView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		this.act = act;
		this.httpreqview = httpreqview;
	}

	@Override
	public void onCancelled() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {

	}

	@Override
	public void onFailure(int type, String debug, Exception e) {

	}

	@Override
	public void onFailure(HttpException error, String msg) {

	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {

	}

	@Override
	public void onSuccess(Map<String, Object> t) {

	}

	@Override
	public void onStart() {
		// This runs before the response arrives, so the loading text covers the content until a
		// handled result swaps it out.
		httpreqview.showReqView();
	}

	@Override
	public void onHandleSuccess(Map<String, Object> result) {
		httpreqview.showReqContentView();
	}

	@Override
	public void onHandleFailure(Map<String, Object> result) {
		ToastUtils.showShort(act, "数据请求失败!");
		act.finish();
	}

}
