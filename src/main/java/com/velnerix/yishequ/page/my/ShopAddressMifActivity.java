/*
 * Edit form for an existing address. onCreate takes the address id and prefills the name, phone
 * and address fields from the extras sent by ShopAddressManageActivity. Saving checks each trimmed
 * field in the order name, phone, address and stops with a toast at the first empty one. It then
 * posts an update with the three values and the id. The page closes only on success, and the back
 * key opens a dialog instead of leaving directly.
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
public class ShopAddressMifActivity extends HttpActivity{
	@ViewInject(R.id.me_address)
	private MaterialEditText me_address;
	@ViewInject(R.id.me_name)
	private MaterialEditText me_name;
	@ViewInject(R.id.me_tele)
	private MaterialEditText me_tele;
	/**
	 * Set from the "addressid" extra in onCreate and sent unchanged with the update, so this form
	 * always edits the address it was opened for.
	 */
	private String addressid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();
		addressid = getIntent().getStringExtra("addressid");
		resetData();
	}
	
	private void resetData() {
		me_name.setText(getIntent().getStringExtra("f_consignee"));
		me_tele.setText(getIntent().getStringExtra("f_phone"));
		me_address.setText(getIntent().getStringExtra("f_detailaddress"));
	}
	
	@OnClick(R.id.btn_save)
	private void btn_save(View v) {
		// Trimming makes whitespace-only input count as empty: a name of "   " becomes "" and is
		// rejected before any request is sent.
		String name = me_name.getText().toString().trim();
		if("".equals(name)) {
			ToastPublicUtils.showShort(getContext(), "\u8bf7\u586b\u5199\u60a8\u7684\u59d3\u540d");
			
		}else {
			String tele = me_tele.getText().toString().trim();
			if("".equals(tele)) {
				ToastPublicUtils.showShort(getContext(), "\u8bf7\u586b\u5199\u60a8\u7684\u7535\u8bdd");
			}else {
				String address = me_address.getText().toString().trim();
				if("".equals(address)) {
					ToastPublicUtils.showShort(getContext(), "\u8bf7\u586b\u5199\u60a8\u7684\u5730\u5740");
				}else {
					// Values are read and trimmed again here rather than reusing name, tele and address. The
					// results are identical.
					Map<String,Object> mapParams = ApiRequestParamFactory.instance.getParams("updateMemberAddress");
					mapParams.put("consignee", me_name.getText().toString().trim());
					mapParams.put("phone", me_tele.getText().toString().trim());
					mapParams.put("address", me_address.getText().toString().trim());
					mapParams.put("addressid", addressid);
					// The update runs through the same progress-callback chain as the manage page.
					httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("updateMemberAddress"), mapParams, new RequestMapCallBack(getContext()){
						@Override
						public void onHandleSuccess(Map<String, Object> data) {
							ToastPublicUtils.showShort(ShopAddressMifActivity.this.getContext(), "\u4fdd\u5b58\u6210\u529f");
							// Finishing only on success keeps the typed values on screen after a
							// failed save so the user can retry.
							ShopAddressMifActivity.this.finish();
						}
						@Override
						public void onHandleFailure(Map<String, Object> data) {
							ToastPublicUtils.showShort(ShopAddressMifActivity.this.getContext(), "\u4fdd\u5b58\u5931\u8d25");
						}
					}.addRequestMapCallBack(new DialogProgressCallback(getContext(), "\u4fdd\u5b58\u4e2d\u3002\u3002\u3002")));
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The dialog is built from the launching intent. The back key is consumed; other keys are
		// passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Dialog breakDialog = DM.initEditBreak(this, getIntent());
			breakDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
