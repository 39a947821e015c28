/*
 * Sets an enrolment button's label and enabled state from a status code. Only code "1" enables it.
 */
package com.velnerix.yishequ.valfilter.huodong;

import android.view.View;
import android.widget.Button;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

public class HuoDongBMVF implements IViewValFilter<Button, Map<String, Object>> {

	@Override
	public void setVal(Button v, Object val, View rootView, Map<String, Object> data) {
		switch (val + "") {
		case "0":
			v.setEnabled(false);
			v.setText("待审核");
			break;
		case "1":
			// Of all codes, "1" alone leaves the button clickable.
			v.setEnabled(true);
			v.setText("报名");
			break;
		case "2":
			v.setEnabled(false);
			v.setText("已满员");
			break;
		case "3":
			v.setEnabled(false);
			v.setText("已过期");
			break;
		case "4":
			v.setEnabled(false);
			v.setText("已结束");
			break;
		case "5":
			v.setEnabled(false);
			v.setText("申请取消");
			break;
		case "12":
			v.setEnabled(false);
			v.setText("已取消");
			break;
		case "10":
			v.setEnabled(false);
			v.setText("审核未通过");
			break;
		// Unknown codes change nothing, so a recycled button keeps the label and state of the last
		// row bound to it.
		default:
			break;
		}
	}

}
