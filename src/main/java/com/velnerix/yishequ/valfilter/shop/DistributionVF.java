/*
 * Ignores the bound value and builds the delivery text from "f_content" plus either the express
 * fee in yuan or a free-shipping note.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

public class DistributionVF implements IViewValFilter<TextView, Map<String, Object>> {

	@Override
	public void setVal(TextView tv, Object val, View rootView,
			Map<String, Object> data) {
		String text = data.get("f_content") + "";
		String expressfee = data.get("f_expressfee") + "";
		// Only the exact string "0" counts as free. For example, fee "8" gives "content 8元", while
		// "0.00" shows "0.00元".
		if (!"0".equals(expressfee)) {
			text += " " + expressfee + "元";
		} else {
			text += " 免邮";
		}
		tv.setText(text);
	}

}
