/*
 * Labels a post type with a colour and a name. The constructor builds an id-to-name map from the
 * cached BBSTYPE_LIST data. setVal then colours the view through IsayHelper by the type value and
 * looks the name up in that map.
 */
package com.velnerix.yishequ.valfilter.bbs;

import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.manage.IsayHelper;
import com.velnerix.yishequ.service.LoadData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BBSTypeVF implements IViewValFilter<TextView, Map<String, Object>> {
	
	private Map<String, Object> map;

	public BBSTypeVF () {
		List<Map<String, Object>> list = (List<Map<String, Object>>) LoadData.get("BBSTYPE_LIST").get("data");
		map = new HashMap<String, Object>();
		for (Map<String, Object> m : list) {
			map.put("" + m.get("id"), "" + m.get("f_isaytypename"));
		}
	}
	
	@Override
	public void setVal(TextView v, Object val, View rootsView, Map<String, Object> data) {
		
		v.setBackgroundColor(v.getResources().getColor(IsayHelper.getIsayColorByType("" + val)));
		
		String type =
				"" + map.get("" + val);
		
		// A missing id yields the string "null" from concatenation, so that case and an empty name
		// both fall back to the text 其它.
		if (type == null || "null".equals(type + "") || "".equals(type + "")) {
			v.setText("其它");
		} else {
			v.setText(type);
		}
	}

}
