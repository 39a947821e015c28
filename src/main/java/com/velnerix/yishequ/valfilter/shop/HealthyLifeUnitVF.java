/*
 * Shows a unit in a TextView, falling back to the default unit text when the value is an empty
 * string.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

public class HealthyLifeUnitVF  implements IViewValFilter<TextView, Map<String, Object>> {

	private Context mContext;
	
	public HealthyLifeUnitVF(Context context) {
		this.mContext = context;
	}
	
	@Override
	public void setVal(TextView v, Object val, View rootView,
			Map<String, Object> data) {
		String type = "" + val;
		// Only an empty string triggers the fallback; null becomes the text "null" through
		// concatenation and is shown as is.
		if("".equals(type)){
			type = "次";
		}
		
		
		v.setText(type);
	}
	
	

}
