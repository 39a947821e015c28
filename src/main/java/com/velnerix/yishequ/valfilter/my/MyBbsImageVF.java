/*
 * Shows the first image from a "|"-separated URL list as a thumbnail, by adding "!minsmall" to it.
 * If the first entry is empty, null is passed to the loader. A null value throws inside the try,
 * and the exception is only printed.
 */
package com.velnerix.yishequ.valfilter.my;

import android.view.View;
import android.widget.ImageView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.helper.BitmapHelper;

import java.util.Map;

public class MyBbsImageVF implements IViewValFilter<ImageView, Map<String, Object>> {

	@Override
	public void setVal(ImageView v, Object val, View rootView,Map<String, Object> data) {
		try {
			String url=(String) val;
			url=url.split("[|]")[0];
			if (url==null||url.equals("")) {
				url=null;
			}else{
				url+="!minsmall";
			}
			BitmapHelper.getBitmapUtils().display(v, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
