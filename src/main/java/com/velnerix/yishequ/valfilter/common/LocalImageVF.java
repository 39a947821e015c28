/*
 * Sets an ImageView's background from a drawable resource id given as the bound value.
 */
package com.velnerix.yishequ.valfilter.common;

import android.view.View;
import android.widget.ImageView;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

public class LocalImageVF implements IViewValFilter<ImageView, Map<String, Object>> {
	@Override
	public void setVal(ImageView v, Object val, View rootView, Map<String, Object> data) {
		// The value must be an Integer resource id; the cast to int unboxes it and fails on any
		// other type.
		v.setBackgroundDrawable(v.getContext().getResources().getDrawable((int) val));
	}

}
