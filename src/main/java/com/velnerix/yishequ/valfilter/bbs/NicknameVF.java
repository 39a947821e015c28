/*
 * Shows a nickname, substituting 无名氏 when the value's string form is empty; a null value is shown
 * as the text "null".
 */
package com.velnerix.yishequ.valfilter.bbs;

import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

public class NicknameVF implements IViewValFilter<TextView, Map<String, Object>> {

	@Override
	public void setVal(TextView v, Object val, View rootsView, Map<String, Object> data) {
		if ("".equals(val + "")) {
			v.setText("无名氏");
		} else {
			v.setText(val + "");
		}
	}

}
