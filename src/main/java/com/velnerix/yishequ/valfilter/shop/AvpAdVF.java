/*
 * Splits the value on "|" and gives the pieces to the ad pager. A null value arrives as the single
 * entry "null".
 */
package com.velnerix.yishequ.valfilter.shop;

import android.view.View;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.view.AdViewPager;

import java.util.Map;

public class AvpAdVF implements IViewValFilter<AdViewPager, Map<String, Object>> {

	@Override
	public void setVal(AdViewPager v, Object val, View rootView, Map<String, Object> data) {
		v.refData((""+val).split("[|]"));
	}

}
