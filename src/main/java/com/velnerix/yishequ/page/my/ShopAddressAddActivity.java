/*
 * Form for adding a shipping address. It requires name, phone and address to be non-empty after
 * trimming, posts them as addMemberAddress, and closes on success. The back key opens a dialog
 * instead of leaving directly.
 */
package com.velnerix.yishequ.page.my;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.ToastPublicUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.DM;

import java.util.Map;

@ContentView(R.layout.act_shop_address_mif)
public class ShopAddressAddActivity extends HttpActivity {

	@ViewInject(R.id.me_name)
	private MaterialEditText me_name;

	@ViewInject(R.id.me_tele)
	private MaterialEditText me_tele;

	@ViewInject(R.id.me_address)
	private MaterialEditText me_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();
	}

	@OnClick(R.id.btn_save)
	private void btn_save(View v) {
		// 姓名
		String name = me_name.getText().toString().trim();
		// Fields are checked in order; the first empty one shows its toast and stops the save, so
		// at most one message appears.
		if ("".equals(name)) {
			ToastPublicUtils.showShort(getContext(), "请填写您的姓名");
			return;
		}

		// 电话
		String tele = me_tele.getText().toString().trim();
		if ("".equals(tele)) {
			ToastPublicUtils.showShort(getContext(), "请填写您的电话");
			return;
		}

		// 地址
		String address = me_address.getText().toString().trim();
		if ("".equals(address)) {
			ToastPublicUtils.showShort(getContext(), "请填写您的地址");
			return;
		}

		Map<String, Object> map = ApiRequestParamFactory.instance.getParams("addMemberAddress");
		// The fields are read and trimmed again, giving the same values that passed the checks.
		map.put("consignee", "" + me_name.getText().toString().trim());
		map.put("phone", "" + me_tele.getText().toString().trim());
		map.put("address", "" + me_address.getText().toString().trim());
		// DialogProgressCallback is attached through addRequestMapCallBack so a progress dialog
		// accompanies the request.
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("addMemberAddress"), map, new RequestMapCallBack(getContext()) {
			@Override
			public void onHandleSuccess(Map<String, Object> map) {
				ToastPublicUtils.showShort(ShopAddressAddActivity.this.getContext(), "保存成功");
				// Only success closes the form; on failure the input stays so the user can try
				// again.
				ShopAddressAddActivity.this.finish();
			}

			@Override
			public void onHandleFailure(Map<String, Object> map) {
				ToastPublicUtils.showShort(ShopAddressAddActivity.this.getContext(), "保存失败");
			}

		}.addRequestMapCallBack(new DialogProgressCallback(getContext(), "保存中。。。")));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key shows the DM.initEditBreak dialog built from this intent and is consumed.
		// Other keys are passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Dialog breakDialog = DM.initEditBreak(this, getIntent());
			breakDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
