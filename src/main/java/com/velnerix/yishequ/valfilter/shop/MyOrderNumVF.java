/*
 * Writes an item count into two views: the bound TextView and the rootView's R.id.shopnum, which
 * must exist. For example, "3" gives "共3件商品" and "x3".
 */
package com.velnerix.yishequ.valfilter.shop;

import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.R;

import java.util.Map;

public class MyOrderNumVF implements IViewValFilter<TextView, Map<String, Object>> {

	@Override
	public void setVal(TextView v, Object val, View rootView,
			Map<String, Object> data) {
		int num = 1;
		try {
			// Unparseable text keeps the default 1.
			num = Integer.parseInt(""+val);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		v.setText(String.format("共%s件商品", num));
		TextView shopnum = (TextView) rootView.findViewById(R.id.shopnum);
		shopnum.setText(String.format("x%s", num));
		
		
		
	}
	
	

}
