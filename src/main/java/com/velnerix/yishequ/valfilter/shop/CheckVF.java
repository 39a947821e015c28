/*
 * Ties a checkbox to its row map. The box is checked from the bound value, and each user toggle is
 * written back under "checked".
 */
package com.velnerix.yishequ.valfilter.shop;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

public class CheckVF implements IViewValFilter<CheckBox, Map<String, Object>> {

	@Override
	public void setVal(CheckBox c, Object val, View rootView, Map<String, Object> data) {
		// parseBoolean is true only for "true" in any letter case. A null value gives "null",
		// which is false.
		Boolean ck = Boolean.parseBoolean("" + val);
		// A recycled box still has the listener of the row it showed before.
		c.setOnCheckedChangeListener(null);
		c.setChecked(ck);
		c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			private Map<String, Object> data;

			public CompoundButton.OnCheckedChangeListener set(Map<String, Object> data) {
				this.data = data;
				return this;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stores a Boolean in the row's own map, so the change lasts as long as that map
				// does and not only in the view.
				data.put("checked", isChecked);
			}
		}.set(data));
	}

}
