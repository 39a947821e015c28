/*
 * Loads an avatar into an ImageView with the shared HeaderBitmapHelper loader, appending
 * "!minsmall" to any non-empty URL.
 */
package com.velnerix.yishequ.valfilter.bbs;

import android.view.View;
import android.widget.ImageView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.helper.HeaderBitmapHelper;

import java.util.Map;

public class HeaderVF implements IViewValFilter<ImageView, Map<String, Object>> {

	@Override
	public void setVal(ImageView v, Object val, View rootsView, Map<String, Object> data) {
		String url = (String)val;
		// An empty string becomes null, so the loader gets no URL rather than the bare suffix; the
		// value must be a String or null for the cast.
		if (url != null && !url.equals("")) {
			url += "!minsmall";
		} else {
			url = null;
		}
		
		HeaderBitmapHelper.getBitmapUtils().display(v, url);
	}

}
