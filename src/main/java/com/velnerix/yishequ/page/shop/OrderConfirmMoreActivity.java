/*
 * Shows an order-confirmation screen for goods split into per-merchant orders, lets the user
 * adjust each order's invoice, delivery option, delivery time and message, and submits all of them
 * in one request. On create it reads goodsid and buynum from the intent, then resetData asks the
 * pull template to refresh; the template's reset hook is wired to reqResetData, which loads the
 * member address and the cart. Each per-order choice is stored as an x_-prefixed key in the order
 * maps held in orderList. The row listeners in OrderAdapter, onActivityResult and the totals code
 * all read and update those same maps. confirm joins each key across orders into comma-separated
 * parameters and, on success, opens payment with the returned order id.
 */
package com.velnerix.yishequ.page.shop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dravirex.xflibrary.tool.ToastUtils;
import com.dravirex.xflibrary.view.WheelView;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.helper.ShopIconBitmapHelper;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.DM;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.page.my.ShopAddressSelectedActivity;
import com.velnerix.yishequ.utils.FullyLinearLayoutManager;
import com.velnerix.yishequ.valfilter.common.FormatTestVF;
import com.velnerix.yishequ.valfilter.shop.DistributionVF;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_order_confirm)
public class OrderConfirmMoreActivity extends HttpActivity {

	/**
	 * Pull-to-refresh wrapper that inflates the scroll content; the views below, including the
	 * address block and the order list, are looked up through it.
	 */
	private PullScrollTemp pst;
	RecyclerView recyclerview;
	
	/**
	 * Raw intent extras, forwarded unchanged to the banlanceShopcart request on every refresh.
	 */
	private String goodsid;
	private String buynum;

	/**
	 * One map per merchant order from the server, extended on the client with x_expressfee,
	 * x_invoice, x_totalnum, x_totalprice, x_sendtype_id, x_sendtime, x_message and
	 * x_expressfee_position; it is null until the cart request succeeds.
	 */
	private List<Map<String, Object>> orderList;
	private Map<String, Object> address;

	/**
	 * The address picker and the invoice picker both use this one request code, so
	 * onActivityResult tells their results apart only by resultCode.
	 */
	private static int requestCode = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BarTool.create(getContext()).back();
		
		goodsid= getIntent().getStringExtra("goodsid");
		buynum = getIntent().getStringExtra("buynum");
		
