/*
 * Lets the user submit a text evaluation for one repair request, whose id comes from the
 * "repairid" intent extra read in onCreate. Pressing ok posts that id with the trimmed text to the
 * "repairComment" API, with a progress dialog attached to the request. On success it broadcasts a
 * state change for the repair, shows a toast and closes the screen. On failure it only shows a
 * toast, so the text stays and can be sent again.
 */
package com.velnerix.yishequ.page.my;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.BroadcastSender;

import java.util.Map;

@ContentView(R.layout.act_fix_evaluation)
public class FixEvaluationActivity extends HttpActivity {

	@ViewInject(R.id.content)
	private MaterialEditText content;

	private String repairid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// May be null if the launching intent lacks the extra; it is then posted as is.
		repairid = getIntent().getStringExtra("repairid");

		BarTool.create(getContext()).back();
	}

	@OnClick(R.id.ok)
	private void ok(View v) {

		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("repairComment");

		mapParams.put("repairid", repairid);
		// The text is not checked, so an empty evaluation is posted as an empty string.
		mapParams.put("content", content.getText().toString().trim());

		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("repairComment"), mapParams,
				new RequestMapCallBack(getContext()) {
					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						
						// Other screens are told this repair changed before finish() closes this
						// one.
						BroadcastSender.sendFixStateChange(getContext(),repairid,100);	//状态改变广播
						ToastUtils.showIconTopToast(getContext(), "评价成功");
						finish();
					}

					@Override
					public void onHandleFailure(Map<String, Object> data) {
						ToastUtils.showShort(getContext(), "评价失败");
					}

				}.addRequestMapCallBack(new DialogProgressCallback(getContext(), "请求中...")));
	}
	
}
