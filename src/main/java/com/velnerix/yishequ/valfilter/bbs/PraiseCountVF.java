/*
 * Shows a post's praise count and toggles the current user's praise on tap. setVal sets the count
 * text and the praise icon from the row's issupport flag, then attaches a click listener that
 * captures the icon, text view, count and row map. A tap by a non-tourist disables the button and
 * posts a supportSay request. On success it flips issupport, moves support by one, updates the
 * icon and text, and can broadcast the change; the button is re-enabled on success or failure.
 */
package com.velnerix.yishequ.valfilter.bbs;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.filter.IViewValFilter;
import com.dravirex.xflibrary.manage.AppManage;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.BroadcastSender;
import com.velnerix.yishequ.service.AuthorityManage;
import com.velnerix.yishequ.utils.Format;

import java.util.Map;

public class PraiseCountVF implements IViewValFilter<TextView, Map<String, Object>> {
	
	// 是否需要发送点赞变化的广播
	boolean isSendBroadcast = false;

	public PraiseCountVF(boolean isSendBroadcast) {
		this.isSendBroadcast = isSendBroadcast;
	}
	
	@Override
	public void setVal(final TextView v, Object val, View rootsView, final Map<String, Object> data) {
		v.setText(Format.count("" + val));
		
		LinearLayout btn_praise_count = (LinearLayout) rootsView.findViewById(R.id.btn_praise_count);
		final ImageView iv_praise = (ImageView) rootsView.findViewById(R.id.iv_praise);
		final String s = "" + data.get("support");
		String issupport = "" + data.get("issupport");
		// Only the string form "1" counts as praised, so both an Integer 1 and the string "1"
		// match.
		if ("1".equals(issupport)) {
			iv_praise.setImageDrawable(AppManage.getApplicationContext().getResources().getDrawable(R.drawable.ic_home_praise_d));
		} else {
			iv_praise.setImageDrawable(AppManage.getApplicationContext().getResources().getDrawable(R.drawable.ic_home_praise));
		}
		btn_praise_count.setOnClickListener(new View.OnClickListener() {
			
			ImageView iv_praise;
			TextView tv;
			Object val;
			Map<String, Object> mData;
			
			// Stores the captured views, count and row map, and returns the listener so it can be
			// built and attached in one expression.
			public View.OnClickListener set(ImageView iv_praise, TextView tv, Object val, Map<String, Object> data) {
				this.iv_praise = iv_praise;
				this.tv = tv;
				this.val = val;
				this.mData = data;
				return this;
			}
			
			@Override
			public void onClick(final View v) {
				// Tourists get no response: the button stays enabled and no request is sent.
				if (!AuthorityManage.isTourist(v.getContext())) {
					// Disabling the button until a callback runs keeps a second tap from sending
					// another toggle while one request is in flight.
					v.setEnabled(false);
						
						HttpJsonUtils httpJsonUtils = HttpJsonManage.get("NO_CACHE");
						final Map<String, Object> mapParams = ApiRequestParamFactory.instance
								.getParams("supportSay");
						mapParams.put("isayid", mData.get("id"));
						// Requests the opposite of the current state: "0" to remove an existing
						// praise, "1" to add one.
						mapParams.put("support", "1".equals("" + mData.get("issupport")) ? "0" : "1");
						httpJsonUtils
								.sendPost(ApiRequestParamFactory.instance.getUrl("supportSay"),
										mapParams,
										new RequestMapCallBack(v.getContext()) {
											@Override
											public void onHandleSuccess(
													Map<String, Object> data) {
												String s = "" + data.get("support");
												String issupport = "" + mData.get("issupport");
												LogUtils.d("issupport:" + issupport);
												// The new state is derived from the local flag, not
												// from the response; e.g. support 12 with issupport
												// 0 becomes 13 with issupport 1.
												if (!"1".equals(issupport)) {
													iv_praise.setImageDrawable(AppManage.getApplicationContext().getResources().getDrawable(R.drawable.ic_home_praise_d));
													// val starts as the count captured at bind time and
													// is replaced by each new number, so repeated taps
													// keep counting from the last update; it must parse
													// as an integer.
													val = Integer.parseInt("" + val) + 1; 
													mData.put("support", val);
													tv.setText(Format.count("" + mData.get("support")));
													
													// Writing the flag back into the row map means a
													// later rebind of the same row shows the new state.
													mData.put("issupport", 1);
												} else {
													iv_praise.setImageDrawable(AppManage.getApplicationContext().getResources().getDrawable(R.drawable.ic_home_praise));
													val = Integer.parseInt("" + val) - 1;
													mData.put("support", val);
													tv.setText(Format.count("" + mData.get("support")));
													
													mData.put("issupport", 0);
												}

												if (isSendBroadcast) {
													BroadcastSender.sendPraiseChange(v.getContext(), "" + mData.get("id"), "" + mData.get("support"), "" + mData.get("issupport"));
												}
												
												v.setEnabled(true);
											}
	
											@Override
											public void onHandleFailure(
													Map<String, Object> data) {
												// Failure leaves the count, icon and flag unchanged
												// and only re-enables the button.
												v.setEnabled(true);
											}
										});
				}
			}
		}.set(iv_praise, v, val, data));
	}
}
