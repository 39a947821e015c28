/*
 * Shows a complaint's state as an icon and fills a button bar with the action that state allows.
 * State 3 gets an evaluation button. State 4 gets a delete button, which confirms in a dialog,
 * posts the delete and broadcasts the change. setVal sets the icon first. In root-view mode it
 * then looks up the row's bar, and last it rebuilds the bar. The bar is a field, so each setVal
 * call overwrites it.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class ComplainStateVF implements IViewValFilter<ImageView, Map<String, Object>> {
	/**
	 * In root-view mode, each setVal replaces this with the row's R.id.btnlist; otherwise it stays
	 * the bar given to the constructor.
	 */
	private LinearLayout btnlist;
	private Context mContext;
	/**
	 * Obtained under the "NO_CACHE" key; it is used only for the delete request.
	 */
	private HttpJsonUtils httpJsonUtils;

	/**
	 * When isrootView is true, the bar is found inside each bound row; when it is false, the given
	 * bar is used for every row.
	 */
	public ComplainStateVF(Context context, LinearLayout btnlist, boolean isrootView) {
		mContext = context;
		this.btnlist = btnlist;
		this.isrootView = isrootView;
		httpJsonUtils = HttpJsonManage.get("NO_CACHE");
	}

	public ComplainStateVF(Context context, LinearLayout btnlist) {
		this(context, btnlist, false);
	}

	/**
	 * No bar is given here, so root-view mode is required, or setBtnListByState would act on null.
	 */
	public ComplainStateVF(Context context) {
		this(context, null, true);
	}

	/**
	 * Field initialisers run before any constructor body, whatever their position in the file, so
	 * the value each constructor assigns wins.
	 */
	private boolean isrootView = false;

	/**
	 * The bar is cleared first so that buttons from an earlier state or from a recycled row do not
	 * pile up. States other than 3 and 4, including 0 from a failed parse, leave the bar empty.
	 * The row's "id" entry is used as the complaint id.
	 */
	private void setBtnListByState(int state, Map<String, Object> data) {
		btnlist.removeAllViews();
		final String complainid = "" + data.get("id");
		switch (state) {
			case 3:
				btnlist.addView(getEvaluationBtn(complainid));
				break;
			case 4:
				btnlist.addView(getDelOrderBtn(complainid));
				break;
		}
	}

	private Button getDelOrderBtn(final String complainid) {
		Button btn = new Button(mContext);
		btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shp_btn_order1));
		btn.setTextColor(mContext.getResources().getColor(R.color.font_main));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btn.setText("删除投诉");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppAdaTool.dip2px(mContext, 5);
		btn.setLayoutParams(params);
		btn.setOnClickListener(new View.OnClickListener() {
			private String mOrderid;
			private Dialog dialog;

			public View.OnClickListener set(String complainid) {
				mOrderid = complainid;
				return this;
			}

			@Override
			public void onClick(View v) {
				// The dialog is kept in a field so the confirm listener can dismiss it. The
				// progress callback is chained onto the request callback.
				dialog = DM.initConfirm(mContext, "确认删除投诉？", new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("delByComplainid");
						mapParams.put("complainid", mOrderid);
						httpJsonUtils.sendPost(ApiRequestParamFactory.instance.getUrl("delByComplainid"), mapParams,
								new RequestMapCallBack(v.getContext()) {
									@Override
									public void onHandleSuccess(Map<String, Object> data) {
										// Broadcasts state -1 for this complaint id; the views
										// this filter fills are not touched here.
										BroadcastSender.sendComplainStateChange(mContext, mOrderid, -1);
										ToastUtils.showIconTopToast(mContext, "删除成功");
									}

									@Override
									public void onHandleFailure(Map<String, Object> data) {
										ToastUtils.showShort(mContext, "删除失败");
									}
								}.addRequestMapCallBack(new DialogProgressCallback(mContext, "删除投诉中...")));
						// Runs as soon as sendPost returns, not when the response arrives.
						dialog.dismiss();
					}
				});
				dialog.show();
			}

		}.set(complainid));
		return btn;
	}

	/**
	 * Opens my.ComplainEvaluationActivity with the complaint id as "complainid". Its style is set
	 * apart from the delete button by shp_btn_order2 and a different text colour.
	 */
	private Button getEvaluationBtn(String complainid) {
		Button btn = new Button(mContext);
		btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shp_btn_order2));
		btn.setTextColor(mContext.getResources().getColor(R.color.font_prominent_tow));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btn.setText("评价");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppAdaTool.dip2px(mContext, 5);
		btn.setLayoutParams(params);
		btn.setOnClickListener(new View.OnClickListener() {

			private String mOrderid;

			public View.OnClickListener set(String complainid) {
				mOrderid = complainid;
				return this;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("complainid", mOrderid);
				ActivityJumper.jump("my.ComplainEvaluationActivity", mContext, intent);
			}
		}.set(complainid));
		return btn;
	}

	/**
	 * Each of "1" through "4" sets its own complaint drawable as the background. Any other value
	 * keeps the old background, so a recycled view can show a stale icon.
	 */
	public void setState(ImageView v, Object val, View rootView, Map<String, Object> data) {

		String state = "" + val;
		switch (state) {
			case "1":
				v.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.ic_complain_wait));
				break;
			case "2":
				v.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.ic_complain_ing));
				break;
			case "3":
				v.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.ic_complain_talk));
				break;
			case "4":
				v.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.ic_complain_over));
				break;
		}
	}

	@Override
	public void setVal(ImageView v, Object val, View rootView,
					   Map<String, Object> data) {
		setState(v, val, rootView, data);
		if (isrootView) {
			btnlist = (LinearLayout) rootView.findViewById(R.id.btnlist);
		}
		// A value that is not a number, such as "null", prints the exception and leaves state at
		// 0, which gives an empty bar.
		int state = 0;
		try {
			state = Integer.parseInt("" + val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setBtnListByState(state, data);
	}
}
