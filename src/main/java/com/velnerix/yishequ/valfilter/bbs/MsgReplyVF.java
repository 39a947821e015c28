/*
 * Shows or hides the reply marker and the replied-to nickname in a message row. A value of "0"
 * hides both, and anything else shows them and fills the nickname from the row data's
 * record_nickname.
 */
package com.velnerix.yishequ.valfilter.bbs;

import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.R;

import java.util.Map;

public class MsgReplyVF implements IViewValFilter<TextView, Map<String, Object>>{

	@Override
	public void setVal(TextView v, Object val, View rootsView,
			Map<String, Object> data) {
		TextView reply = (TextView)rootsView.findViewById(R.id.reply);
		TextView reply_people = (TextView)rootsView.findViewById(R.id.reply_people);
		
		// Comparing the string form lets both the Integer 0 and the string "0" hide the reply
		// views.
		if ("0".equals(val+"")) {
			reply.setVisibility(View.GONE);
			reply_people.setVisibility(View.GONE);
		} else {
			reply.setVisibility(View.VISIBLE);
			reply_people.setVisibility(View.VISIBLE);
			
			reply_people.setText(data.get("record_nickname")+"");
		}
	}

}
