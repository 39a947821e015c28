/*
 * Shows a formatted original price with strike-through text.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.tool.FontTool;
import com.velnerix.yishequ.valfilter.common.FormatTestVF;

import java.util.Map;

public class OPriceVF extends FormatTestVF{

	public OPriceVF(String formater) {
		super(formater);
	}

	
	@Override
	public void setVal(TextView v, Object val, View rootView,
			Map<String, Object> data) {
		super.setVal(v, val, rootView, data);
		
		// Runs after the parent has set the text, so the strike-through applies to the formatted
		// value.
		FontTool.strikeThru(v);
	}
	
}
