/*
 * Opens a call dialog for a store, the community hotline, the member hotline or a frozen member.
 * Each method first rejects a null or empty number with its own toast. Otherwise it puts the
 * number under "phone" on a new Intent and shows the Dialog that a DM method returns. Store and
 * estate share one DM method, and the two member calls each use their own.
 */
package com.velnerix.yishequ.manage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dravirex.xflibrary.tool.ToastUtils;

public class PhoneCallHelper {

	public static void callStorePhone(Activity act,String telphone){
		Intent intent = new Intent();
		// Only null and "" are rejected, so a number made of spaces still goes on to the dialog.
		if (telphone==null||"".equals(telphone)) {
			ToastUtils.showShort(act, "卖家没有留下电话！");
			return;
		}
		intent.putExtra("phone", telphone);
        Dialog dialog = DM.initCallPhone(act, intent);
        dialog.show();
	}

	public static void callEstatePhone(Activity act,String telphone){
		Intent intent = new Intent();
		if (telphone==null||"".equals(telphone)) {
			ToastUtils.showShort(act, "社区热线暂未开通");
			return;
		}
		intent.putExtra("phone", telphone);
        Dialog dialog = DM.initCallPhone(act, intent);
        dialog.show();
	}

	public static void callMemberPhone(Activity act,String telphone){
		Intent intent = new Intent();
		if (telphone==null||"".equals(telphone)) {
			ToastUtils.showShort(act, "会员热线暂未开通");
			return;
		}
		intent.putExtra("phone", telphone);
        Dialog dialog = DM.initCallMemberPhone(act, intent);
        dialog.show();
	}

	public static void callDJUser(Activity act,String telphone){
		Intent intent = new Intent();
		if (telphone==null||"".equals(telphone)) {
			ToastUtils.showShort(act, "您的会员已被冻结");
			return;
		}
		intent.putExtra("phone", telphone);
        Dialog dialog = DM.initCallFrozenMemberPhone(act, intent);
        dialog.show();
	}
}
