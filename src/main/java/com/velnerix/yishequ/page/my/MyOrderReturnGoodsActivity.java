/*
 * Submits a goods-return request for the order named by the "orderid" intent extra. Tapping btn_ok
 * posts rejectOrderByUser with the order id and the trimmed description, with a progress dialog
 * shown while it runs. Success broadcasts a state change of 6 for this order, shows a toast and
 * finishes the page; failure shows a short toast and keeps the form open for another try.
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

/**
 * 
 * @说明 申请退货
 *
 */

@ContentView(R.layout.act_my_order_return_goods)
public class MyOrderReturnGoodsActivity extends HttpActivity {
	@ViewInject(R.id.description)
	private MaterialEditText description;

	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderid = getIntent().getStringExtra("orderid");
		BarTool.create(getContext()).back();
	}

	@OnClick(R.id.btn_ok)
	private void ok(View v) {
		Map<String, Object> mapParams = ApiRequestParamFactory.instance
				.getParams("rejectOrderByUser");
		mapParams.put("orderid", orderid);
		// The description is trimmed and sent as "result"; nothing checks it, so an empty field is
		// posted as "".
		mapParams.put("result", description.getText().toString().trim());
		httpNoCache.sendPost(ApiRequestParamFactory.instance
				.getUrl("rejectOrderByUser"), mapParams,
				new RequestMapCallBack(getContext()) {

					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						// State 6 is broadcast for this order id, so an open MyOrderInfoActivity
						// for the same order replaces its cached f_state and refreshes its status
						// view and buttons.
						BroadcastSender.sendOrderStateChange(MyOrderReturnGoodsActivity.this.getContext(), orderid, 6);
						ToastUtils.showIconTopToast(MyOrderReturnGoodsActivity.this.getContext(), "申请成功");
						finish();
					}

					@Override
					public void onHandleFailure(Map<String, Object> data) {
						ToastUtils.showShort(MyOrderReturnGoodsActivity.this.getContext(), "申请失败");
					}

				}
				.addRequestMapCallBack(new DialogProgressCallback(getContext(),
						"请求中...")));

	}

}
