/*
 * Shows the TextView only when the row's own value is non-empty and fills it with String.format,
 * using either that value or the data entries named by args.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

/**
 * 格式化处理
 */
public class SERVICEPSWVF implements IViewValFilter<TextView, Map<String, Object>>{


	private String format;
	private String[] args;
	
	/**
	 * 如果字段为空那么不显示该条信息
	 */
	public SERVICEPSWVF(String format, String... args) {
		// Each args entry is a key into the row data, not a literal argument.
		this.format = format;
		this.args = args;
	}
	/**
	 * 如果字段为空那么不显示该条信息
	 */
	public SERVICEPSWVF(String format) {
		// args stays null, so setVal formats val itself.
		this.format = format;
	}
	@Override
	public void setVal(TextView v, Object val ,View rootView, Map<String, Object> data) {

		LogUtils.d("v:"+v);
		String valStr = (val+"").trim();
		// A null val becomes "null" and hides the view; text is still set below.
		if(valStr == null || "null".equals(valStr) || "".equals(valStr)){
			//如果字段为空那么不显示该条信息   不占用布局空间
			v.setVisibility(View.GONE);
		}else{
			v.setVisibility(View.VISIBLE);
		}
		
		if(args != null) {
			String[] strs = new String[args.length];
			for(int i = 0; i< args.length;i++) {
				strs[i] = data.get(args[i]) + "";
			}
			v.setText(String.format(format, strs));
		} else {			
			v.setText(String.format(format, val+""));
		}
	}

}
