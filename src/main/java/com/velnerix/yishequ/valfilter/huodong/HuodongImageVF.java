/*
 * Loads an activity's image from the first "|"-separated URL, unchanged, and prints any exception
 * instead of passing it on.
 */
package com.velnerix.yishequ.valfilter.huodong;

import android.view.View;
import android.widget.ImageView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.helper.HuoDongBitmapHelper;

import java.util.Map;

public class HuodongImageVF implements IViewValFilter<ImageView, Map<String, Object>> {

	@Override
	public void setVal(ImageView v, Object val, View rootView, Map<String, Object> data) {
		try {
			String url = (String) val;
			url = url.split("[|]")[0];
			// Only the empty case changes the URL, replacing "" with null. Example: "a.jpg|b.jpg"
			// loads "a.jpg".
			if (url != null && !url.equals("")) {

			} else {
				url = null;
			}
			HuoDongBitmapHelper.getBitmapUtils().display(v, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
