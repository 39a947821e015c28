/*
 * Marks a view selected when the bound value is Boolean true and unselected when false; the value
 * must be a Boolean, since it is cast and unboxed.
 */
package com.velnerix.yishequ.valfilter.bbs;

import android.view.View;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

public class CheckedSingleVF implements
		IViewValFilter<View, Map<String, Object>> {

	@Override
	public void setVal(View v, Object val, View rootsView,
			Map<String, Object> data) {
		if ((Boolean) val) {
			v.setSelected(true);
		} else {
			v.setSelected(false);
		}
	}

}
