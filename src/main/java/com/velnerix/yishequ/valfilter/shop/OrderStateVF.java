/*
 * Fills an order row: it parses the raw state value, writes that state's label into the given
 * TextView and rebuilds a LinearLayout of action buttons for the state. setVal is the entry point;
 * it picks the button container, then calls getStateText for the label and setBtnListByState,
 * which chooses buttons by state and by whether f_isservice is "2". Each get...Btn method builds
 * one styled Button. Its listener either opens another screen through ActivityJumper, shows a DM
 * dialog, or posts to an endpoint named through ApiRequestParamFactory. On some successes it also
 * broadcasts the order's new state through BroadcastSender.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.AppAdaTool;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.BroadcastSender;
import com.velnerix.yishequ.manage.DM;
import com.velnerix.yishequ.manage.ActivityJumper;

import java.util.Map;

/**
 * 订单状态
 */
public class OrderStateVF implements IViewValFilter<TextView, Map<String, Object>>{

	/**
	 * Used to build buttons, dialogs, toasts and page jumps; the listeners created here keep using
	 * it after setVal returns.
	 */
	private Context mContext;
	/**
	 * Obtained once in the constructor under the "NO_CACHE" key and shared by every request the
	 * buttons send.
	 */
	private HttpJsonUtils httpJsonUtils;
	/**
	 * The container that setBtnListByState clears and refills; it is replaced on each setVal call
	 * when isrootView is true.
	 */
	private LinearLayout btnlist;
	/**
	 * When true, setVal looks up btnlist by R.id.btnlist inside the row's root view instead of
	 * keeping the one passed in.
	 */
	private boolean isrootView = false;
	
	/**
	 * 参数 按钮列表
	 * @param context
	 * @param btnlist
	 * @param isrootView 使用外部传参或者查找子视图
	 */
	public OrderStateVF(Context context , LinearLayout btnlist, boolean isrootView) {
		this.mContext = context;
		this.btnlist = btnlist;
		this.isrootView = isrootView;
		
		httpJsonUtils = HttpJsonManage.get("NO_CACHE");
	}
	
	public OrderStateVF(Context context) {
		// No container is passed, so every setVal call must receive a rootView that holds an
		// R.id.btnlist LinearLayout.
		this(context, null, true);
	}
	
	public OrderStateVF(Context context , LinearLayout btnlist) {
		// Keeps the given container for every call; rootView is not consulted.
		this(context, btnlist, false);
	}
	
