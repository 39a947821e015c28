/*
 * Selects the view unless the value prints as "0". A null value prints as "null", so a null value
 * also selects the view.
 */
package com.velnerix.yishequ.valfilter.msg;

import android.view.View;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

public class MsgReadVF implements IViewValFilter<View, Map<String, Object>> {
	@Override
	public void setVal(View v, Object val, View rootView,
			Map<String, Object> data) {
		if ("0".equals("" + val)) {
			v.setSelected(false);
		} else
			v.setSelected(true);
	}
}
