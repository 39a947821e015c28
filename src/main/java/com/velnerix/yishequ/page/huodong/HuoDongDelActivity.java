/*
 * Collects a cancellation reason and posts it to the "cancelActivity" API for the activity whose
 * id came in the launching intent. On success it shows a toast, broadcasts the deleted id and
 * finishes. On failure it only shows a toast and keeps the form open so the user can retry. Both
 * the on-screen back button and the hardware back key open the same leave-confirmation dialog
 * instead of closing at once.
 */
package com.velnerix.yishequ.page.huodong;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.BroadcastSender;
import com.velnerix.yishequ.manage.DM;

import java.util.Map;

@ContentView(R.layout.act_huodong_del)
public class HuoDongDelActivity extends HttpActivity {
	private String id;
	@ViewInject(R.id.et_del_cause)
	private EditText et_del_cause;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras holding an "id" string; that value is later sent
		// as activityid and broadcast on success.
		this.id = getIntent().getExtras().getString("id");
	}
	
	@OnClick(R.id.btn_ok)
	private void ok(View v) {
		final String cause=et_del_cause.getText().toString().trim();
		// Because the text is trimmed first, a reason of only spaces, e.g. "   ", becomes "" and
		// is rejected here without any request.
		if ("".equals(cause)) {
			ToastUtils.showShort(getContext(), "请填写删除原因");
			return;
		}
		Map<String, Object> mapParams = ApiRequestParamFactory.instance
				.getParams("cancelActivity");
		mapParams.put("activityid", id);
		mapParams.put("result", cause);
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("cancelActivity"), mapParams,
				new RequestMapCallBack(getContext()) {
					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						ToastUtils.showIconTopToast(HuoDongDelActivity.this.getContext(), "删除成功");
						// The id goes along with the broadcast so list screens can drop the
						// matching row rather than reload.
						BroadcastSender.sendHuodongDelSuccess(HuoDongDelActivity.this.getContext(), id);
						finish();
					}

					@Override
					public void onHandleFailure(Map<String, Object> data) {
						ToastUtils.showShort(HuoDongDelActivity.this.getContext(), "删除失败");
					}
				}.addRequestMapCallBack(new DialogProgressCallback(getContext(), "删除中...")));
	}

	@OnClick(R.id.btn_back)
	private void back(View v) {
		// The dialog gets this activity's intent, so leaving is decided there rather than by
		// finishing here.
		Dialog breakDialog = DM.initEditBreak(this, getIntent());
		breakDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity stays open until the dialog acts.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Dialog breakDialog = DM.initEditBreak(this, getIntent());
			breakDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
