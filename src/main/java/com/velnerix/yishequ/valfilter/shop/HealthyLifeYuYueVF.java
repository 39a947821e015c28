/*
 * Makes a TextView an appointment trigger. A click opens a confirmation dialog, and confirming
 * posts an "appiontMent" request whose f_target is the row's f_serviceid. A progress dialog is
 * shown while the request runs, and a toast reports success.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.DM;

import java.util.Map;

/**
 * 预约处理
 *
 */
public class HealthyLifeYuYueVF implements IViewValFilter<TextView, Map<String, Object>> {

	private Context mContext;
	
	public HealthyLifeYuYueVF(Context context) {
		this.mContext = context;
	}
	
	@Override
	public void setVal(TextView v, Object val, View rootView,
			final Map<String, Object> data) {
		// The listener captures this row's data map, so each bound view sends its own service id.
		v.setOnClickListener(new OnClickListener() {
			
			// Assigned before show() so the confirm listener can dismiss the same dialog.
			private Dialog dialog;
			
			@Override
			public void onClick(View view) {
				// 确认预约
				dialog = DM.initConfirm(view.getContext(), "确认预约？", new OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						// A fresh "NO_CACHE" HttpJsonUtils is fetched on each confirm rather than
						// held by the filter.
						HttpJsonUtils httpJsonUtils = HttpJsonManage.get("NO_CACHE");
						Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("appiontMent");
						mapParams.put("f_target", data.get("f_serviceid"));
						
						// The callback's own data parameter hides the outer row map inside these
						// handlers.
						httpJsonUtils.sendPost(ApiRequestParamFactory.instance.getUrl("appiontMent"), mapParams, new RequestMapCallBack(v.getContext()) {

							@Override
							public void onHandleSuccess(Map<String, Object> data) {
								ToastUtils.showIconTopToast(mContext, "预约成功");
							}

							@Override
							public void onHandleFailure(Map<String, Object> data) {
							}
						}.addRequestMapCallBack(new DialogProgressCallback(v.getContext(), "预约中...")));
						
						// Dismissed as soon as the request is sent; the progress dialog stays up
						// until the reply arrives.
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		});
		
	}

}
