/*
 * Marks an enrolment button as already enrolled when the value is "1".
 */
package com.velnerix.yishequ.valfilter.huodong;

import android.view.View;
import android.widget.Button;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

public class HuoDongIsLaunchVF implements IViewValFilter<Button, Map<String, Object>> {

	@Override
	public void setVal(Button v, Object val, View rootView, Map<String, Object> data) {
		switch (val + "") {
		// Other values leave the button as it was, including a recycled view's old label.
		case "1":
			v.setEnabled(false);
			v.setText("已报名");
			break;
		}
	}
}
