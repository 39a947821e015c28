/*
 * Shows a date on a TextView by passing the value's string form to Format.date.
 */
package com.velnerix.yishequ.valfilter.common;

import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.utils.Format;

import java.util.Map;

public class CreateTimeVF implements IViewValFilter<TextView, Map<String, Object>> {

	@Override
	public void setVal(TextView v, Object val, View rootView, Map<String, Object> data) {
		// Null or empty values skip setText, so a recycled view keeps whatever text it showed
		// before.
		if(val!=null && !"".equals(val+""))
		v.setText(Format.date(val + ""));
	}
}
