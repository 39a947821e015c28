/*
 * Shows an order-confirmation form for one goods item and submits it as an order. A refresh sends
 * four POST requests (address, delivery methods, goods detail, delivery times) grouped under one
 * HttpMoreManage, and each fills views or shared fields such as address, nprice, distributionXsa
 * and tv_delivery_time. Quantity edits, delivery-method picks and the group's success all
 * recompute the total through changeNum. confirm reads those same fields to build the order
 * request, then opens the payment page with the returned order number. The invoice and address
 * pages return through onActivityResult and update the matching fields.
 */
package com.velnerix.yishequ.page.shop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.xflibrary.adapter.ViewValAdapter;
import com.dravirex.xflibrary.adapter.ViewValFactory;
import com.dravirex.xflibrary.adapter.XfSingleAdapter;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.HttpMoreManage;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.PullScrollTemp;
import com.dravirex.xflibrary.tool.JsonTool;
import com.dravirex.xflibrary.tool.MapTool;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.dravirex.xflibrary.view.WheelView;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.DM;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.page.my.ShopAddressSelectedActivity;
import com.velnerix.yishequ.valfilter.common.FormatTestVF;
import com.velnerix.yishequ.valfilter.shop.DistributionVF;
import com.velnerix.yishequ.valfilter.shop.ShopImage2VF;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订单确认
 */
@ContentView(R.layout.act_order_confirm)
public class OrderConfirmActivity extends HttpActivity {

	/**
	 * Template that hosts the scrolling content layout; most views here are found through it
	 * rather than through the activity.
	 */
	private PullScrollTemp pst;

	private TextView tv_invoice;
	private TextView tv_shopnum;
	private EditText tv_num;
	private TextView tv_shopprice;
	private TextView tv_shop_price;
	private EditText et_message;
	private ListView distributionlistView;
	private XfSingleAdapter distributionXsa;
	private Dialog distributionDialog;
	private TextView distributionTitle;
	private Dialog deliveryTimeDialog;
	private TextView tv_delivery_time;
	/**
	 * "0" keeps the quantity editable and labels the time as a delivery time; any other value,
	 * null included, disables the quantity controls and labels it as an appointment time.
	 */
	private String isservice;

	/**
	 * Filled from the goods-detail response and 0 until then, so a total computed earlier holds
	 * only the delivery fee.
	 */
	private double nprice;// 商品单价

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();

		goodsid = getIntent().getStringExtra("goodsid");
		// Both extras must be read before initView, which branches on isservice, and before any
		// request, since every request sends goodsid.
		isservice = getIntent().getStringExtra("isservice");

