/*
 * Accepts a ViewGroup binding but leaves the view unchanged.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.view.View;
import android.view.ViewGroup;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

public class OrderButtonVF   implements IViewValFilter<ViewGroup, Map<String, Object>> {

	@Override
	public void setVal(ViewGroup v, Object val, View rootView,
			Map<String, Object> data) {
	}
	
	

}
