/*
 * Binds a phone number to an image: clicking the image wraps the value's string form in an Intent
 * under the "phone" extra and shows what DM.initCallPhone builds from it.
 */
package com.velnerix.yishequ.valfilter.common;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.manage.DM;

import java.util.Map;

public class CallPhoneImgVF implements IViewValFilter<ImageView, Map<String, Object>> {

	
	@Override
	public void setVal(ImageView v, Object val, View rootView, Map<String, Object> data) {
		v.setOnClickListener(new OnClickListener() {
			// The number comes in through set(), which returns the listener itself, so the
			// listener is built, filled and registered in one expression.
			private String phone;

			public OnClickListener set(String phone) {
				this.phone = phone;
				return this;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("phone", phone);
				// The clicked view's context is used, so the call works wherever the row is
				// attached.
				DM.initCallPhone(v.getContext(), intent).show();
			}
		}.set(val + ""));
	}	
}
