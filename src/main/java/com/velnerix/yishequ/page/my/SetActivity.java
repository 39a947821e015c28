/*
 * Settings screen showing the avatar, nickname and a composed address, with rows that open other
 * screens by name through ActivityJumper. refUserInfo fills the fields from UserManage's current
 * login user. It runs on create and again on each login-success broadcast, while separate
 * receivers update the avatar and nickname. All three receivers registered in initBroadcast are
 * unregistered in onDestroy.
 */
package com.velnerix.yishequ.page.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.broadcast.UserHeaderBroadcast;
import com.velnerix.yishequ.broadcast.UserNicknameBroadcast;
import com.velnerix.yishequ.helper.HeaderBitmapHelper;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.service.login.User;
import com.velnerix.yishequ.service.login.UserManage;

@ContentView(R.layout.act_set)
public class SetActivity extends HttpActivity {

	@ViewInject(R.id.header)
	private CircularImageView header;// 头像

	@ViewInject(R.id.nickname)
	private TextView nickname;// 昵称

	@ViewInject(R.id.adder)
	private TextView adder;// 地址

	@ViewInject(R.id.v_tmpyhsh)
	private LinearLayout v_tmpyhsh;

	@ViewInject(R.id.v_fwxxbg)
	private LinearLayout v_fwxxbg;// 服务信息变更

	private User loginUser;

	private UserHeaderBroadcast userHeaderBroadcast;

	private UserNicknameBroadcast userNicknameBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化标题栏
		BarTool.create(getContext()).back();

		loginUser = UserManage.getLoginUser();
		// The user-audit and service-info rows become visible only for a verified user (verify 1)
		// with usertype 1; otherwise they keep their layout visibility.
		if (loginUser.getVerify() == 1) {
			if (loginUser.getUsertype() == 1) {
				v_tmpyhsh.setVisibility(View.VISIBLE);
				v_fwxxbg.setVisibility(View.VISIBLE);
			}
		}

		init();
		initBroadcast();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(userHeaderBroadcast);
		unregisterReceiver(userNicknameBroadcast);
		unregisterReceiver(userinfoBroadcast);
		super.onDestroy();
	}

	private void initBroadcast() {
		// 资料头像修改广播
		userHeaderBroadcast = new UserHeaderBroadcast(header);
		registerReceiver(userHeaderBroadcast, new IntentFilter("com.velnerix.yishequ.USER_HEADER_UPDATE"));

		// 用户信息
		userNicknameBroadcast = new UserNicknameBroadcast(nickname);
		registerReceiver(userNicknameBroadcast, new IntentFilter("com.velnerix.yishequ.USER_INFO_UPDATE"));

		// userinfoBroadcast is a field initializer, so it already exists when this line runs
		// during onCreate.
		registerReceiver(userinfoBroadcast, new IntentFilter("com.velnerix.yishequ.LOGIN_SUCCESS"));
	}

	private void refUserInfo() {
		// Re-reads the login user so a refresh after a new login shows that user rather than the
		// one from onCreate.
		loginUser = UserManage.getLoginUser();
		HeaderBitmapHelper.getBitmapUtils().display(header, loginUser.getAvatar());
		if (loginUser.getNickname() != null && !"".equals(loginUser.getNickname())) {
			nickname.setText(loginUser.getNickname());
		} else {
			nickname.setText(getResources().getString(R.string.nickname_default));
		}

		String villagenameStr = "";// 小区
		if (loginUser.getVillagename() != null && !"".equals(loginUser.getVillagename())) {
			villagenameStr = loginUser.getVillagename();
		}

		String buildingStr = "";// 几栋
		if (loginUser.getBuilding() != null && !"".equals(loginUser.getBuilding())) {
			buildingStr = loginUser.getBuilding() + "栋";
		}
		String doorplateStr = "";// 几号
		if (loginUser.getDoorplate() != null && !"".equals(loginUser.getDoorplate())) {
			doorplateStr = loginUser.getDoorplate() + "室";
		}
		// Each part is added only when present, e.g. village "A", building "3", doorplate "201"
		// gives "A3栋201室"; with nothing set the text is empty.
		adder.setText("" + villagenameStr + buildingStr + doorplateStr);
	}

	private BroadcastReceiver userinfoBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refUserInfo();
		}
	};

	private void init() {
		refUserInfo();
	}

	@OnClick(R.id.v_grxx)
	private void grxx(View v) {
		ActivityJumper.jump("my.PersonalInfoActivity", getContext());
	}

	@OnClick(R.id.v_sfyz)
	private void sfyz(View v) {
		User user = UserManage.getLoginUser();
		// Branch order matters: usertype 4 never gets the toast and always opens
		// HouseDetailsActivity, other verified users get the toast, and the rest open
		// VerifyActivity.
		if (user.getVerify() == 1 && user.getUsertype() != 4) {
			Toast.makeText(getApplicationContext(), "当前身份已验证，无需重复验证", Toast.LENGTH_SHORT).show();
		} else if (user.getUsertype() == 4) {
			ActivityJumper.jump("my.HouseDetailsActivity", getContext());
		} else {
			ActivityJumper.jump("my.VerifyActivity", getContext());
		}
	}

	@OnClick(R.id.v_zfmm)
	private void zfmm(View v) {

	}

	@OnClick(R.id.v_mmxg)
	private void mmxg(View v) {
		ActivityJumper.jump("my.PasswordModifyActivity", getContext());
	}

	@OnClick(R.id.v_shdzgl)
	private void shdzgl(View v) {
		ActivityJumper.jump("my.ShopAddressListActivity", getContext());
	}

	@OnClick(R.id.v_tmpyhsh)
	private void tmpyhsh(View v) {
		ActivityJumper.jump("my.UserAuditActivity", getContext());
	}

	@OnClick(R.id.v_fwxxbg)
	private void fwxxbg(View v) {
		ActivityJumper.jump("my.HouseInfoMifActivity", getContext());
	}

	@OnClick(R.id.v_jjfk)
	private void jjfk(View v) {
		ActivityJumper.jump("my.FeedbackActivity", getContext());
	}

	@OnClick(R.id.btn_off)
	private void off(View v) {
		// The login screen is opened before the user is cleared and this screen is finished.
		ActivityJumper.jump("user.LoginActivity", getContext());
		UserManage.userOff();
		finish();
	}
}
