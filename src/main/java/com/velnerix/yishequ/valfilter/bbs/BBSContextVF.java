/*
 * Writes a bound value into an ExpandableTextView as plain string text; concatenation with an
 * empty string turns a null value into the text "null".
 */
package com.velnerix.yishequ.valfilter.bbs;

import android.view.View;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.dravirex.xflibrary.view.ExpandableTextView;

import java.util.Map;

public class BBSContextVF implements IViewValFilter<ExpandableTextView, Map<String, Object>>{
	@Override
	public void setVal(ExpandableTextView v, Object val, View rootsView, Map<String, Object> data) {
		v.setText("" + val);
	}
}
