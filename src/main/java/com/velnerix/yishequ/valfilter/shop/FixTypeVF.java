/*
 * Writes the repair type label into a TextView: "1" means personal and "2" means public; any other
 * value leaves the old text.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

/**
 * 报修类型
 *  报修类型：1—个人报修 2-公共报修
 */
public class FixTypeVF  implements IViewValFilter<TextView, Map<String, Object>>{
	
	
	@Override
	public void setVal(TextView v, Object val, View rootView,
			Map<String, Object> data) {
		String type = ""+val;
		switch (type) {
		case "1":
			v.setText("报修类型：个人报修");
			break;
		case "2":
			v.setText("报修类型：公共报修");
			break;
		}
	}

}
