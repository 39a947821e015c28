/*
 * Fills a TextView with String.format. With argument keys, each key is looked up in the row's data
 * map; otherwise the bound value itself is the single argument.
 */
package com.velnerix.yishequ.valfilter.common;

import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

public class FormatTestVF implements IViewValFilter<TextView, Map<String, Object>> {
	private String	format;
	private String[]	args;

	public FormatTestVF(String format, String... args) {
		this.format = format;
		this.args = args;
	}

	/**
	 * Leaves args null, so setVal formats the bound value; a call with only a format string picks
	 * this constructor over the varargs one.
	 */
	public FormatTestVF(String format) {
		this.format = format;
	}

	@Override
	public void setVal(TextView v, Object val, View rootView, Map<String, Object> data) {
		LogUtils.d("v:" + v);
		if (args != null) {
			String[] strs = new String[args.length];
			// A missing key gives the string "null". Example: format "%s/%s", args {"a","b"}, data
			// a=1, b=2 gives "1/2".
			for (int i = 0; i < args.length; i++) {
				strs[i] = "" + data.get(args[i]);
			}
			v.setText(String.format(format, strs));
		} else {
			v.setText(String.format(format, val + ""));
		}
	}
}
