/*
 * Colours and labels an activity-state TextView from a status code. The two static helpers map the
 * same codes: one to a label and one to a colour resource.
 */
package com.velnerix.yishequ.valfilter.huodong;

import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.R;

import java.util.Map;

public class HuoDongStateVF implements IViewValFilter<TextView, Map<String, Object>> {

	@Override
	public void setVal(TextView v, Object val, View rootView, Map<String, Object> data) {
		String type = val + "";
		// getActivityStateColor returns a resource id, which getColor resolves to an actual
		// colour.
		v.setBackgroundColor(v.getContext().getResources().getColor(getActivityStateColor(type)));
		v.setText(getActivityState(type));

	}

	public static String getActivityState(String type) {
		switch (type) {
		case "1":
			return "报名中";
		case "0":
			return "待审核";
		case "2":
			return "已满员";
		case "3":
			return "已过期";
		case "4":
			return "已结束";
		case "5":
			return "申请取消";
		case "12":
			return "已取消";
		case "10":
			return "审核未通过";
		}
		// An unknown code gives an empty label.
		return "";
	}

	public static int getActivityStateColor(String type) {
		// Default for every code except "1" and "0". The grouped cases change nothing and fall
		// through to default.
		int color = R.color.huodong_state1;
		switch (type) {
		case "1":
			color = R.color.huodong_state2;
			break;
		case "0":
			color = R.color.huodong_state3;
			break;
		case "2":
		case "3":
		case "4":
		case "5":
		default:
			break;
		}
		return color;
	}
}
