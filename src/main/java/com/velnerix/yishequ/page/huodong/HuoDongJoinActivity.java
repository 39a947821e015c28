/*
 * Join form for an activity, with contact name, headcount, phone, note and a terms checkbox.
 * Submitting needs the checkbox ticked and a non-empty name. It then posts joinActivity with the
 * trimmed fields and the activity id from the intent. On success it shows a toast, broadcasts join
 * success and finishes; on failure it only shows a toast. The terms link opens the same clause
 * page the detail screen links to.
 */
package com.velnerix.yishequ.page.huodong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rey.material.widget.CheckBox;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.FontTool;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.BroadcastSender;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.validator.EditTextValidator;
import com.velnerix.yishequ.validator.ValidatorUtils;

import java.util.Map;

@ContentView(R.layout.act_huodong_join)
public class HuoDongJoinActivity extends HttpActivity {
	private String activityid;
	@ViewInject(R.id.et_lxrsj)
	private EditText et_lxrsj;
	@ViewInject(R.id.et_lxrxm)
	private EditText et_lxrxm;
	@ViewInject(R.id.et_bmrs)
	private EditText et_bmrs;
	@ViewInject(R.id.et_bznr)
	private EditText et_bznr;
	@ViewInject(R.id.cb_huodong_terms)
	private CheckBox cb_huodong_terms;
	@ViewInject(R.id.tv_huodong_terms)
	private TextView tv_huodong_terms;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();
		// Read as a string extra; the detail screen puts it as info.get("id")+"".
		this.activityid = getIntent().getStringExtra("id");
		// Starts unticked on every creation, so the user must agree each time the form opens.
		cb_huodong_terms.setChecked(false);
		FontTool.underline(tv_huodong_terms);
	}
	
	@OnClick(R.id.tv_huodong_terms)
	private void tvHuodongTerms(View v) {
		Intent intent=new Intent();
		intent.putExtra("detailurl",ApiRequestParamFactory.instance.getUrl("huodongclause"));
		intent.putExtra("title","免责条款");
		ActivityJumper.jump("common.WebActivity",getContext(),intent);
	}
	
	@OnClick(R.id.bar_top_ok)
	private void ok(View v) {
		// Checked before the name, so an unticked box is reported first even when the name is also
		// empty.
		if (!cb_huodong_terms.isChecked()) {
			ToastUtils.showShort(getContext(), "请先同意免责条款");
			return;
		}
		EditTextValidator etv_lxrxm=new EditTextValidator(et_lxrxm);
		etv_lxrxm.noEmpty("请填写联系人姓名");
		// Only the name is validated; headcount, phone and note are sent as typed, even as empty
		// strings.
		if (ValidatorUtils.validator(etv_lxrxm)) {
			Map<String, Object> mapParams = ApiRequestParamFactory.instance
					.getParams("joinActivity");
			mapParams.put("name", et_lxrxm.getText().toString().trim());
			mapParams.put("joinnum", et_bmrs.getText().toString().trim());
			mapParams.put("mobile", et_lxrsj.getText().toString().trim());
			mapParams.put("content", et_bznr.getText().toString().trim());
			mapParams.put("activityid", activityid);
			httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("joinActivity"), mapParams,
					new RequestMapCallBack(getContext()) {
						@Override
						public void onHandleSuccess(Map<String, Object> data) {
							ToastUtils.showIconTopToast(HuoDongJoinActivity.this.getContext(), "报名成功");
							// No id is passed, so receivers such as the detail page reload
							// everything instead of updating one row.
							BroadcastSender.sendHuodongJoinSuccess(HuoDongJoinActivity.this.getContext());
							finish();
						}

						@Override
						public void onHandleFailure(Map<String, Object> data) {
							ToastUtils.showShort(HuoDongJoinActivity.this.getContext(), "报名失败");
						}
					}.addRequestMapCallBack(new DialogProgressCallback(getContext(), "报名中...")));
		}
	}
}
