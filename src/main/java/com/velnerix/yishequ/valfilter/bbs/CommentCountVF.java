/*
 * Writes a comment count into a TextView after passing its string form through Format.count, so
 * the display format comes from that shared helper.
 */
package com.velnerix.yishequ.valfilter.bbs;

import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.utils.Format;

import java.util.Map;

public class CommentCountVF implements IViewValFilter<TextView, Map<String, Object>> {

	@Override
	public void setVal(TextView v, Object val, View rootsView, Map<String, Object> data) {
		v.setText(Format.count("" + val));
	}

}
