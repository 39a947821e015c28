/*
 * Shows a repair record's state as a status icon and as a row of action buttons. setVal first
 * calls setState to pick the icon from the state string. It then finds the button container and
 * parses the state to an int. Finally setBtnListByState rebuilds the row: state 3 gets an evaluate
 * button that opens the evaluation screen, and state 4 gets a delete button that asks for
 * confirmation and posts a delete request. The constructor used decides whether the container is
 * fixed up front or looked up in each row's rootView.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 设置报修状态按钮组
 */
public class FixStateVF implements IViewValFilter<ImageView, Map<String, Object>> {

	protected String repairid;
	private Context mContext;
	private LinearLayout btnlist;
	/**
	 * When true, btnlist is replaced on every setVal by the rootView's R.id.btnlist child, so that
	 * layout must contain one.
	 */
	private boolean isrootView = false;
	/**
	 * Fetched once under the "NO_CACHE" key and reused by every delete request this instance
	 * sends.
	 */
	private HttpJsonUtils httpJsonUtils;
	
	public FixStateVF(Context mContext, LinearLayout btnlist, boolean isrootView) {
		super();
		this.mContext = mContext;
		this.btnlist = btnlist;
		this.isrootView = isrootView;
		this.httpJsonUtils = HttpJsonManage.get("NO_CACHE");
	}

	/**
	 * Passes a null container with isrootView true, so btnlist stays null until setVal looks it
	 * up.
	 */
	public FixStateVF(Context mContext) {
		this(mContext, null, true);
	}

	public FixStateVF(Context mContext, LinearLayout btnlist) {
		this(mContext, btnlist, false);
	}

	/**
	 * 根据报修状态设置按钮：3—评价 4—删除报修
	 */
	private void setBtnListByState(int state,final Map<String, Object> data) {
		// Clearing first keeps buttons from an earlier bind of the same container from piling up.
		// States other than 3 and 4, including the 0 from a failed parse, leave the row empty.
		btnlist.removeAllViews();
		// Concatenation turns a missing id into the text "null" rather than throwing.
		String orderid = ""+data.get("id");
		switch (state) {
		case 3:
			btnlist.addView(getEvaluationBtn(orderid));
			break;
		case 4:
			btnlist.addView(getDelOrderBtn(orderid));
			break;
		}
	}
	
	/**
	 * 删除报修
	 */
	private Button getDelOrderBtn(String orderid){
		Button btn = new Button(mContext);
		btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shp_btn_order1));
		btn.setTextColor(mContext.getResources().getColor(R.color.font_main));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btn.setText("删除报修");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppAdaTool.dip2px(mContext, 5);
		btn.setLayoutParams(params);
		
		// set() stores this button's order id and returns the listener itself, so it can be passed
		// straight to setOnClickListener.
		btn.setOnClickListener(new OnClickListener() {
			private String mOrderid;
			private Dialog dialog;
			public OnClickListener set(String orderid){
				mOrderid = orderid;
				return this;
			}
			@Override
			public void onClick(View v) {
				// The dialog is kept in a field so the confirm button's listener below can dismiss
				// it after sending.
				dialog = DM.initConfirm(mContext, "确认删除报修？", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("delByRepairid");
						mapParams.put("repairid", mOrderid);
						httpJsonUtils.sendPost(ApiRequestParamFactory.instance.getUrl("delByRepairid"), mapParams, new RequestMapCallBack(v.getContext()) {

							@Override
							public void onHandleSuccess(Map<String, Object> data) {
								// On success, broadcasts a fix-state change for this id with the
								// value -1, then shows a toast.
								BroadcastSender.sendFixStateChange(mContext, mOrderid, -1);
							    ToastUtils.showIconTopToast(mContext, "删除成功");
							}

							@Override
							public void onHandleFailure(Map<String, Object> data) {
								ToastUtils.showShort(mContext, "删除失败");						
							}
							
						}.addRequestMapCallBack(new DialogProgressCallback(mContext, "删除报修中...")));
						
						// Dismisses right after the request is queued, without waiting for the
						// reply; the attached DialogProgressCallback covers the wait.
						dialog.dismiss();
						
					}
				});
				dialog.show();
			}
		}.set(orderid));
		
		return btn;
	}
	
	/**
	 * 评价按钮 - 跳转
	 */
	private Button getEvaluationBtn(String orderid){
		Button btn = new Button(mContext);
		btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shp_btn_order2));
		btn.setTextColor(mContext.getResources().getColor(R.color.font_prominent_tow));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btn.setText("评价");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppAdaTool.dip2px(mContext, 5);
		btn.setLayoutParams(params);
		
		
		btn.setOnClickListener(new OnClickListener() {
			private String mOrderid;
			public OnClickListener set(String orderid){
				mOrderid = orderid;
				return this;
			}
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("repairid", mOrderid);
				// The target name resolves to "my.FixEvaluationActivity", with the repair id
				// passed as the "repairid" extra.
				ActivityJumper.jump("my." + "FixEvaluationActivity", mContext, intent);
			}
		}.set(orderid));
		
		return btn;
	}
	
	
	/** 
	 * 报修状态：1—未处理 2-处理中3—已处理未评价 4—已评价
	 */
	public void setState(ImageView v, Object val, View rootView,Map<String, Object> data){
		// String conversion lets both Integer and String values match the cases. Any other value
		// leaves the view's previous background unchanged.
		String state = ""+val;
		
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
		
		// The container must be resolved before setBtnListByState, which uses btnlist directly.
		if(isrootView){
			btnlist = (LinearLayout) rootView.findViewById(R.id.btnlist);
		}
		
		int state = 0;
		try {
			// For example, "3" parses to 3 and yields the evaluate button. Text that is not a
			// number keeps 0 and yields an empty row.
			state = Integer.parseInt(""+val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		setBtnListByState(state, data);
		
		
		
	}

}
