/*
 * Writes a complaint-type label for category codes "1" to "5". Any other value leaves the text
 * unchanged, so a recycled view can keep an earlier label.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

public class ComplainTypeVF implements IViewValFilter<TextView, Map<String, Object>> {
	@Override
	public void setVal(TextView v, Object val, View rootView, Map<String, Object> data) {
		String type = "" + val;
		switch (type) {
			case "1":
				v.setText("投诉类型：社区安全");
				break;
			case "2":
				v.setText("投诉类型：社区保洁");
				break;
			case "3":
				v.setText("投诉类型：社区绿化");
				break;
			case "4":
				v.setText("投诉类型：社区设施");
				break;
			case "5":
				v.setText("投诉类型：社区员工");
				break;
		}
	}

}
