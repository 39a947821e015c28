package com.dravirex.xflibrary.https;

import com.dravirex.xflibrary.https.callback.IRequestCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 多请求管理: every getRequestCallBack() joins one more request. When all joined requests have
 * ended, the HandleListener hears onHandleSuccess (all succeeded) or onHandleFailure, with the
 * answer of the last one to end, and so does the callback set with setAddCallBack. Then the
 * manager starts over, so it can serve the next round of requests.
 */
public class HttpMoreManage {
	private int pending;
	private boolean failed;
	private HandleListener handleListener;
	private IRequestCallBack addCallBack;

	public interface HandleListener {
		void onHandleSuccess(Map<String, Object> t);

		void onHandleFailure(Map<String, Object> t);
	}

	public void setOnHandleListener(HandleListener handleListener) {
		this.handleListener = handleListener;
	}

	public void setAddCallBack(IRequestCallBack addCallBack) {
		this.addCallBack = addCallBack;
	}

	public IRequestCallBack getRequestCallBack() {
		pending++;
		return new IRequestCallBack() {
			private boolean ended;

			private void end(boolean success, Map<String, Object> t) {
				if (ended) return;
				ended = true;
				if (!success) failed = true;
				if (--pending > 0) return;
				boolean allSuccess = !failed;
				failed = false;
				if (handleListener != null) {
					if (allSuccess) handleListener.onHandleSuccess(t);
					else handleListener.onHandleFailure(t);
				}
				if (addCallBack != null) {
					if (allSuccess) addCallBack.onHandleSuccess(t);
					else addCallBack.onHandleFailure(t);
				}
			}

			@Override
			public void onHandleSuccess(Map<String, Object> t) {
				end(true, t);
			}

			@Override
			public void onHandleFailure(Map<String, Object> t) {
				end(false, t);
			}

			@Override
			public void onCancelled() {
				end(false, new HashMap<String, Object>());
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(Map<String, Object> t) {
			}

			@Override
			public void onFailure(int errCode, String errMsg, Exception e) {
			}
		};
	}
}