	@Override
	public void setVal(TextView v, Object val,View rootView, Map<String, Object> data) {
		// The lookup runs on every call, so each call works on the container inside the rootView
		// it was given.
		if(isrootView) {
			//找子视图
			btnlist = (LinearLayout) rootView.findViewById(R.id.btnlist);
		}
		//订单状态
		int state = 0;
		try {
			// val + "" turns null into "null", which fails to parse. Any parse failure leaves
			// state at 0, which gets an empty label and no buttons. Example: val "3" gives state 3
			// and the label "待收货".
			state = Integer.parseInt(val + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String stateStr = getStateText(state);
		v.setText(stateStr);
		//根据状态设置按钮列表
		setBtnListByState(state,data);
	}
	
	/**
	 * 根据状态设置按钮列表
	 */
	private void setBtnListByState(int state, Map<String, Object> data) {
		// Clearing first is needed because setVal can run again on the same container; without it,
		// the previous state's buttons would stay and the new ones would be appended after them.
		btnlist.removeAllViews();
		// A missing key becomes the string "null" here rather than null; getContactSellerBtn
		// checks for that string.
		String orderid = data.get("id") + "";
		String phone = data.get("f_phone") + "";
		String isservice = data.get("f_isservice") + "";
		//虚拟订单
		if("2".equals(isservice)) {
			switch (state) {
			case 99://已取消
				btnlist.addView(getDelOrderBtn(orderid));
				break;
			case 3://待收货
				btnlist.addView(getServiceReceiptBtn(orderid));
				break;
			case 100://已完成
				btnlist.addView(getDelOrderBtn(orderid));
				break;
			case 88:
				btnlist.addView(getDelOrderBtn(orderid));
				break;
			default:
				break;
			}
		//普通订单
		} else {
			// States 5 and 77 have a label in getStateText but no case here, so they show no
			// buttons; 99, 100 and 88 offer only deletion.
			switch (state) {
			case 1://待付款
				btnlist.addView(getContactSellerBtn(phone));
				btnlist.addView(getCancelOrderBtn(orderid));
				btnlist.addView(getPayBtn(orderid));
				break;
			case 2://待发货
				btnlist.addView(getContactSellerBtn(phone));
				btnlist.addView(getRefundBtn(orderid));
				btnlist.addView(getRemindBtn(orderid));
				break;
			case 3://待收货
				btnlist.addView(getContactSellerBtn(phone));
				btnlist.addView(getReturnGoodsBtn(orderid));
				btnlist.addView(getGoodsReceiptBtn(orderid));
				break;
			case 4://待评价
				btnlist.addView(getContactSellerBtn(phone));
				btnlist.addView(getEvaluationBtn(orderid));
				break;
			case 6://待退货
				btnlist.addView(getContactSellerBtn(phone));
				break;
			case 7://商户确认中
				btnlist.addView(getContactSellerBtn(phone));
				break;
			case 8://退款中
				btnlist.addView(getContactSellerBtn(phone));
				break;
			case 99://已取消
				btnlist.addView(getDelOrderBtn(orderid));
				break;
			case 100://已完成
				btnlist.addView(getDelOrderBtn(orderid));
				break;
			case 88:
				btnlist.addView(getDelOrderBtn(orderid));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获得提醒发货按钮
	 * 用户
	 * @param orderid 订单id
	 * @return
	 */
	private Button getRemindBtn(String orderid) {
		Button btn = new Button(mContext);
		// Primary actions (remind, pay, both receipt buttons, evaluate) use shp_btn_order2 with
		// font_prominent_tow; the rest use shp_btn_order1 with font_main.
		btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shp_btn_order2));
		btn.setTextColor(mContext.getResources().getColor(R.color.font_prominent_tow));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btn.setText("提醒发货");
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The 5 dp left margin is converted to pixels for the current screen to space buttons in
		// the row; every button factory repeats this layout.
		params.leftMargin = AppAdaTool.dip2px(mContext, 5);
		btn.setLayoutParams(params);
		
		//提醒发货按钮点击
		btn.setOnClickListener(new OnClickListener() {
			private String orderid;
			// set stores the order id in the listener and returns the listener itself, so it can
			// be passed straight to setOnClickListener with its id bound.
			public OnClickListener set(String orderid) {
				this.orderid = orderid;
				return this;
			}
			@Override
			public void onClick(final View v) {
				// Params come from the factory for "warnOrderByUser" with the order id added.
				// Unlike cancel, delete and receipt, a successful reminder broadcasts no state
				// change.
				Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("warnOrderByUser");
				mapParams.put("orderid", orderid);
				httpJsonUtils.sendPost(
						ApiRequestParamFactory.instance.getUrl("warnOrderByUser"), 
						mapParams, 
						new RequestMapCallBack(v.getContext()){
							@Override
							public void onHandleSuccess(Map<String, Object> data) {
								ToastUtils.showIconTopToast(mContext, "提醒成功");
							}
							@Override
							public void onHandleFailure(Map<String, Object> data) {
								ToastUtils.showShort(mContext, "提醒失败");
							}
						}
						.addRequestMapCallBack(new DialogProgressCallback(mContext, "提醒发货中...")));
			}
		}.set(orderid));
		
		return btn;
	}
	
	/**
	 * 获得联系卖家按钮
	 * 用户
	 * @return
	 */
	private Button getContactSellerBtn(String phone) {
		Button btn = new Button(mContext);
		btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shp_btn_order1));
		btn.setTextColor(mContext.getResources().getColor(R.color.font_main));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btn.setText("联系卖家");
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppAdaTool.dip2px(mContext, 5);
		btn.setLayoutParams(params);
		
		btn.setOnClickListener(new OnClickListener() {
			private String phone;
			private Dialog dialog;
			public OnClickListener set(String phone) {
				this.phone = phone;
				return this;
			}
			@Override
			public void onClick(View v) {
				// Same empty test as the visibility check below; the button is already invisible
				// in that case, so this is a second guard.
				if(phone != null && !"null".equals(phone) && !"".equals(phone)) {
					Intent intent = new Intent();
					intent.putExtra("phone", phone);
					// The number reaches DM.initCallPhone as an Intent extra named "phone", and
					// the returned dialog is shown at once.
					dialog = DM.initCallPhone(mContext, intent);
					dialog.show();
				}
			}
		}.set(phone));
		
		// INVISIBLE rather than GONE keeps the button's space, so the other buttons in the row
		// keep their positions.
		if(phone == null || "null".equals(phone) || "".equals(phone)) {
			btn.setVisibility(View.INVISIBLE);
		}
		
		return btn;
	}
	
	/**
	 * 获得取消订单按钮
	 * 用户
	 * @return
	 */
	private Button getCancelOrderBtn(String orderid) {
		Button btn = new Button(mContext);
		btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shp_btn_order1));
		btn.setTextColor(mContext.getResources().getColor(R.color.font_main));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btn.setText("取消订单");
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppAdaTool.dip2px(mContext, 5);
		btn.setLayoutParams(params);
		
