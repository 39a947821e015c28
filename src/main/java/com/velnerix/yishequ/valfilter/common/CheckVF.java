/*
 * Drives a per-row checkbox whose checked state is stored in each row's data map under a key set
 * by the constructor. One instance shows or hides the boxes of every row it binds, through show()
 * and hidden().
 */
package com.velnerix.yishequ.valfilter.common;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

/**
 * 列表多选框
 */
public class CheckVF implements IViewValFilter<CheckBox, Map<String, Object>> {
	/**
	 * Shared by every row bound through this instance; the change applies only as rows are bound
	 * again.
	 */
	private boolean				isShow	= false;
	private String				key;

	public CheckVF(String key) {
		super();
		this.key = key;
	}

	public void show() {
		this.isShow = true;
	}

	public void hidden() {
		this.isShow = false;
	}

	@Override
	public void setVal(CheckBox v, Object val, View rootView, final Map<String, Object> data) {
		// When hidden, the old listener stays on the box, but the box is GONE and cannot be
		// toggled.
		if (isShow) {
			v.setVisibility(View.VISIBLE);
			// The listener is replaced before setChecked, so a state change fired by setChecked
			// writes to the current row's map, not to a row this recycled view showed before.
			v.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					data.put(key, isChecked);
				}
			});
			// Compares string forms, so both Boolean true and the String "true" check the box; a
			// missing key gives "null" and unchecks it.
			if ("true".equals(data.get(key) + "")) {
				v.setChecked(true);
			} else {
				v.setChecked(false);
			}
		} else {
			v.setVisibility(View.GONE);
		}

	}
}
