/*
 * A receiver bound at construction to one avatar view. On every broadcast, whatever the intent
 * carries, it reloads the logged-in user's avatar into that view through HeaderBitmapHelper's
 * shared loader.
 */
package com.velnerix.yishequ.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.velnerix.yishequ.helper.HeaderBitmapHelper;
import com.velnerix.yishequ.service.login.UserManage;

/**
 * 用户头像变化时，所执行的操作
 */
public class UserHeaderBroadcast extends BroadcastReceiver {
	private CircularImageView header;

	public UserHeaderBroadcast(CircularImageView header) {
		super();
		this.header = header;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		HeaderBitmapHelper.getBitmapUtils().display(header,
				UserManage.getLoginUser().getAvatar());
	}

}
