/*
 * Shows a participant limit, with a fixed text when the limit is "0".
 */
package com.velnerix.yishequ.valfilter.huodong;

import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

public class UpperlimitVF implements IViewValFilter<TextView, Map<String, Object>> {

	@Override
	public void setVal(TextView v, Object val, View rootView, Map<String, Object> data) {
		// Any other value, including null shown as "null", is placed between the prefix and the
		// suffix.
		if ("0".equals(val + ""))
			v.setText("限制人数:不限制");
		else
			v.setText("限制人数:" + val + "人");
	}

}