		initView();
		resetData();
	}

	/**
	 * 提交订单
	 */
	@OnClick(R.id.btn_confirm)
	private void confirm(View v) {
		// Compares the trimmed label with the bare prefix that refAddress formats in front of the
		// address detail, so a label with no detail after the prefix counts as no address.
		String adressText = ((TextView) pst.findViewById(R.id.detailaddress)).getText().toString().trim();
		if ("收货地址：".equals(adressText)) {
			ToastUtils.showShort(getContext(), "收货地址不能为空");
			return;
		}
		// tv_delivery_time stays null until the delivery-time request returns non-empty date and
		// time lists, so without those lists an order can't be submitted.
		if (tv_delivery_time == null || "".equals(tv_delivery_time.getText().toString().trim())) {
			ToastUtils.showShort(getContext(), "请选择期望时间");
			return;
		}
		String invoice = tv_invoice.getText().toString().trim();

		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("submitOrderByUser");
		// If no address has been loaded or picked, memberaddress is left out of the request.
		if (null != address)
			mapParams.put("memberaddress", address.get("id") + "");// 用户地址
		mapParams.put("goodsid", goodsid);// 商品id

		mapParams.put("buynum", tv_num.getText().toString().trim());// 购买数量
		// Any label other than "不开发票" sends 1, and the label itself is always sent as the title.
		mapParams.put("invoice", "不开发票".equals(invoice) ? 0 : 1);// 是否开发票0：不开1：开
		mapParams.put("invoicetitle", invoice);// 发票抬头
		// sendtype is sent only once the delivery-method list has loaded with at least one entry.
		if (distributionXsa != null)
			mapParams
					.put("sendtype", distributionXsa.getSelected("id"));// 配送方式
		if (tv_delivery_time != null)
			mapParams.put("sendtime", tv_delivery_time.getText().toString().trim());// 送货时间
		mapParams.put("message", et_message.getText().toString().trim());// 商品留言/备注

		// The server's orderno goes to the payment page as "orderid", and finishing takes this
		// screen off the back stack.
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("submitOrderByUser"), mapParams, new RequestMapCallBack(
				getContext()) {

			@Override
			public void onHandleSuccess(Map<String, Object> data) {
				Intent intent = new Intent();
				intent.putExtra("orderid", "" + data.get("orderno"));
				ActivityJumper.jump("shop.OrderPaymentActivity", OrderConfirmActivity.this.getContext(), intent);
				OrderConfirmActivity.this.finish();
			}

			@Override
			public void onHandleFailure(Map<String, Object> data) {
			}
		}.addRequestMapCallBack(new DialogProgressCallback(getContext(), "订单生成中...")));
	}

	/**
	 * 重载当前内容
	 */
	private void resetData() {
		pst.pullRefreshing();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// loadingStop and append are left empty, so the template does no paging; only reset does
		// work.
		pst = new PullScrollTemp(this, R.layout.act_order_confirm_psv, false) {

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

		pst.getPullScrollview().setShowEmptyView(false);

		tv_invoice = (TextView) pst.findViewById(R.id.tv_invoice);
		// Both launched pages share one request code, and onActivityResult tells them apart by
		// result code.
		pst.findViewById(R.id.btn_bill).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("name", tv_invoice.getText().toString().trim());
				ActivityJumper.jump("shop.OrderBillActivity", getContext(), intent, true, requestCode);
			}
		});
		pst.findViewById(R.id.ll_address).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				ActivityJumper.jump("my.ShopAddressSelectedActivity", getContext(), intent, true, requestCode);
			}
		});
		et_message = (EditText) pst.findViewById(R.id.et_message);
		// initNum looks its views up through pst, so it has to run after pst is built.
		initNum();
		TextView tv_delivery = (TextView) pst.findViewById(R.id.tv_delivery);
		if ("0".equals(isservice))
			tv_delivery.setText("期望送货时间");
		else {
			tv_delivery.setText("期望预约时间");
			// Buttons and field are disabled together so the quantity stays at whatever the field
			// first holds.
			pst.findViewById(R.id.btn_add).setEnabled(false);
			pst.findViewById(R.id.btn_minus).setEnabled(false);
			pst.findViewById(R.id.tv_num).setEnabled(false);
		}
	}

	/**
	 * 设置数量和计算金额
	 */
	private void changeNum(int num) {
		// Before the delivery methods load, distributionXsa is null, and the call throws inside
		// the try; that exception, or a fee that isn't numeric, leaves the fee at 0.
		double expressfee = 0d;
		try {
			expressfee = Double.parseDouble(distributionXsa.getSelected("f_expressfee") + "");
		} catch (Exception e) {
		}

		// Currency format of the device's default locale, which also rounds to that currency's
		// decimal places.
		NumberFormat currency = NumberFormat.getCurrencyInstance(); // 建立货币格式化引用
		BigDecimal bdprice = new BigDecimal(0);
		BigDecimal bdnprice = new BigDecimal(nprice);
		bdnprice = bdnprice.multiply(new BigDecimal(num));
		// Example: nprice 12.5, num 3 and fee 5 give 37.5 + 5 = 42.5, formatted as for instance
		// "¥42.50".
		bdprice = bdprice.add(bdnprice).add(new BigDecimal(expressfee));
		String priceStr = currency.format(bdprice);
		// 去掉货币符号
		priceStr = priceStr.substring(1, priceStr.length());
		tv_shopnum.setText(String.format("共%s件商品", num + ""));
		tv_shopprice.setText(priceStr + "");
		tv_shop_price.setText(priceStr + "");
	}

	/**
	 * 初始化数量框
	 */
	private void initNum() {
		tv_shopnum = (TextView) pst.findViewById(R.id.tv_shopnum);
		tv_shopprice = (TextView) pst.findViewById(R.id.tv_shopprice);
		// Looked up on the activity's own layout, not through pst.
		tv_shop_price = (TextView) findViewById(R.id.tv_shop_price);
		tv_num = (EditText) pst.findViewById(R.id.tv_num);
		tv_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Also runs when the buttons call setText, so a button click recomputes the total
				// twice with the same count; text that isn't a number counts as 1.
				int num = 1;
				try {
					num = Integer.parseInt(tv_num.getText().toString().trim());
				} catch (NumberFormatException e) {
				}
				changeNum(num);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Refilling an emptied field with "1" fires onTextChanged again and keeps the text
				// parseable for the parseInt calls below that catch nothing.
				if ("".equals(s.toString()))
					s.append("1");
			}
		});
		tv_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Moves the cursor to the end so typing adds digits after the current count.
				if (hasFocus)
					tv_num.setSelection(tv_num.getText().length());
			}
		});
		pst.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int num = 1;
				try {
					num = Integer.parseInt(tv_num.getText().toString().trim());
				} catch (NumberFormatException e) {
				}
				num++;
				tv_num.setText(num + "");
				changeNum(num);
			}
		});
		pst.findViewById(R.id.btn_minus).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int num = 1;
				try {
					num = Integer.parseInt(tv_num.getText().toString().trim());
				} catch (NumberFormatException e) {
				}
				--num;
				// Floor of 1: from 1, minus gives 0, which is reset to 1.
				if (num == 0)
					num = 1;
				tv_num.setText(num + "");
				changeNum(num);
			}
		});
	}

	/**
	 * Binds consignee, phone and address detail from the address map into the content views; does
	 * nothing while no address is known.
	 */
	private void refAddress() {
		if (null != address) {
			// 绑定数据
			ViewValAdapter vva = new ViewValAdapter();
			vva.put("f_consignee", R.id.consignee, new FormatTestVF("收货人：%1$s"));
			vva.put("f_phone", R.id.phone);
			vva.put("f_detailaddress", R.id.detailaddress, new FormatTestVF("收货地址：%1$s"));
			ViewValFactory.sets(pst.getContentView(), address, vva);
		}
	}

	/**
	 * 重载页面数据
	 */
	protected void reqResetData() {
		HttpMoreManage hmm = new HttpMoreManage();
		// All four requests below report through hmm. Its success handler shows ll_ok and
		// recomputes for the quantity tv_num holds.
		hmm.setAddCallBack(pst.requestCallBack.reset());
		hmm.setOnHandleListener(new HttpMoreManage.HandleListener() {

			@Override
			public void onHandleSuccess(Map<String, Object> data) {
				findViewById(R.id.ll_ok).setVisibility(View.VISIBLE);
				// Uncaught parseInt relies on afterTextChanged having kept the quantity text
				// non-empty.
				changeNum(Integer.parseInt(tv_num.getText().toString().trim()));
			}

			@Override
			public void onHandleFailure(Map<String, Object> data) {

			}
		});

		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getAllMemberAddressByUser");

		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getAllMemberAddressByUser"), mapParams,
				new RequestMapCallBack(getContext()) {

					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						try {
							// If the cast fails, the previous address stays, and refAddress still
							// redraws from it.
							address = (Map<String, Object>) data.get("data");
						} catch (Exception e) {
							e.printStackTrace();
						}
						refAddress();
					}

					@Override
					public void onHandleFailure(Map<String, Object> data) {
					}
				}.addRequestMapCallBack(hmm.getRequestCallBack()));

		// 配送方式列表
		Map<String, Object> mapParams1 = ApiRequestParamFactory.instance.getParams("getSendTypeByGoods");
		mapParams1.put("goodsid", goodsid);// 商品id
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getSendTypeByGoods"), mapParams1, new RequestMapCallBack(
				getContext()) {

			@Override
			public void onHandleSuccess(Map<String, Object> data) {
				List<Map<String, Object>> distributionList = (List<Map<String, Object>>) data.get("data");
				// An empty or missing list builds no dialog and leaves the sheet unclickable, so
				// the fee stays 0 and sendtype is omitted.
				if (distributionList != null && distributionList.size() != 0) {
					distributionDialog = DM.initDistributionMode(OrderConfirmActivity.this);
					distributionlistView = (ListView) distributionDialog.findViewById(R.id.listview);
					distributionlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					distributionXsa = new XfSingleAdapter(OrderConfirmActivity.this.getContext(), distributionList, R.layout.item_distribution_mode);
					distributionXsa.setSelectedViewIds(new int[] { R.id.item });
					distributionXsa.put("f_content", R.id.item, new DistributionVF());
					distributionlistView.setAdapter(distributionXsa);

					distributionTitle = (TextView) pst.findViewById(R.id.tv_shsm);
					// Title starts with the first method; the item listener replaces it on every
					// pick.
					ViewValFactory.set(distributionTitle, distributionXsa.getDatas().get(0), new DistributionVF());

					distributionlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							ViewValFactory.set(distributionTitle, distributionXsa.getDatas().get(position), new DistributionVF());
							// Selection changes before changeNum, so the recomputed total uses the
							// newly picked method's fee.
							distributionXsa.selected(position);
							distributionDialog.dismiss();
							changeNum(Integer.parseInt(tv_num.getText().toString().trim()));
						}
					});
					pst.findViewById(R.id.ll_shsm).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							distributionDialog.show();
						}
					});
				}
			}

			@Override
			public void onHandleFailure(Map<String, Object> data) {
			}
		}.addRequestMapCallBack(hmm.getRequestCallBack()));

		Map<String, Object> mapParams2 = ApiRequestParamFactory.instance.getParams("getGoodsDetail");
		mapParams2.put("goodsid", goodsid);// 商品id
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getGoodsDetail"), mapParams2, new RequestMapCallBack(
				getContext()) {

			@Override
			public void onHandleSuccess(Map<String, Object> data) {
				Map<String, Object> info = (Map<String, Object>) data.get("data");

				// 绑定数据
				ViewValAdapter vva = new ViewValAdapter();
				vva.put("mer.merchantname", R.id.merchantname);
				vva.put("dto.f_name", R.id.shopname);
				vva.put("dto.f_picurl", R.id.shopimage, new ShopImage2VF());
				vva.put("dto.f_nprice", R.id.nprice);
				// The price is stored before binding but not applied here; the group's success
				// handler runs changeNum with it.
				nprice = Double.parseDouble(MapTool.getVal(info, "dto.f_nprice") + "");
				ViewValFactory.sets(pst.getContentView(), info, vva);
			}

			@Override
			public void onHandleFailure(Map<String, Object> data) {
			}
		}.addRequestMapCallBack(hmm.getRequestCallBack()));

		// 送货时间列表
		Map<String, Object> mapParams3 = ApiRequestParamFactory.instance.getParams("getSendTimeByGoods");
		mapParams3.put("goodsid", goodsid);
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getSendTimeByGoods"), mapParams3, new RequestMapCallBack(
				getContext()) {

			@Override
			public void onHandleSuccess(Map<String, Object> data) {
				Map<String, Object> info = (Map<String, Object>) data.get("data");

				List<String> dateList = (List<String>) info.get("date");
				List<Map<String, Object>> times = (List<Map<String, Object>>) info.get("time");
				// Any missing or empty list returns early with nothing bound, and tv_delivery_time
				// may stay null, which blocks confirm.
				if (dateList==null || dateList.size()==0 || times==null || times.size()==0)
					return;
				List<String> timeList = new ArrayList<String>();
				for (Map<String, Object> time : times)
					timeList.add(time.get("f_starttime") + "-" + time.get("f_endtime"));

				deliveryTimeDialog = DM.initDeliveryTime(OrderConfirmActivity.this, dateList, timeList);
				pst.findViewById(R.id.ll_delivery_time).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deliveryTimeDialog.show();
					}
				});
				tv_delivery_time = (TextView) pst.findViewById(R.id.tv_delivery_time);
				// Defaults to the first date with the first slot, so the required time is already
				// filled even if the dialog is never opened.
				tv_delivery_time.setText(dateList.get(0) + " " + timeList.get(0));
				deliveryTimeDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WheelView wheel_date = (WheelView) deliveryTimeDialog.findViewById(R.id.wheel_date);
						WheelView wheel_time = (WheelView) deliveryTimeDialog.findViewById(R.id.wheel_time);
						// The OK button replaces the default with the two wheels' current
						// selections joined by a space.
						tv_delivery_time.setText(wheel_date.getSeletedItem() + " " + wheel_time.getSeletedItem());
						deliveryTimeDialog.dismiss();
					}
				});
			}

			@Override
			public void onHandleFailure(Map<String, Object> data) {
			}
		}.addRequestMapCallBack(hmm.getRequestCallBack()));
	}

	/**
	 * Shared code for both pages this screen launches for a result.
	 */
	private static int requestCode = 100;
	private String goodsid;
	private Map<String, Object> address;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results under other request codes are ignored; unmatched result codes under this one
		// fall through the switch unhandled.
		if (requestCode == OrderConfirmActivity.requestCode) {
			switch (resultCode) {
			case OrderBillActivity.resultCode:// 发票
				String name = data.getStringExtra("name");
				tv_invoice.setText(name);
				break;
			case ShopAddressSelectedActivity.resultCode:// 收货地址
				// Replaces the address with the JSON sent in "obj", read with the same keys
				// refAddress binds and confirm's "id".
				address = JsonTool.jsonToObj(data.getStringExtra("obj"), Map.class);
				refAddress();
				break;
			}
		}
	}
}
