/*
 * Shows the details of one order, identified by the "orderid" intent extra, and keeps its status
 * up to date while the page is open. onCreate builds a pull-to-refresh container and asks it to
 * refresh. The container's reset hook calls reqResetData, which posts getOrderDetailByOrderId,
 * stores the "data" sub-map in info and binds its fields to views through a ViewValAdapter. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy handles order state
 * changes. A state of -1 closes the page; a change for this order writes the new state into info
 * and rebinds only the state view.
 */
package com.velnerix.yishequ.page.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.dravirex.xflibrary.adapter.ViewValAdapter;
import com.dravirex.xflibrary.adapter.ViewValFactory;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.PullScrollTemp;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.valfilter.common.CallPhoneVF;
import com.velnerix.yishequ.valfilter.common.FormatTestVF;
import com.velnerix.yishequ.valfilter.shop.JumpShopVF;
import com.velnerix.yishequ.valfilter.shop.JumpStoreVF;
import com.velnerix.yishequ.valfilter.shop.OrderStateVF;
import com.velnerix.yishequ.valfilter.shop.SERVICEPSWVF;
import com.velnerix.yishequ.valfilter.shop.ShopImage2VF;

import java.util.Map;

@ContentView(R.layout.act_my_order_info)
public class MyOrderInfoActivity extends HttpActivity {

	/**
	 * Order id from the launching intent; it is sent with the detail request and compared with the
	 * id in each state broadcast.
	 */
	private String orderid;
	private PullScrollTemp pst;
	/**
	 * The "data" map from the last successful detail response; the receiver writes the updated
	 * f_state into it and rebinds from it.
	 */
	private Map<String, Object> info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderid = getIntent().getStringExtra("orderid");
		BarTool.create(getContext()).back();
		// initView must run before resetData, because resetData calls pst.pullRefreshing() on the
		// container that initView creates.
		initView();
		resetData();
		initBroadcast();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(orderStateBroadcast);
		super.onDestroy();
	}

	private void initBroadcast() {
		registerReceiver(
				orderStateBroadcast,
				new IntentFilter(
						"com.velnerix.yishequ.ORDER_STATE_CHANGE"));
	}

	private void initView() {
		// The pull container hosts the act_my_order_info_psv layout, and its reset hook is the
		// only path to reqResetData. loadingStop and append are left empty, so those pull events
		// do nothing on this page.
		pst = new PullScrollTemp(this, R.layout.act_my_order_info_psv, false) {

			@Override
			public void reset() {
				reqResetData();
			}

			@Override
			public void loadingStop() {

			}

			@Override
			public void append() {

			}
		};
	}

	protected void reqResetData() {
		// The factory returns the parameter map for the named API; the order id is the only field
		// added here.
		Map<String, Object> mapParams = ApiRequestParamFactory.instance
				.getParams("getOrderDetailByOrderId");
		mapParams.put("orderid", orderid);
		httpNoCache.sendPost(ApiRequestParamFactory.instance
				.getUrl("getOrderDetailByOrderId"), mapParams,
				new RequestMapCallBack(getContext()) {

					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						info = (Map<String, Object>) data.get("data");
						// Each put ties a response key to a view id, optionally with a value
						// filter; FormatTestVF is given a pattern whose %s or %1$s slot takes the
						// field.
						ViewValAdapter vva = new ViewValAdapter();
						vva.put("f_consignee", R.id.consignee,
								new FormatTestVF("收货人：%1$s"));
						vva.put("f_consigneephone", R.id.phone);
						vva.put("f_address", R.id.detailaddress,
								new FormatTestVF("收货地址：%1$s"));
						vva.put("f_merchantname", R.id.merchantname);
						// The state filter also receives the btnlist container; the receiver
						// builds the same filter when the state changes.
						vva.put("f_state", R.id.state, new OrderStateVF(
								MyOrderInfoActivity.this.getContext(), (LinearLayout) findViewById(R.id.btnlist)));
						vva.put("f_picurl", R.id.picurl, new ShopImage2VF());
						vva.put("f_goodsname", R.id.goodsname);
						vva.put("f_price", R.id.nprice, new FormatTestVF("￥%1$s"));
						vva.put("f_buynum", R.id.tv_shopnum,
								new FormatTestVF("x%s"));
						vva.put("f_totalprice", R.id.tv_shopprice);
						vva.put("f_invoicetitle", R.id.tv_invoice,
								new FormatTestVF("发票信息：%s"));
						vva.put("f_sendtype", R.id.tv_shsm,
								new FormatTestVF("配送方式：%s"));
						vva.put("f_sendtime", R.id.tv_delivery_time,
								new FormatTestVF("送货时间：%s"));
						vva.put("f_message", R.id.tv_msg, new FormatTestVF(
								"卖家留言：%s"));
						vva.put("f_sendman", R.id.tv_sender,
								new FormatTestVF("配送人员：%s"));
						vva.put("f_sendmanphone", R.id.tv_senderphone, new CallPhoneVF());
						vva.put("f_orderno", R.id.tv_orderno,
								new FormatTestVF("订单编号：%s"));
						vva.put("f_created", R.id.tv_createdtime,
								new FormatTestVF("创建时间：%s"));
						vva.put("f_paytime", R.id.tv_paytime,
								new FormatTestVF("付款时间：%s"));
						vva.put("f_pushtime", R.id.tv_pushtime,
								new FormatTestVF("发货时间：%s"));
						vva.put("f_finishtime", R.id.tv_finishtime,
								new FormatTestVF("成交时间：%s"));
						vva.put("f_msgid", R.id.tv_servicepsw,
								new SERVICEPSWVF("服务密码：%s"));
						// String.valueOf turns a missing key into "null", which is not "2", so
						// such orders still get the store and goods jump bindings.
						String isservice = String.valueOf(info.get("f_isservice"));
						if (!"2".equals(isservice)) {// 服务类订单(2)不跳转商品和商家
							vva.put("merchantid", R.id.store,
									new JumpStoreVF());
							vva.put("f_goodsid", R.id.shop, new JumpShopVF());
						}

						vva.put("f_expressfee", R.id.tv_expressfee);
						/* 设置值并过滤器 */
						ViewValFactory.sets(pst.getContentView(), info, vva);
					}

					@Override
					public void onHandleFailure(Map<String, Object> data) {

					}

				}.addRequestMapCallBack(pst.requestCallBack.reset()));
	}

	private void resetData() {
		pst.pullRefreshing();
	}

	/* 广播接收器 */
	private BroadcastReceiver orderStateBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("id");
			// A broadcast without a "state" extra reads as 0.
			int state = intent.getIntExtra("state", 0);

			// The close check comes before the id comparison, so -1 closes this page whatever
			// order id the broadcast carries.
			if (state == -1) {
				finish();// 关闭订单信息页面
				return;
			}

			if (orderid.equals(id)) { // 同一个订单id

				// The cached map is updated first because ViewValFactory.sets reads the value from
				// info, not from the intent.
				info.put("f_state", state);// 更新订单状态

				// A new adapter with only the f_state entry rebinds the state view and its buttons
				// and leaves every other field as it is.
				ViewValAdapter vva = new ViewValAdapter();
				vva.put("f_state", R.id.state, new OrderStateVF(getContext(),
						(LinearLayout) findViewById(R.id.btnlist)));
				ViewValFactory.sets(pst.getContentView(), info, vva);
			}

		}
	};

}
