/*
 * Shows any bound value in a TextView as its string form; concatenation with an empty string turns
 * a null value into the text "null".
 */
package com.velnerix.yishequ.valfilter.bbs;

import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

public class BBSContextListVF implements IViewValFilter<TextView, Map<String, Object>> {

	@Override
	public void setVal(TextView v, Object val, View rootsView,
			Map<String, Object> data) {
		v.setText("" + val);
	}

}
