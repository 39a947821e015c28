/*
 * Lets the user pay an existing order through Alipay or WeChat Pay. onCreate reads the order id
 * and an "op" flag from the intent extras, turns the flag into the paytype sent to the server,
 * builds a two-row list of payment methods and registers a receiver for the WeChat success
 * broadcast. Tapping a row asks the server to sign the order for that channel, then hands the
 * signed payload to the matching payment helper. Alipay success is handled in its callback, while
 * WeChat success arrives later as a broadcast; both end by finishing the activity, and onDestroy
 * unregisters the receiver that onCreate registered.
 */
package com.velnerix.yishequ.page.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dravirex.pay.zfb.PayResultListener;
import com.dravirex.pay.zfb.ZFBPayUtils;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.AppInfoTool;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.BroadcastSender;
import com.velnerix.yishequ.valfilter.common.LocalImageVF;
import com.velnerix.yishequ.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.gallarel.WXPayUtils;

/**
 * @Description: 订单支付Activity
 */
@ContentView(R.layout.act_order_payment)
public class OrderPaymentActivity extends HttpActivity {

	/**
	 * Rows must stay in the order Alipay, then WeChat, because the click handler picks the channel
	 * by position.
	 */
	@ViewInject(R.id.listview)
	private ListView listView;

	private XfSimpleAdapter xsa;
	
	/**
	 * Empty string when the extra is missing; it is sent unchanged in both sign requests.
	 */
	private String orderid;
	/**
	 * Sent as "paytype" in both sign requests: "1" when op is "pay", otherwise "0".
	 */
	private String paytype = "0";
	private String op;
	/**
	 * Closes this page when WXPayEntryActivity broadcasts WeChat payment success.
	 */
	private BroadcastReceiver wxPaySuccessReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取上一个Activity传递的参数
		orderid = getIntent().getExtras().getString("orderid", "");
		op = getIntent().getExtras().getString("op", "");
		// For example, op "pay" gives paytype "1", while op "" or any other value gives "0".
		switch (op) {
		case "pay":
			paytype = "1";
			break;
		default:
			paytype = "0";
			break;
		}

		BarTool.create(getContext()).back();

		init();

		// A failure while registering is only printed, so onCreate still completes and the list
		// stays usable.
		try {
			initBroadcastReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(wxPaySuccessReceiver);
		super.onDestroy();
	}

	private void initBroadcastReceiver() {
		wxPaySuccessReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// WeChat Pay reports its result through this broadcast rather than a callback, so
				// any broadcast with this action closes the page.
				finish();
			}

		};
		registerReceiver(wxPaySuccessReceiver, new IntentFilter(WXPayEntryActivity.WXPAYSUCCESS));
	}

	/**
	 * init
	 */
	private void init() {
		// Keys "image", "title" and "description" must match the keys bound to views below.
		List<Map<String, Object>> data = new ArrayList<>();
		Map<String, Object> m;

		m = new HashMap<>();
		// The value is a drawable resource id, which LocalImageVF turns into the displayed image.
		m.put("image", R.drawable.icon_zhifubao);
		m.put("title", "支付宝支付");
		m.put("description", "推荐有支付宝账号的用户使用");
		data.add(m);

		m = new HashMap<>();
		m.put("image", R.drawable.icon_weixin);
		m.put("title", "微信支付");
		m.put("description", "推荐安装微信5.0及以上版本的使用");
		data.add(m);

		xsa = new XfSimpleAdapter(getContext(), data, R.layout.item_order_payment);
		// Binds each map key to its view id inside item_order_payment.
		xsa.put("image", R.id.image, new LocalImageVF());
		xsa.put("title", R.id.title);
		xsa.put("description", R.id.description);
		listView.setAdapter(xsa);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions other than 0 and 1 do nothing.
				switch (position) {
				case 0:
					zfbPay();
					break;
				case 1:
					wxPay();
					break;
				}
			}

		});
	}

	/**
	 * 微信支付
	 */
	private void wxPay() {
		// Checks for the WeChat package first, so no sign request is sent when the app is absent.
		if (!AppInfoTool.isAppInstalled(getContext(), "com.tencent.mm")) {
			ToastUtils.showShort(getContext(), "您未安装微信,无法使用微信支付");
			return;
		}

		// Starts from the base parameter map for this API name, then adds order id, client IP and
		// paytype.
		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("orderSignByWX");
		mapParams.put("orderid", orderid);
		mapParams.put("ip", AppInfoTool.getIpAddress(getContext()).equals("") ? "127.0.0.1"
				: AppInfoTool.getIpAddress(getContext()));
		mapParams.put("paytype", paytype);
		// A progress callback with the message "支付请求中..." is attached to the request.
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("orderSignByWX"), mapParams,
				new RequestMapCallBack(getContext()) {

					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						// "data" must be a map holding the WeChat payment fields; each is turned
						// into a string with "" +, so a missing key becomes "null".
						Map<String, Object> payInfo = (Map<String, Object>) data.get("data");

						String appId = "" + payInfo.get("appid");
						String partnerId = "" + payInfo.get("partnerid");
						String prepayId = "" + payInfo.get("prepayid");
						String packageValue = "" + payInfo.get("package");
						String nonceStr = "" + payInfo.get("noncestr");
						String timeStamp = "" + payInfo.get("timestamp");
						String sign = "" + payInfo.get("sign");
						// Only launches WeChat Pay; the outcome comes back through the success
						// receiver, not here.
						WXPayUtils.pay(getContext(), appId, partnerId, prepayId, packageValue, nonceStr, timeStamp,
								sign);
					}

					@Override
					public void onHandleFailure(Map<String, Object> data) {
					}

				}.addRequestMapCallBack(new DialogProgressCallback(getContext(), "支付请求中...")));
	}

	/**
	 * 支付宝支付
	 */
	private void zfbPay() {
		// The Alipay sign request carries the order id and paytype but no IP.
		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("orderSign");
		mapParams.put("orderid", orderid);
		mapParams.put("paytype", paytype);
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("orderSign"), mapParams,
				new RequestMapCallBack(getContext()) {

					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						// The signed order string is passed to ZFBPayUtils exactly as the server
						// returned it.
						String payInfo = data.get("data") + "";
						ZFBPayUtils.pay(OrderPaymentActivity.this, payInfo, new PayResultListener() {

							@Override
							public void onPaySuccess(String resultStatus, String resultInfo) {
								// Broadcasts the state change for this order with the value 2 and
								// then a general pay-success broadcast, both before the page
								// closes.
								BroadcastSender.sendOrderStateChange(getContext(), orderid, 2);
								BroadcastSender.sendPaySuccess(getContext());
								finish();
							}

							@Override
							public void onPayFail(String resultStatus, String resultInfo) {
							}

						});

					}

					@Override
					public void onHandleFailure(Map<String, Object> data) {
					}

				}.addRequestMapCallBack(new DialogProgressCallback(getContext(), "支付请求中...")));
	}
}
