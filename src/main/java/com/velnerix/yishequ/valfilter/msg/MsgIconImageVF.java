/*
 * Loads a message icon into an ImageView through the shared activity-icon bitmap loader, and turns
 * an empty URL into null before it is displayed. Any exception is printed and swallowed, including
 * a failed cast when the value is not a String.
 */
package com.velnerix.yishequ.valfilter.msg;

import android.view.View;
import android.widget.ImageView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.helper.HuoDongIconBitmapHelper;

import java.util.Map;

public class MsgIconImageVF implements IViewValFilter<ImageView, Map<String, Object>> {

	@Override
	public void setVal(ImageView v, Object val, View rootView,
			Map<String, Object> data) {
		try {
			String url = (String) val;
			if (url == null || url.equals("")) {
				url = null;
			}
			HuoDongIconBitmapHelper.getBitmapUtils().display(v, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
