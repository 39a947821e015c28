package com.velnerix.yishequ.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velnerix.yishequ.valfilter.msg.MsgTypeJumpVF;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush receiver. A custom message or an opened notification carries, in its extras JSON, the same fields as a message row:
 * f_dtype (the message type) and f_targetid; they open the matching screen (or, for -10, log this phone out) through
 * MsgTypeJumpVF.jumpByMyReceiver. A push without f_dtype is ignored.
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action) && !JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			return;
		}
		try {
			JSONObject extras = new JSONObject("" + intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			if (extras.has("f_dtype")) {
				MsgTypeJumpVF.jumpByMyReceiver(context, extras.getString("f_dtype"), extras.optString("f_targetid"));
			}
		} catch (JSONException e) {
			Log.w("MyReceiver", "bad push extras", e);
		}
	}
}
