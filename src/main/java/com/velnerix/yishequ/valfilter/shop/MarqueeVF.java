/*
 * Shows scrolling text; only an exact empty string hides the view, and any other value, null
 * included, is shown and starts scrolling.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.view.View;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.view.MarqueeText;

import java.util.Map;

public class MarqueeVF implements IViewValFilter<MarqueeText, Map<String, Object>>{

	@Override
	public void setVal(MarqueeText tv, Object val, View rootView,
			Map<String, Object> data) {
		
		if ("".equals(val)) {
			tv.setVisibility(View.GONE);
		}else{
			tv.setVisibility(View.VISIBLE);
			tv.setText(""+val);
			tv.startScroll();
		}
	}

}