		//取消按钮点击
		btn.setOnClickListener(new OnClickListener() {
			private Dialog dialog;
			private String mOrderid;
			public OnClickListener set(String orderid) {
				mOrderid = orderid;
				return this;
			}
			@Override
			public void onClick(View v) {
				// The request is sent only from the confirm dialog's own listener, so closing the
				// dialog without confirming sends nothing.
				dialog = DM.initConfirm(mContext, "确认取消订单？", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Posts "cancelOrderByUser" with this listener's bound order id.
						Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("cancelOrderByUser");
						mapParams.put("orderid", mOrderid);
						httpJsonUtils.sendPost(
								ApiRequestParamFactory.instance.getUrl("cancelOrderByUser"), 
								mapParams, 
								new RequestMapCallBack(v.getContext()){
									// On success this reports state 99 for the order through BroadcastSender,
									// then shows the toast.
									@Override
									public void onHandleSuccess(Map<String, Object> data) {
										//发送广播
										BroadcastSender.sendOrderStateChange(mContext, mOrderid, 99);
										ToastUtils.showIconTopToast(mContext, "取消成功");
									}
									@Override
									public void onHandleFailure(Map<String, Object> data) {
										ToastUtils.showShort(mContext, "取消失败");
									}
								}
								.addRequestMapCallBack(new DialogProgressCallback(mContext, "取消订单中...")));
						// The dialog closes right after the request is handed to sendPost, without
						// waiting for the reply, which arrives in the callback above. The dialog
						// field is assigned before show(), so it is set by the time this runs.
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}.set(orderid));
		
		return btn;
	}

	/**
	 * 获得删除订单按钮
	 * 用户
	 * @return
	 */
	private Button getDelOrderBtn(String orderid) {
		Button btn = new Button(mContext);
		btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shp_btn_order1));
		btn.setTextColor(mContext.getResources().getColor(R.color.font_main));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btn.setText("删除订单");
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppAdaTool.dip2px(mContext, 5);
		btn.setLayoutParams(params);
		
		btn.setOnClickListener(new OnClickListener() {
			private Dialog dialog;
			private String mOrderid;
			public OnClickListener set(String orderid) {
				mOrderid = orderid;
				return this;
			}
			@Override
			public void onClick(View v) {
				// Same confirm-then-post flow as cancelling, against "delOrderByUser".
				dialog = DM.initConfirm(mContext, "确认删除订单？", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("delOrderByUser");
						mapParams.put("orderid", mOrderid);
						httpJsonUtils.sendPost(
								ApiRequestParamFactory.instance.getUrl("delOrderByUser"), 
								mapParams, 
								new RequestMapCallBack(v.getContext()){
									// A deleted order is broadcast as state -1, a value for which
									// getStateText has no label.
									@Override
									public void onHandleSuccess(Map<String, Object> data) {
										//发送广播
										BroadcastSender.sendOrderStateChange(mContext, mOrderid, -1);
										ToastUtils.showIconTopToast(mContext, "删除成功");
									}
									@Override
									public void onHandleFailure(Map<String, Object> data) {
										ToastUtils.showShort(mContext, "删除失败");
									}
								}
								.addRequestMapCallBack(new DialogProgressCallback(mContext, "删除订单中...")));
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}.set(orderid));
		return btn;
	}
	
	/**
	 * 获得支付按钮
	 * 用户
	 * @param orderid 订单id
	 * @return
	 */
	private Button getPayBtn(String orderid) {
		Button btn = new Button(mContext);
		btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shp_btn_order2));
		btn.setTextColor(mContext.getResources().getColor(R.color.font_prominent_tow));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btn.setText("立即付款");
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppAdaTool.dip2px(mContext, 5);
		btn.setLayoutParams(params);
		
