/*
 * Shows a call button only when the given user id matches the logged-in user. On click, the
 * value's string form goes under the "phone" extra to DM.initCallPhone, and the result is shown.
 */
package com.velnerix.yishequ.valfilter.huodong;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.manage.DM;
import com.velnerix.yishequ.service.login.User;
import com.velnerix.yishequ.service.login.UserManage;

import java.util.Map;

public class CallPhoneImgVF implements IViewValFilter<ImageView, Map<String, Object>> {

	/**
	 * Set once in the constructor, so a login change after construction is not reflected.
	 */
	private boolean			isShowPhone	= true;

	public CallPhoneImgVF(String userid) {
		User loginUser = UserManage.getLoginUser();
		// Compares strings, so userid must be non-null and match the id's string form. Example:
		// userid "42" with a user id of 42 shows the button.
		if (userid.equals(loginUser.getId() + "")) {
			isShowPhone = true;
		} else {
			isShowPhone = false;
		}
	}

	@Override
	public void setVal(ImageView v, Object val, View rootView, Map<String, Object> data) {
		// Both branches set visibility, so a recycled view never keeps a state left over from a
		// previous row.
		if (isShowPhone) {
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(new OnClickListener() {
				private String phone;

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
		} else {
			v.setVisibility(View.GONE);
		}
	}
}