		initView();
		// initView must run first, because resetData uses the pst it creates.
		resetData();
	}
	
	
	/**
	 * 确定订单
	 * @param v
	 */
	@SuppressWarnings("unchecked")
	@OnClick(R.id.pst_ok)
	private void confirm(View v) {
		// The text is compared with the bare label, so a view showing only "收货地址：" with nothing
		// after it counts as no address and ends in the toast below.
		TextView tv = (TextView) pst.findViewById(R.id.detailaddress);
		if(!"收货地址：".equals(tv.getText().toString().trim())) {
			Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("submitNewOrderByUser");
			if (address != null) {
				mapParams.put("memberaddress", address.get("id") + "");
			}

			// Each buffer collects one field per order in orderList order, so the server can match
			// the n-th value of every list to the n-th orderid.
			StringBuffer invoice = new StringBuffer();
			StringBuffer invoicetitle = new StringBuffer();
			StringBuffer message = new StringBuffer();
			StringBuffer orderid = new StringBuffer();
			StringBuffer sendtime = new StringBuffer();
			StringBuffer sendtype = new StringBuffer();
			for (int i = 0; i < orderList.size(); i++) {
				Map<String, Object> order = orderList.get(i);
				
				// The flag is 0 only for the default "不开发票" value; any chosen invoice title gives
				// 1, and the title itself is sent as well.
				invoice.append(("不开发票".equals(order.get("x_invoice") + "") ? 0 : 1) + ",");
				invoicetitle.append(order.get("x_invoice") + ",");
				// Commas in a message become spaces and an empty message becomes a single space,
				// so the comma-joined list keeps one slot per order; for example, "hi, there" is
				// sent as "hi  there".
				message.append(("".equals(order.get("x_message") + "") ? " " : (order.get("x_message") + "").replaceAll(",", " ")) + ",");
				orderid.append(order.get("orderid") + ",");
				sendtime.append(order.get("x_sendtime") + ",");
				sendtype.append(order.get("x_sendtype_id") + ",");
			}
			// Removes the trailing comma, so two orders with ids 11 and 12 give "11,12"; this
			// needs at least one order, because an empty buffer would call deleteCharAt(-1).
			mapParams.put("invoice", invoice.deleteCharAt(invoice.length() - 1));
			mapParams.put("invoicetitle", invoicetitle.deleteCharAt(invoicetitle.length() - 1));
			mapParams.put("message", message.deleteCharAt(message.length() - 1));
			mapParams.put("orderid", orderid.deleteCharAt(orderid.length() - 1));
			mapParams.put("sendtime", sendtime.deleteCharAt(sendtime.length() - 1));
			mapParams.put("sendtype", sendtype.deleteCharAt(sendtype.length() - 1));
			
			// The chained DialogProgressCallback shows the "订单生成中..." progress dialog while this
			// request runs.
			this.httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("submitNewOrderByUser"), mapParams, new RequestMapCallBack(getContext()) {
				
				@Override
				public void onHandleSuccess(Map<String, Object> data) {
					Intent intent = new Intent();
					// The new order id comes back under "data" and is handed to the payment page;
					// this screen then finishes, so going back skips it.
					intent.putExtra("orderid", data.get("data") + "");
					ActivityJumper.jump("shop.OrderPaymentActivity", OrderConfirmMoreActivity.this.getContext(), intent);
					OrderConfirmMoreActivity.this.finish();
				}
				
				@Override
				public void onHandleFailure(Map<String, Object> data) {
					
				}
			}.addRequestMapCallBack(new DialogProgressCallback(this.getContext(), "订单生成中...")));
			return;
		}
		ToastUtils.showShort(this.getContext(), "收货地址不能为空");
	}

	private void resetData() {
		// Only starts a refresh; the actual loading happens in reqResetData through the template's
		// reset hook.
		pst.pullRefreshing();
	}

	private void initView() {
		// The false argument and the empty append and loadingStop hooks leave only reset in use,
		// so this screen refreshes but never pages.
		pst = new PullScrollTemp(this, R.layout.act_order_confirm_more_psv, false) {

			@Override
			public void reset() {
				reqResetData();
			}

			@Override
			public void append() {

			}

			@Override
			public void loadingStop() {

			}
		};
		pst.getPullScrollview().setShowEmptyView(false);

		recyclerview = (RecyclerView) pst.findViewById(R.id.recyclerview);

		pst.findViewById(R.id.ll_address).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens the picker for a result; the chosen address comes back in onActivityResult
				// under the shared requestCode.
				ActivityJumper.jump("my.ShopAddressSelectedActivity", getContext(), intent, true, requestCode);
			}
		});
	}

	/**
	 * 合计
	 */
	@SuppressWarnings("unchecked")
	private void refTotalPrice() {
		// Grand total over every order: the sum of f_price × f_buynum for its goods plus its
		// express fee; for example, 10.5×2 + 5 fee plus 3×1 + 0 fee gives 29.
		TextView tv_shop_price = (TextView) this.findViewById(R.id.tv_shop_price);

		NumberFormat currency = NumberFormat.getCurrencyInstance();

		BigDecimal totalprice = new BigDecimal(0);
		BigDecimal bdprice = null;
		for (int i = 0; i < orderList.size(); i++) {
			Map<String, Object> order = orderList.get(i);

			// Any missing or unparsable x_expressfee, including the string "null" for an absent
			// key, falls back to 0 instead of aborting the sum.
			double expressfee = 0;
			try {
				expressfee = Double.parseDouble(order.get("x_expressfee") + "");
			}catch (Exception ex) {
			}
			
			bdprice = new BigDecimal(0);
			List<Map<String, Object>> goods = (List<Map<String, Object>>) order.get("goods");
			for (int j = 0; j < goods.size(); j++) {
				Map<String, Object> g = goods.get(j);
				BigDecimal bdnprice = new BigDecimal(g.get("f_price") + ""); // 单价
				bdnprice = bdnprice.multiply(new BigDecimal(g.get("f_buynum") + "")); // 总价=数量*单价
				bdprice = bdprice.add(bdnprice);
			}
			// new BigDecimal(double) carries the exact binary value of the fee, such as
			// 0.1000000000000000055… for 0.1; the currency format below rounds it to the locale's
			// digits.
			bdprice = bdprice.add(new BigDecimal(expressfee));
			totalprice = totalprice.add(bdprice);
		}
		String totalpriceStr = currency.format(totalprice);
		// Drops the first character, on the assumption that the locale's format starts with a
		// one-character symbol; for example, "¥29.00" becomes "29.00".
		totalpriceStr = totalpriceStr.substring(1, totalpriceStr.length());
		tv_shop_price.setText(totalpriceStr);
	}

	@SuppressWarnings("unchecked")
	private void reqResetData() {
		// Groups the address request and the cart request so that a single listener reacts when
		// the group succeeds.
		HttpMoreManage hmm = new HttpMoreManage();
		// Ties the group to the pull template's reset callback, so the refresh state follows both
		// requests together.
		hmm.setAddCallBack(pst.requestCallBack.reset());

		hmm.setOnHandleListener(new HttpMoreManage.HandleListener() {

			@Override
			public void onHandleSuccess(Map<String, Object> t) {
				// refTotalPrice reads orderList, so it relies on this listener running after the
				// cart request has filled it; the confirm bar stays hidden until then.
				OrderConfirmMoreActivity.this.findViewById(R.id.ll_ok).setVisibility(View.VISIBLE);
				refTotalPrice();
			}

			@Override
			public void onHandleFailure(Map<String, Object> t) {

			}
		});

		// 获取地址
		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getAllMemberAddressByUser");
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getAllMemberAddressByUser"), mapParams, new RequestMapCallBack(getContext()) {

			@Override
			public void onHandleSuccess(Map<String, Object> data) {
				// A "data" value that is not a map makes the cast fail; address then keeps its
				// earlier value, and refAddress only redraws when it is non-null.
				try {
					address = (Map<String, Object>)data.get("data");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				refAddress();
			}

			@Override
			public void onHandleFailure(Map<String, Object> data) {

			}
		}.addRequestMapCallBack(hmm.getRequestCallBack()));

		Map<String, Object> mapParams1 = ApiRequestParamFactory.instance.getParams("banlanceShopcart");
		mapParams1.put("goodsid", goodsid);
		mapParams1.put("buynum", buynum);
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("banlanceShopcart"), mapParams1, new RequestMapCallBack(getContext()) {

			@SuppressWarnings("rawtypes")
			@Override
			public void onHandleSuccess(Map<String, Object> data) {
				// Replaces the whole order list on every refresh, which drops earlier client-side
				// choices stored in the old maps.
				orderList = (List<Map<String, Object>>) data.get("data");

				for (int i = 0; i < orderList.size(); i++) {
					Map<String, Object> order = orderList.get(i);

					try {
						// Defaults the fee to the first delivery option; if sendtype is missing or
						// empty the exception is swallowed and x_expressfee stays unset, which
						// refTotalPrice treats as 0.
						order.put("x_expressfee", ((Map)((List)order.get("sendtype")).get(0)).get("f_expressfee") + "");
					}catch(Exception ex) {}
					
					// Default invoice choice, which confirm turns into invoice flag 0.
					order.put("x_invoice", "不开发票");

					// This first per-order figure counts goods only; refPrice adds x_expressfee
					// when the user picks a delivery option.
					BigDecimal totalnum = new BigDecimal(0);
					BigDecimal bdprice = new BigDecimal(0);
					List<Map<String, Object>> goods = (List<Map<String, Object>>) order.get("goods");
					for (int j = 0; j < goods.size(); j++) {
						Map<String, Object> g = goods.get(j);
						BigDecimal bdnprice = new BigDecimal(g.get("f_price") + ""); // 单价
						BigDecimal buynum = new BigDecimal(g.get("f_buynum") + "");
						bdnprice = bdnprice.multiply(buynum); // 总价=数量*单价
						bdprice = bdprice.add(bdnprice);

						totalnum = totalnum.add(buynum);
					}

					NumberFormat currency = NumberFormat.getCurrencyInstance();
					String totalpriceStr = currency.format(bdprice);
					totalpriceStr = totalpriceStr.substring(1, totalpriceStr.length());

					order.put("x_totalnum", totalnum);
					order.put("x_totalprice", totalpriceStr); // 金额
				}

				// A new adapter is built for each loaded list, and onActivityResult refreshes
				// through this field.
				RecyclerView.LayoutManager layout = new FullyLinearLayoutManager(OrderConfirmMoreActivity.this.getContext());
				recyclerview.setLayoutManager(layout);
				recyclerview.setItemAnimator(new DefaultItemAnimator());
				orderAdapter = new OrderAdapter();
				recyclerview.setAdapter(orderAdapter);
			}

			@Override
			public void onHandleFailure(Map<String, Object> data) {

			}
		}.addRequestMapCallBack(hmm.getRequestCallBack()));
	}

	/**
	 * 刷新地址
	 */
	private void refAddress() {
		// Fills the consignee, phone and address views from the address map; when address is null
		// the views keep whatever they showed before.
		if (address != null) {
			ViewValAdapter vva = new ViewValAdapter();
			vva.put("f_consignee", R.id.consignee, new FormatTestVF("收货人：%1$s"));
			vva.put("f_phone", R.id.phone);
			vva.put("f_detailaddress", R.id.detailaddress, new FormatTestVF("收货地址：%1$s"));
			ViewValFactory.sets(pst.getContentView(), address, vva);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The requestCode parameter hides the field, so the field has to be named through the
		// class.
		if (requestCode == OrderConfirmMoreActivity.requestCode) {
			switch (resultCode) {
			// Switch labels must be compile-time constants, so both resultCode fields are static
			// final ints with different values.
			case OrderBillActivity.resultCode:
				String name = data.getStringExtra("name");
				// -1 marks a result with no position extra, which is then ignored; otherwise the
				// returned name becomes that order's invoice title and the rows are redrawn.
				int position = data.getIntExtra("position", -1);
				if (position != -1) {
					orderList.get(position).put("x_invoice", name);
					orderAdapter.notifyDataSetChanged();
				}
				break;
			case ShopAddressSelectedActivity.resultCode:
				// The picker returns the address as JSON under "obj"; it replaces address, which
				// confirm uses for memberaddress.
				address = JsonTool.jsonToObj(data.getStringExtra("obj"), Map.class);
				refAddress();
				break;
			}
		}
	}

	/**
	 * Row views for one merchant order: merchant name, a nested goods list, and the invoice,
	 * delivery and message controls with the row's totals.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {

		TextView merchantname;
		RecyclerView recyclerview;

		LinearLayout btn_bill;
		TextView tv_invoice;
		LinearLayout ll_shsm;
		TextView tv_shsm;
		TextView tv_delivery_time;
		EditText et_message;

		TextView tv_shopnum;
		TextView tv_shopprice;

		/**
		 * Watcher attached by the last bind of this holder, kept so the next bind can detach it
		 * before attaching one for the new order.
		 */
		TextWatcher messageWatcher;

		public MyViewHolder(View view) {
			super(view);
			merchantname = (TextView) view.findViewById(R.id.merchantname);
			recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);

			btn_bill = (LinearLayout) view.findViewById(R.id.btn_bill);
			tv_invoice = (TextView) view.findViewById(R.id.tv_invoice);

			ll_shsm = (LinearLayout) view.findViewById(R.id.ll_shsm);
			tv_shsm = (TextView) view.findViewById(R.id.tv_shsm);
			tv_delivery_time = (TextView) view.findViewById(R.id.tv_delivery_time);
			et_message = (EditText) view.findViewById(R.id.et_message);

			tv_shopnum = (TextView) view.findViewById(R.id.tv_shopnum);
			tv_shopprice = (TextView) view.findViewById(R.id.tv_shopprice);
		}
	}

	OrderAdapter orderAdapter;

	private class OrderAdapter extends RecyclerView.Adapter<MyViewHolder> {

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_order_confirm_more, parent, false));
		}

		/**
		 * Recomputes one order's item count and amount, this time including x_expressfee; for
		 * example, 12.00×2 plus fee "6" gives "30.00". x_expressfee must be a numeric string here.
		 * notifyDataSetChanged then rebinds every row.
		 */
		@SuppressWarnings("unchecked")
		private void refPrice(Map<String, Object> order) {
			BigDecimal totalnum = new BigDecimal(0);
			BigDecimal bdprice = new BigDecimal(0);
			List<Map<String, Object>> goods = (List<Map<String, Object>>) order.get("goods");
			for (int j = 0; j < goods.size(); j++) {
				Map<String, Object> g = goods.get(j);
				BigDecimal bdnprice = new BigDecimal(g.get("f_price") + ""); // 单价
				BigDecimal buynum = new BigDecimal(g.get("f_buynum") + "");
				bdnprice = bdnprice.multiply(buynum); // 总价=数量*单价
				bdprice = bdprice.add(bdnprice);

				totalnum = totalnum.add(buynum);
			}
			bdprice = bdprice.add(new BigDecimal(order.get("x_expressfee") + ""));

			NumberFormat currency = NumberFormat.getCurrencyInstance();
			String totalpriceStr = currency.format(bdprice);
			totalpriceStr = totalpriceStr.substring(1, totalpriceStr.length());

			order.put("x_totalnum", totalnum);
			order.put("x_totalprice", totalpriceStr); // 金额

			this.notifyDataSetChanged();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onBindViewHolder(final MyViewHolder holder, int position) {
			Map<String, Object> order = orderList.get(position);
			// The key "merchntname" is read exactly as the server map spells it.
			holder.merchantname.setText(order.get("merchntname") + "");

			RecyclerView.LayoutManager layout = new FullyLinearLayoutManager(getContext());
			holder.recyclerview.setLayoutManager(layout);
			// Each bind gives the nested list a fresh adapter over this order's goods maps.
			holder.recyclerview.setAdapter(new OrderShopAdapter((List<Map<String, Object>>) order.get("goods")));
			holder.tv_invoice.setText(order.get("x_invoice") + "");

			holder.tv_shopnum.setText("共" + order.get("x_totalnum") + "件商品");
			holder.tv_shopprice.setText(order.get("x_totalprice") + ""); // 金额

			// The anonymous listener stores position through set() because the bind parameter is
			// not final; OrderBillActivity gets the current title and position and sends both
			// back.
			holder.btn_bill.setOnClickListener(new View.OnClickListener() {

				private int position;

				public View.OnClickListener set(int position) {
					this.position = position;
					return this;
				}

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("name", holder.tv_invoice.getText().toString().trim());
					intent.putExtra("position", this.position);
					ActivityJumper.jump("shop.OrderBillActivity", getContext(), intent, true, requestCode);
				}
			}.set(position));

			List<Map<String, Object>> distributionList = (List<Map<String, Object>>) order.get("sendtype");
			// Send type and send time are wired only for orders with send types, and time also needs
			// non-empty date and time lists. Other orders never get x_sendtype_id or x_sendtime
			// here.
			if (distributionList != null && distributionList.size() != 0) {
				holder.ll_shsm.setOnClickListener(new View.OnClickListener() {

					private List<Map<String, Object>> distributionList;
					private Map<String, Object> mOrder;
					private Dialog distributionDialog;
					private ListView distributionlistView;
					private XfSingleAdapter distributionXsa;

					// Builds the delivery dialog once per bind. The selection is restored from
					// x_expressfee_position, defaulting to 0, and x_sendtype_id is written from
					// that selection.
					public View.OnClickListener set(List<Map<String, Object>> distributionList, Map<String, Object> order) {
						this.distributionList = distributionList;
						mOrder = order;

						distributionDialog = DM.initDistributionMode(OrderConfirmMoreActivity.this);
						distributionlistView = (ListView) distributionDialog.findViewById(R.id.listview);
						distributionlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

						distributionXsa = new XfSingleAdapter(getContext(), distributionList, R.layout.item_distribution_mode);
						distributionXsa.setSelectedViewIds(new int[]{R.id.item});
						distributionXsa.put("f_content", R.id.item, new DistributionVF());
						distributionlistView.setAdapter(distributionXsa);

						// 初始化选中哪一个
						Integer position = null;
						if ((position = (Integer) mOrder.get("x_expressfee_position")) == null) {
							position = 0;
						}
						
						distributionXsa.selected(position);

						// 默认取第一个
						String text = "";
						String expressfee = "";
						Map<String, Object> data = distributionXsa.getDatas().get(position == null ? 0 : position);
						// The item click below never writes x_sendtype_id itself; refPrice
						// triggers a rebind, and this set() runs again with the new
						// x_expressfee_position, which updates the id and the label.
						mOrder.put("x_sendtype_id", distributionXsa.getSelected("id")); // 读取方式id
						
						text = data.get("f_content") + "";
						expressfee = data.get("f_expressfee") + "";
						// Only the exact string "0" counts as free; for example, "0.00" shows as
						// "0.00元", and "8" shows as " 8元" after the content.
						if (!"0".equals(expressfee)) {
							text += " " + expressfee + "元";
						} else {
							text += " 免邮";
						}
						holder.tv_shsm.setText(text);

						distributionlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								String text = "";
								String expressfee = "";
								Map<String, Object> data = distributionXsa.getDatas().get(position);
								text = data.get("f_content") + "";
								expressfee = data.get("f_expressfee") + "";
								if (!"0".equals(expressfee)) {
									text += " " + expressfee + "元";
								} else {
									text += " 免邮";
								}
								// The position is stored before the fee so that the rebind started
								// by refPrice restores the same choice; refTotalPrice then updates
								// the grand total.
								mOrder.put("x_expressfee_position", position);
								distributionXsa.selected(position);
								distributionDialog.dismiss();
								mOrder.put("x_expressfee", expressfee);
								refPrice(mOrder);
								refTotalPrice();
							}
						});
						return this;
					}

					@Override
					public void onClick(View v) {
						distributionDialog.show();
					}
				}.set(distributionList, order));

				// Orders that have delivery options must also carry a sendtime map, because it is
				// read without a null check.
				List<String> dateList = (List<String>) ((Map<String, Object>)order.get("sendtime")).get("date");
				List<Map<String, Object>> times = (List<Map<String, Object>>) ((Map<String, Object>)order.get("sendtime")).get("time");
				if (dateList != null && dateList.size() != 0) {
					if (times != null && times.size() != 0) {
						holder.tv_delivery_time.setOnClickListener(new View.OnClickListener() {

							private Map<String, Object> mOrder;
							private Dialog deliveryTimeDialog;
							private List<String> dateList;
							private List<Map<String, Object>> times;

							public View.OnClickListener set(Map<String, Object> order) {
								mOrder = order;
								this.dateList = (List<String>) ((Map<String, Object>)order.get("sendtime")).get("date");
								this.times = (List<Map<String, Object>>) ((Map<String, Object>)order.get("sendtime")).get("time");

								// Each slot label is "start-end"; for example, f_starttime "09:00"
								// and f_endtime "11:00" give "09:00-11:00".
								List<String> timeList = new ArrayList<String>();
								for (Map<String, Object> time: times) {
									timeList.add(time.get("f_starttime") + "-" + time.get("f_endtime"));
								}
								
								// Fills the first date and first slot only when nothing is stored
								// yet, so an earlier choice survives rebinds.
								if (mOrder.get("x_sendtime") == null) {
									mOrder.put("x_sendtime", this.dateList.get(0) + " " + timeList.get(0));									
								}
								holder.tv_delivery_time.setText(mOrder.get("x_sendtime") + "");

								deliveryTimeDialog = DM.initDeliveryTime(OrderConfirmMoreActivity.this, dateList, timeList);
								deliveryTimeDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										WheelView wheel_date = (WheelView) deliveryTimeDialog.findViewById(R.id.wheel_date);
										WheelView wheel_time = (WheelView) deliveryTimeDialog.findViewById(R.id.wheel_time);
										// Stored as "date slot" with a single space, the same
										// shape as the default, and later sent by confirm as
										// sendtime.
										mOrder.put("x_sendtime", wheel_date.getSeletedItem() + " " + wheel_time.getSeletedItem());
										holder.tv_delivery_time.setText(mOrder.get("x_sendtime") + "");
										deliveryTimeDialog.dismiss();
									}
								});
								return this;
							}

							@Override
							public void onClick(View v) {
								deliveryTimeDialog.show();
							}
						}.set(order));
					}
				}
			}

			// Every order keeps its typed message. The watcher of the holder's earlier bind is
			// removed, and set() runs before addTextChangedListener, so restoring the saved text
			// fires no watcher and no other order takes it.
			holder.et_message.removeTextChangedListener(holder.messageWatcher);
			holder.et_message.addTextChangedListener(holder.messageWatcher = new TextWatcher() {

				private Map<String, Object> mOrder;

				// Puts back the order's saved text, or seeds "" so that confirm sends a single
				// space for that order.
				public TextWatcher set(Map<String, Object> order) {
					mOrder = order;

					if (mOrder.get("x_message") != null) {
						holder.et_message.setText(mOrder.get("x_message") + "");
					} else {
						mOrder.put("x_message", "");
					}
					return this;
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Stores the CharSequence as given; confirm turns it into a string with + "".
					mOrder.put("x_message", s);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			}.set(order));
		}

		@Override
		public int getItemCount() {
			// Zero rows until the cart request has set orderList.
			return orderList == null ? 0 : orderList.size();
		}
	}

	/**
	 * Inner list adapter for one order's goods, showing picture, name, unit price and quantity.
	 */
	private class OrderShopAdapter extends RecyclerView.Adapter<OrderShopAdapter.MyViewHolder> {

		private List<Map<String, Object>> goods;

		class MyViewHolder extends RecyclerView.ViewHolder {

			ImageView shopimage;
			TextView shopname;
			TextView nprice;

			TextView tv_num;

			public MyViewHolder(View view) {
				super(view);
				shopimage = (ImageView) view.findViewById(R.id.shopimage);
				shopname = (TextView) view.findViewById(R.id.shopname);
				nprice = (TextView) view.findViewById(R.id.nprice);
				tv_num = (TextView) view.findViewById(R.id.tv_num);
			}
		}

		public OrderShopAdapter(List<Map<String, Object>> goods) {
			this.goods = goods;
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_order_confirm_more_shop, parent, false));
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {

			Map<String, Object> g = goods.get(position);
			ShopIconBitmapHelper.getBitmapUtils().display(holder.shopimage, g.get("f_picurl") + "");

			holder.shopname.setText(g.get("f_goodsname") + ""); // 名字
			holder.nprice.setText(g.get("f_price") + ""); // 价格

			// Quantity is shown with an "x" prefix, for example "x3".
			holder.tv_num.setText("x" + g.get("f_buynum")); // 数量
		}

		@Override
		public int getItemCount() {
			return goods == null ? 0 : goods.size();
		}
	}
}
