/*
 * Shows a delete or leave icon that, on click, opens huodong.HuoDongDelActivity with the value's
 * string form as the "id" extra.
 */
package com.velnerix.yishequ.valfilter.huodong;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.manage.ActivityJumper;

import java.util.Map;

/**
 * 删除活动/退出活动
 */
public class HuodongDelVF implements IViewValFilter<ImageView, Map<String, Object>> {

	@Override
	public void setVal(ImageView v, Object val, View rootView, Map<String, Object> data) {
		// Set visible on every bind, so a recycled view that was hidden elsewhere shows again.
		v.setVisibility(View.VISIBLE);
		v.setOnClickListener(new OnClickListener() {
			private String id;

			public OnClickListener set(String id) {
				this.id = id;
				return this;
			}

			@Override
			public void onClick(View v) {
				// This v is the clicked view, which shadows the setVal parameter of the same name.
				v.setEnabled(true);
				Intent intent = new Intent();
				intent.putExtra("id", id);
				ActivityJumper.jump("huodong.HuoDongDelActivity", v.getContext(), intent);
			}
		}.set(val + ""));
	}

}
