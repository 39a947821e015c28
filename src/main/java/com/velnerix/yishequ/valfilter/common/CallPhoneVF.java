/*
 * Shows a phone number as text and, on click, passes the same string under the "phone" extra to
 * DM.initCallPhone and shows its result.
 */
package com.velnerix.yishequ.valfilter.common;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.manage.DM;

import java.util.Map;

public class CallPhoneVF implements IViewValFilter<TextView, Map<String, Object>> {

	@Override
	public void setVal(TextView v, Object val, View rootView, Map<String, Object> data) {
		// A null value becomes the text "null", and that same string is what the click passes on.
		v.setText(val + "");
		v.setOnClickListener(new OnClickListener() {
			private String phone;

			// Returns this so the anonymous listener can be filled and handed to
			// setOnClickListener in one expression.
			public OnClickListener set(String phone) {
				this.phone = phone;
				return this;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("phone", phone);
				DM.initCallPhone(v.getContext(), intent).show();
			}
		}.set(val + ""));
	}
}
