package com.velnerix.yishequ.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.velnerix.yishequ.R;
import com.velnerix.yishequ.service.login.UserManage;

/**
 * 用户昵称变化时，所执行的操作: on USER_INFO_UPDATE of type "2" (nickname) shows the stored user's
 * nickname, or the default text when it is empty.
 */
public class UserNicknameBroadcast extends BroadcastReceiver {
	private TextView nickname;

	public UserNicknameBroadcast(TextView nickname) {
		super();
		this.nickname = nickname;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"2".equals(intent.getStringExtra("type"))) {
			return;
		}
		String name = UserManage.getLoginUser().getNickname();
		if (name != null && !"".equals(name)) {
			nickname.setText(name);
		} else {
			nickname.setText(context.getResources().getString(R.string.nickname_default));
		}
	}

}
