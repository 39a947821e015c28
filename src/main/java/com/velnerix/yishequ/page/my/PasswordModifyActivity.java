/*
 * Changes the user's password from a three-field form. On creation each field gets a validator:
 * the old and new passwords get PasswordValidator with their hint text, and the confirmation field
 * gets ResetPasswordValidator, which holds a reference to the new-password field. The OK handler
 * runs all three validators through ValidatorUtils and posts updatePassword only when they pass.
 * On success it shows a toast and closes; on failure it shows a short toast and keeps the form
 * open.
 */
package com.velnerix.yishequ.page.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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
import com.velnerix.yishequ.validator.PasswordValidator;
import com.velnerix.yishequ.validator.ResetPasswordValidator;
import com.velnerix.yishequ.validator.ValidatorUtils;

import java.util.Map;

/**
 * 
 * @说明 修改密码
 *
 */

@ContentView(R.layout.act_password_modify)
public class PasswordModifyActivity extends HttpActivity {

	@ViewInject(R.id.formalpsd)
	private MaterialEditText formalpsd;

	@ViewInject(R.id.newpsd)
	private MaterialEditText newpsd;

	@ViewInject(R.id.newpsd2)
	private MaterialEditText newpsd2;

	@ViewInject(R.id.btn_ok)
	private Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();
		init();
	}

	private void init() {
		// The 6-16 in the message text is only a hint; the check itself is done by
		// PasswordValidator.
		formalpsd.addValidator(new PasswordValidator("请输入6-16位旧密码"));

		newpsd.addValidator(new PasswordValidator("请输入6-16位新密码"));
		// The confirmation validator is given the newpsd field itself, not its text, so it can
		// compare against whatever is typed there when validation runs.
		newpsd2.addValidator(new ResetPasswordValidator(newpsd));

	}

	@OnClick(R.id.btn_ok)
	private void onOk(View v) {

		// All three fields are passed in one call, and nothing is sent unless it returns true.
		if (ValidatorUtils.validator(formalpsd, newpsd, newpsd2)) {
			Map<String, Object> mapParams = ApiRequestParamFactory.instance
					.getParams("updatePassword");
			// Only the old and new passwords are sent, both trimmed; the confirmation field is
			// used only for validation.
			mapParams.put("formalpassword", formalpsd.getText().toString()
					.trim());
			mapParams.put("newpassword", newpsd.getText().toString().trim());
			httpNoCache.sendPost(ApiRequestParamFactory.instance
					.getUrl("updatePassword"), mapParams,
					new RequestMapCallBack(getContext()) {

						@Override
						public void onHandleSuccess(Map<String, Object> data) {
							ToastUtils.showIconTopToast(PasswordModifyActivity.this.getContext(), "修改成功");
							finish();
						}

						@Override
						public void onHandleFailure(Map<String, Object> data) {
							ToastUtils.showShort(PasswordModifyActivity.this.getContext(), "修改失败");
						}

					}
							.addRequestMapCallBack(new DialogProgressCallback(
									getContext(), "修改中。。。")));
		}

	}

}
