/*
 * Shows the hot badge only when the value's text is exactly "1"; anything else, null included,
 * hides it with GONE.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.view.View;
import android.widget.ImageView;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

/*
 * “热” 标识
 * val 是热门时，显示
 */
public class HotVF implements IViewValFilter<ImageView, Map<String, Object>>{

	@Override
	public void setVal(ImageView v, Object val, View rootView,
			Map<String, Object> data) {
		
		if ("1".equals(""+val)) {
			v.setVisibility(View.VISIBLE);
		}else{
			v.setVisibility(View.GONE);
		}

	}

}
