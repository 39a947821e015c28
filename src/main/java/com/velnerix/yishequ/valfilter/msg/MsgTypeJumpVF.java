/*
 * Shows a message's type text and makes a click open the screen that matches the row's "f_dtype"
 * code, passing "f_targetid" as the target id. jump and jumpByMyReceiver map the same codes to the
 * same activity names and extra keys. The receiver variant also sets the new-task and clear-top
 * flags, because Android needs a new task when an activity is started from a context that is not
 * an activity. Code "-10" does not navigate; it may log the user off and broadcast an app exit.
 * Unknown codes do nothing.
 */
package com.velnerix.yishequ.valfilter.msg;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.dravirex.xflibrary.tool.AppInfoTool;
import com.velnerix.yishequ.manage.BroadcastSender;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.service.login.UserManage;

import java.util.Map;

public class MsgTypeJumpVF implements IViewValFilter<TextView, Map<String, Object>> {
	@Override
	public void setVal(TextView v, Object val, View rootView, Map<String, Object> data) {
		v.setText("" + val);
		// The listener copies type and id through set() when the row is bound, so a recycled view
		// jumps for the row it shows now. A missing key becomes the string "null", which matches
		// no case.
		v.setOnClickListener(new View.OnClickListener() {
			private String type;
			private String id;

			public View.OnClickListener set(String type, String id) {
				this.type = type;
				this.id = id;
				return this;
			}

			@Override
			public void onClick(View v) {
				jump(v.getContext(), type, id);
			}
		}.set("" + data.get("f_dtype"), "" + data.get("f_targetid")));
	}

	/**
	 * type must not be null, because a switch on a String throws on null. setVal's "" +
	 * concatenation guarantees a non-null value.
	 */
	public static void jump(Context context, String type, String id) {
		switch (type) {
		// 投诉反馈-投诉
		case "21":
			Intent complain_info = new Intent();
			complain_info.putExtra("complainid", id);
			ActivityJumper.jump("my.ComplainInfoActivity", context, complain_info);
			break;
		// 投诉反馈-维修
		case "22":
			Intent fix_info = new Intent();
			fix_info.putExtra("repairid", id);
			ActivityJumper.jump("my.FixInfoActivity", context, fix_info);
			break;
		// 投诉反馈-交物业费
		case "23":
			// The pay screen gets no extras, so id is ignored for code "23".
			Intent jiaofeiinfo = new Intent();
			ActivityJumper.jump("home.PayActivity", context, jiaofeiinfo);
			break;
		// 订单管理
		case "31":
			Intent shopping = new Intent();
			shopping.putExtra("orderid", id);
			ActivityJumper.jump("my.MyOrderInfoActivity", context, shopping);
			break;
		// 活动
		case "41":
			Intent huodong = new Intent();
			huodong.putExtra("id", id);
			ActivityJumper.jump("huodong.HuoDongInfoActivity", context, huodong);
			break;
		// bbs信息
		case "42":
			Intent bbs = new Intent();
			bbs.putExtra("id", id);
			ActivityJumper.jump("bbs.BBSInfoActivity", context, bbs);
			break;
		// 用户在另一台手机登陆
		case "-10":
			// The user is logged off only when an IMEI can be read and it differs from id. If the
			// IMEI is null, nothing happens.
			String imei = AppInfoTool.getPhoneIMEI(context);
			if (imei != null && !imei.equals(id)) {// 只有当在手机登录时才成立
				UserManage.userOff();
				BroadcastSender.sendAPPExit(context);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Same mapping as jump, for callers that hold a context that is not an activity.
	 */
	public static void jumpByMyReceiver(Context context, String type, String id) {
		switch (type) {
		// 投诉反馈-投诉
		case "21":
			Intent complain_info = new Intent();
			complain_info.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// setFlags replaces the flags rather than adding to them, so the line above has no
			// effect. The final flags are NEW_TASK | CLEAR_TOP, and every case below works the
			// same way.
			complain_info.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			complain_info.putExtra("complainid", id);
			ActivityJumper.jump("my.ComplainInfoActivity", context, complain_info);
			break;
		// 投诉反馈-维修
		case "22":
			Intent fix_info = new Intent();
			fix_info.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			fix_info.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			fix_info.putExtra("repairid", id);
			ActivityJumper.jump("my.FixInfoActivity", context, fix_info);
			break;
		// 投诉反馈-交物业费
		case "23":
			Intent jiaofeiinfo = new Intent();
			jiaofeiinfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			jiaofeiinfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ActivityJumper.jump("home.PayActivity", context, jiaofeiinfo);
			break;
		// 订单管理
		case "31":
			Intent shopping = new Intent();
			shopping.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shopping.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			shopping.putExtra("orderid", id);
			ActivityJumper.jump("my.MyOrderInfoActivity", context, shopping);
			break;
		// 活动
		case "41":
			Intent huodong = new Intent();
			huodong.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			huodong.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			huodong.putExtra("id", id);
			ActivityJumper.jump("huodong.HuoDongInfoActivity", context, huodong);
			break;
		// bbs信息
		case "42":
			Intent bbs = new Intent();
			bbs.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			bbs.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			bbs.putExtra("id", id);
			ActivityJumper.jump("bbs.BBSInfoActivity", context, bbs);
			break;
		// 用户在另一台手机登陆
		case "-10":
			String imei = AppInfoTool.getPhoneIMEI(context);
			if (imei != null && !imei.equals(id)) {// 只有当在手机登录时才成立
				UserManage.userOff();
				BroadcastSender.sendAPPExit(context);
			}
			break;

		default:
			break;
		}
	}
}
