/*
 * Shows a count in a TextView, replacing "-1" with the unlimited label; every other value,
 * including null as "null", is shown as its text.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

/**
 * “-1”表示不限
 */
public class HealthyLifeNumberVF implements IViewValFilter<TextView, Map<String, Object>>{

	private Context mContext;
	
	public HealthyLifeNumberVF(Context context) {
		this.mContext = context;
	}
	
	@Override
	public void setVal(TextView v, Object val, View rootView,
			Map<String, Object> data) {
		String type = ""+val;
		
		if("-1".equals(type)){
			type = "不限";
		}
		v.setText(type);
		
	}
	

}
