/*
 * Shows the value's string form on a TextView after passing it through Format.count; a null value
 * reaches Format.count as "null".
 */
package com.velnerix.yishequ.valfilter.common;

import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.utils.Format;

import java.util.Map;

public class CountVF implements IViewValFilter<TextView, Map<String, Object>> {

	@Override
	public void setVal(TextView v, Object val, View rootView, Map<String, Object> data) {
		v.setText(Format.count(val + ""));
	}
}