		btn.setOnClickListener(new OnClickListener() {
			private String orderid;
			public OnClickListener set(String orderid) {
				this.orderid = orderid;
				return this;
			}
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("orderid", orderid);
				// Only the order id travels to the payment screen, through the "orderid" extra.
				ActivityJumper.jump("shop.OrderPaymentActivity", mContext, intent);
			}
		}.set(orderid));
		
		return btn;
	}
	
	/**
	 * 获得申请退款按钮
	 * 用户
	 * @return
	 */
	private Button getRefundBtn(String orderid) {
		Button btn = new Button(mContext);
		btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shp_btn_order1));
		btn.setTextColor(mContext.getResources().getColor(R.color.font_main));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btn.setText("申请退款");
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppAdaTool.dip2px(mContext, 5);
		btn.setLayoutParams(params);
		
		//申请退款按钮点击
		btn.setOnClickListener(new OnClickListener() {
			private String mOrderid;
			public OnClickListener set(String orderid) {
				mOrderid = orderid;
				return this;
			}
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("orderid", mOrderid);
				// The refund request is made on the opened screen; this button only passes the
				// order id there.
				ActivityJumper.jump("my.MyOrderRefundActivity", mContext, intent);
			}
		}.set(orderid));
		
		return btn;
	}
	
	/**
	 * 获得申请退货按钮
	 * 用户
	 * @return
	 */
	private Button getReturnGoodsBtn(String orderid) {
		Button btn = new Button(mContext);
		btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shp_btn_order1));
		btn.setTextColor(mContext.getResources().getColor(R.color.font_main));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btn.setText("申请退货");
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppAdaTool.dip2px(mContext, 5);
		btn.setLayoutParams(params);
		
		//申请退货按钮点击
		btn.setOnClickListener(new OnClickListener() {
			private String mOrderid;
			public OnClickListener set(String orderid) {
				mOrderid = orderid;
				return this;
			}
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("orderid", mOrderid);
				// Like refund, the return request itself is made on the opened screen.
				ActivityJumper.jump("my.MyOrderReturnGoodsActivity", mContext, intent);
			}
		}.set(orderid));
		
		return btn;
	}
	
	/**
	 * 获得确认收货按钮（虚拟订单）
	 * 用户
	 * @param orderid 订单id
	 * @return
	 */
	private Button getServiceReceiptBtn(String orderid) {
		Button btn = new Button(mContext);
		btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shp_btn_order2));
		btn.setTextColor(mContext.getResources().getColor(R.color.font_prominent_tow));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btn.setText("确认收货");
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppAdaTool.dip2px(mContext, 5);
		btn.setLayoutParams(params);

		//确认收货按钮点击
		btn.setOnClickListener(new OnClickListener() {
			private Dialog dialog;
			private String mOrderid;
			public OnClickListener set(String orderid) {
				mOrderid = orderid;
				return this;
			}
			@Override
			public void onClick(View v) {
				dialog = DM.initConfirm(mContext, "确认收货？", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same endpoint as getGoodsReceiptBtn, but here success broadcasts 100,
						// the completed state, and opens no further page.
						Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("confirmOrderByUser");
						mapParams.put("orderid", mOrderid);
						httpJsonUtils.sendPost(
								ApiRequestParamFactory.instance.getUrl("confirmOrderByUser"), 
								mapParams, 
								new RequestMapCallBack(v.getContext()){
									@Override
									public void onHandleSuccess(Map<String, Object> data) {
										ToastUtils.showIconTopToast(mContext, "确认成功");
										//发送广播
										BroadcastSender.sendOrderStateChange(mContext, mOrderid, 100);
									}
									@Override
									public void onHandleFailure(Map<String, Object> data) {
										ToastUtils.showShort(mContext, "确认失败");
									}
								}
								.addRequestMapCallBack(new DialogProgressCallback(mContext, "确认收货中...")));
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}.set(orderid));
		
		
		return btn;
	}
	
	/**
	 * 获得确认收货按钮
	 * 用户
	 * @param orderid 订单id
	 * @return
	 */
	private Button getGoodsReceiptBtn(String orderid) {
		Button btn = new Button(mContext);
		btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shp_btn_order2));
		btn.setTextColor(mContext.getResources().getColor(R.color.font_prominent_tow));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btn.setText("确认收货");
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppAdaTool.dip2px(mContext, 5);
		btn.setLayoutParams(params);

		//确认收货按钮点击
		btn.setOnClickListener(new OnClickListener() {
			private Dialog dialog;
			private String mOrderid;
			public OnClickListener set(String orderid) {
				mOrderid = orderid;
				return this;
			}
			@Override
			public void onClick(View v) {
				dialog = DM.initConfirm(mContext, "确认收货？", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Shares "confirmOrderByUser" with the virtual-order button; the two
						// differ only in their success handlers.
						Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("confirmOrderByUser");
						mapParams.put("orderid", mOrderid);
						httpJsonUtils.sendPost(
								ApiRequestParamFactory.instance.getUrl("confirmOrderByUser"), 
								mapParams, 
								new RequestMapCallBack(v.getContext()){
									// On success the order is broadcast as state 4 (待评价), and the
									// evaluation page opens at once with the same order id.
									@Override
									public void onHandleSuccess(Map<String, Object> data) {
										ToastUtils.showIconTopToast(mContext, "确认成功");
										//发送广播
										BroadcastSender.sendOrderStateChange(mContext, mOrderid, 4);
										
										Intent intent = new Intent();
										intent.putExtra("orderid", mOrderid);
										ActivityJumper.jump("my.MyOrderEvaluationActivity", mContext, intent);
									}
									@Override
									public void onHandleFailure(Map<String, Object> data) {
										ToastUtils.showShort(mContext, "确认失败");
									}
								}
								.addRequestMapCallBack(new DialogProgressCallback(mContext, "确认收货中...")));
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}.set(orderid));
		
		
		return btn;
	}
	
	/**
	 * 获得评价按钮
	 * 用户
	 * @param orderid 订单id
	 * @return
	 */
	private Button getEvaluationBtn(String orderid) {
		Button btn = new Button(mContext);
		btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shp_btn_order2));
		btn.setTextColor(mContext.getResources().getColor(R.color.font_prominent_tow));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btn.setText("评价");
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppAdaTool.dip2px(mContext, 5);
		btn.setLayoutParams(params);

		//评价按钮点击
		btn.setOnClickListener(new OnClickListener() {
			private String mOrderid;
			public OnClickListener set(String orderid) {
				mOrderid = orderid;
				return this;
			}
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent();
				intent.putExtra("orderid", mOrderid);
				// Opens the same evaluation page that a successful goods receipt jumps to.
				ActivityJumper.jump("my.MyOrderEvaluationActivity", mContext, intent);
			}
		}.set(orderid));
		
		return btn;
	}
	
	/**
	 * 获得订单状态描述
	 * @param state 订单状态（1：待付款、2：待发货、3：待收货、4：待评价、5：订单取消中、6：待退货 、7：商户确认中、8：退款中）
	 * @return
	 */
	private String getStateText(int state) {
		// Unknown states, including the 0 that setVal falls back to, keep this empty string.
		String ret = "";
		switch (state) {
		case 1:
			ret = "待付款";
			break;
		case 2:
			ret = "待发货";
			break;
		case 3:
			ret = "待收货";
			break;
		case 4:
			ret = "待评价";
			break;
		case 5:
			ret = "订单取消中";
			break;
		case 6:
			ret = "待退货";
			break;
		case 7:
			ret = "商户确认中";
			break;
		case 8:
			ret = "退款中";
			break;
		// 77, 99 and 88 all give the same closed-trade label; the button lists still treat 99 and
		// 88 apart from 77, which gets no buttons.
		case 77:
			ret = "交易关闭";
			break;
		case 99:
			ret = "交易关闭";
			break;
		case 88:
			ret = "交易关闭";
			break;
		case 100:
			ret = "完成交易";
			break;
		default:
			break;
		}
		return ret;
	}
}
