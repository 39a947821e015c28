/*
 * Shows one shipping address taken from the launching intent's extras and lets the user edit it,
 * delete it or make it the default. onCreate reads the address id and display fields, then builds
 * two confirmation dialogs. Their confirm buttons post a delete or set-default request for that
 * id, and the click handlers only open the dialogs. Each request closes the page on success and
 * keeps it open with a toast on failure. The edit button forwards the same extras to
 * ShopAddressMifActivity, so the extra keys must match on both pages.
 */
package com.velnerix.yishequ.page.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.dravirex.xflibrary.view.BorderLinearLayout;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.DM;

import java.util.Map;

@ContentView(R.layout.act_shop_address)
public class ShopAddressManageActivity extends HttpActivity{
	/**
	 * Both dialogs are built once in onCreate and reused on every click, so they must exist before
	 * either click handler can fire.
	 */
	private Dialog dialogDel;
	private Dialog dialogDefault;
	@ViewInject(R.id.ll_default)
	private BorderLinearLayout ll_default;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_del)
	private TextView tv_del;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_tele)
	private TextView tv_tele;
	/**
	 * Replaced in onCreate by the "addressid" extra. That value is null when the extra is absent,
	 * so the empty string only holds until onCreate runs.
	 */
	private String addressid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();
		addressid = getIntent().getStringExtra("addressid");
		// Fills the text views before the dialogs are created. It needs only the intent, not the
		// dialogs.
		resetData();
		dialogDel = DM.initConfirm(getContext(), "\u786e\u8ba4\u5220\u9664\u5730\u5740\uff1f", new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Map<String,Object> mapParams = ApiRequestParamFactory.instance.getParams("delMemberAddress");
				mapParams.put("addressid", addressid);
				// The DialogProgressCallback chained below is a second callback built with a
				// loading message, and it runs alongside the success and failure handlers.
				httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("delMemberAddress"), mapParams, new RequestMapCallBack(getContext()){
					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						ToastUtils.showIconTopToast(ShopAddressManageActivity.this.getContext(), "\u5220\u9664\u6210\u529f");
						// Closing on success leaves it to the previous page to show the removed
						// address.
						ShopAddressManageActivity.this.finish();
					}
					@Override
					public void onHandleFailure(Map<String, Object> data) {
						ToastUtils.showShort(ShopAddressManageActivity.this.getContext(), "\u5220\u9664\u5931\u8d25");
					}
				}.addRequestMapCallBack(new DialogProgressCallback(getContext(), "\u5220\u9664\u5730\u5740\u4e2d...")));
				// The confirm dialog closes as soon as the request is sent; the outcome arrives
				// later through the callback above.
				dialogDel.dismiss();
			}
		});
		dialogDefault = DM.initConfirm(getContext(), "\u786e\u8ba4\u8bbe\u7f6e\u4e3a\u9ed8\u8ba4\u5730\u5740\uff1f", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String,Object> mapParams = ApiRequestParamFactory.instance.getParams("setDefaultAddress");
				mapParams.put("addressid", addressid);
			// Same request shape as the delete branch, with a different API key. Only the address
			// id is sent.
			httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("setDefaultAddress"), mapParams, new RequestMapCallBack(getContext()){
					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						ToastUtils.showIconTopToast(ShopAddressManageActivity.this.getContext(), "\u8bbe\u7f6e\u6210\u529f");
						ShopAddressManageActivity.this.finish();
					}
					@Override
					public void onHandleFailure(Map<String, Object> data) {
						ToastUtils.showShort(ShopAddressManageActivity.this.getContext(), "\u8bbe\u7f6e\u5931\u8d25");
					}
				}.addRequestMapCallBack(new DialogProgressCallback(getContext(), "\u8bbe\u7f6e\u4e2d...")));
				dialogDefault.dismiss();
			}
		});
	}
	
	private void resetData() {
		tv_name.setText(getIntent().getStringExtra("f_consignee"));
		tv_tele.setText(getIntent().getStringExtra("f_phone"));
		tv_address.setText(getIntent().getStringExtra("f_detailaddress"));
		// Only the exact string "1" marks the default address, and the set-default row is then
		// hidden. A null or any other value leaves it visible, and calling equals on the literal
		// avoids a null dereference.
		if("1".equals(getIntent().getStringExtra("f_default"))) {
			ll_default.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Copies the five extras unchanged, so the edit page is prefilled from the same values this
	 * page shows rather than from fresh server data.
	 */
	@OnClick(R.id.btn_alter)
	private void openEditPage(View v) {
		Intent intent = new Intent(getContext(),ShopAddressMifActivity.class);
		intent.putExtra("addressid", addressid);
		intent.putExtra("f_default", getIntent().getStringExtra("f_default"));
		intent.putExtra("f_detailaddress", getIntent().getStringExtra("f_detailaddress"));
		intent.putExtra("f_phone", getIntent().getStringExtra("f_phone"));
		intent.putExtra("f_consignee", getIntent().getStringExtra("f_consignee"));
		startActivity(intent);
	}
	
	@OnClick(R.id.tv_del)
	private void del(View v) {
		dialogDel.show();
	}
	
	@OnClick(R.id.btn_default)
	private void btn_default(View v) {
		dialogDefault.show();
	}
}
