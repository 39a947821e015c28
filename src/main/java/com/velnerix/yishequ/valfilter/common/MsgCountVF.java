/*
 * Shows a message count capped at 99 and hides the badge for zero.
 */
package com.velnerix.yishequ.valfilter.common;

import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

/**
 * 消息角标过滤器，限制最大99
 */
public class MsgCountVF implements IViewValFilter<TextView, Map<String, Object>> {

	@Override
	public void setVal(TextView v, Object val, View rootView, Map<String, Object> data){
		int count=0;
		try {
			// A value that is not an integer, including null, parses as 0 and hides the badge.
			count=Integer.parseInt(val+"");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Example: 150 shows "99". INVISIBLE keeps the badge's layout space when count is 0. A
		// negative count is shown as is.
		if(count>99)count=99;
		if(count == 0){
			v.setVisibility(View.INVISIBLE);
		}else{
			v.setVisibility(View.VISIBLE);
			v.setText(count+"");
		}
	}
}
