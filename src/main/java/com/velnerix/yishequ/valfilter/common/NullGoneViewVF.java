/*
 * Shows the view unless the bound value is exactly the empty String.
 */
package com.velnerix.yishequ.valfilter.common;

import android.view.View;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

public class NullGoneViewVF implements IViewValFilter<View, Map<String, Object>> {
	@Override
	public void setVal(View v, Object val, View rootView, Map<String, Object> data) {
		// A null value is not equal to "", so it leaves the view visible.
		if ("".equals(val)) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
		}
	}

}
