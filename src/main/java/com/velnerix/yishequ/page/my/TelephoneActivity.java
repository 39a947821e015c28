/*
 * Verifies the user for a room by completing a masked mobile number. onCreate fetches the masked
 * number for the roomid extra and shows its visible parts on either side of five edit boxes. OK
 * posts the completed number with a user type chosen by three radio buttons. When verification
 * passes, a loading dialog covers a fresh automatic login, after which the page finishes and
 * broadcasts "ExitApp". initView must run before any click because it creates editTextMoreUtils.
 */
package com.velnerix.yishequ.page.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rey.material.widget.RadioButton;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.dravirex.xflibrary.view.utils.EditTextMoreUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.DM;
import com.velnerix.yishequ.manage.HandleCallBack;
import com.velnerix.yishequ.service.login.UserManage;

import java.util.Map;

@ContentView(R.layout.act_telephone_verify)
public class TelephoneActivity extends HttpActivity {
	@ViewInject(R.id.rbtn_tenant)
	private RadioButton rbtn_tenant;
	@ViewInject(R.id.rbtn_family)
	private RadioButton rbtn_family;
	@ViewInject(R.id.rbtn_my)
	private RadioButton rbtn_my;
	private EditText et_1;
	private EditText et_2;
	private EditText et_3;
	private EditText et_4;
	private EditText et_5;
	private TextView tv1;
	private TextView tv2;
	private String roomid;
	/**
	 * Shown only between a passed verification and the result of the automatic login, and
	 * dismissed on both login outcomes.
	 */
	private Dialog loginDialog;
	private EditTextMoreUtils editTextMoreUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginDialog = DM.initLoading(getContext(), "\u91cd\u65b0\u767b\u5f55\u4e2d...");
		roomid = getIntent().getStringExtra("roomid");
		getIntent().getStringExtra("villageId");
		BarTool.create(getContext()).back();
		initView();
		// The tenant button starts checked, so an untouched form sends usertype 3.
		rbtn_tenant.setChecked(true);
		Button btn = (Button) findViewById(R.id.btn_ok);
		// tv1 and tv2 are looked up before the request is sent, because its success callback
		// writes into them.
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getMobileByRoomId");
		mapParams.put("roomid", roomid);
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getMobileByRoomId"), mapParams, new RequestMapCallBack(getContext()) {

			@Override
			public void onHandleSuccess(Map<String, Object> data) {
				// the masked mobile is split into the parts before and after the five hidden digits
				String[] strs = ("" + data.get("mobile")).split("[*]{5}");
				tv1.setText(strs[0]);
				tv2.setText(strs[1]);
			}

			@Override
			public void onHandleFailure(Map<String, Object> data) {
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("verifyByMobile");
				mapParams.put("usertype", 1);
				mapParams.put("roomid", roomid);
				// The number is rebuilt as the prefix text, the text collected from the five
				// boxes, and the suffix text. For example, "123" + "45678" + "901" gives
				// "12345678901".
				mapParams.put("mobile", tv1.getText() + editTextMoreUtils.getText() + tv2.getText());
				// Mapping: my gives 1, family gives 2, and anything else (the tenant button) gives
				// 3.
				if (rbtn_my.isChecked()) {
					mapParams.put("usertype", 1);
				} else if (rbtn_family.isChecked()) {
					mapParams.put("usertype", 2);
				} else {
					mapParams.put("usertype", 3);
				}
				httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("verifyByMobile"), mapParams, new RequestMapCallBack(getContext()) {

					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						ToastUtils.showIconTopToast(TelephoneActivity.this.getContext(), "\u9a8c\u8bc1\u901a\u8fc7");
						loginDialog.show();
						// Login runs on the no-cache HTTP instance, like the other requests here.
						UserManage.autoLogin(TelephoneActivity.this.getContext(), HttpJsonManage.get("NO_CACHE"), new HandleCallBack() {
							@Override
							public void onHandleSuccess(Map<String, Object> t) {
								super.onHandleSuccess(t);
								loginDialog.dismiss();
								// After a successful login the page finishes, and myExit then
								// broadcasts "ExitApp" so any registered receivers can close their
								// screens.
								TelephoneActivity.this.finish();
								myExit();
							}

							@Override
							public void onHandleFailure(Map<String, Object> t) {
								super.onHandleFailure(t);
								loginDialog.dismiss();
								ToastUtils.showShort(TelephoneActivity.this.getContext(), "\u767b\u5f55\u5931\u8d25");
							}
						});
					}

					@Override
					public void onHandleFailure(Map<String, Object> data) {
						ToastUtils.showShort(TelephoneActivity.this.getContext(), "\u9a8c\u8bc1\u5931\u8d25");
					}
				}.addRequestMapCallBack(new DialogProgressCallback(getContext(), "\u9a8c\u8bc1\u4e2d...")));
			}
		});

	}

	/**
	 * Sends the "ExitApp" broadcast action, then finishes through the superclass so that an
	 * override of finish in this class would be bypassed.
	 */
	protected void myExit() {
		Intent intent = new Intent();
		intent.setAction("ExitApp");
		sendBroadcast(intent);
		super.finish();
	}

	/**
	 * Each radio handler unchecks the other two, which keeps at most one user type selected at a
	 * time.
	 */
	@OnClick(R.id.rbtn_my)
	private void rbtn_my(View v) {
		rbtn_family.setChecked(false);
		rbtn_tenant.setChecked(false);
	}

	@OnClick(R.id.rbtn_family)
	private void rbtn_family(View v) {
		rbtn_my.setChecked(false);
		rbtn_tenant.setChecked(false);

	}

	@OnClick(R.id.rbtn_tenant)
	private void rbtn_tenant(View v) {
		rbtn_family.setChecked(false);
		rbtn_my.setChecked(false);
	}

	private void initView() {
		et_1 = (EditText) findViewById(R.id.et_1);
		et_2 = (EditText) findViewById(R.id.et_2);
		et_3 = (EditText) findViewById(R.id.et_3);
		et_4 = (EditText) findViewById(R.id.et_4);
		et_5 = (EditText) findViewById(R.id.et_5);
		// The order et_1 to et_5 sets the order in which the hidden digits are collected.
		editTextMoreUtils = new EditTextMoreUtils(et_1, et_2, et_3, et_4, et_5);
	}
}
