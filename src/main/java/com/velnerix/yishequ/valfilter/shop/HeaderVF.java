/*
 * Loads an avatar image into an ImageView, adding the "!minsmall" suffix to non-empty URLs, so
 * "a.jpg" becomes "a.jpg!minsmall".
 */
package com.velnerix.yishequ.valfilter.shop;

import android.view.View;
import android.widget.ImageView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.helper.HeaderBitmapHelper;

import java.util.Map;

public class HeaderVF implements IViewValFilter<ImageView, Map<String, Object>>{

	@Override
	public void setVal(ImageView v, Object val, View rootView,
			Map<String, Object> data) {
		String url = (String) val;
		// A null or empty URL is passed on as null instead of getting the suffix.
		url = url!=null&&!url.equals("")?url+"!minsmall":null;
		HeaderBitmapHelper.getBitmapUtils().display(v, url);
	}

}
