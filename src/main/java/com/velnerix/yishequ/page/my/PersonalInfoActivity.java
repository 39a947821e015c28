/*
 * Shows the logged-in user's profile fields and lets the user replace the avatar. onCreate reads
 * the login user from UserManage once into loginUser, fills the text views from it, and registers
 * two receivers that refresh the avatar and the text fields when their broadcasts arrive. An
 * avatar change runs in stages. The album dialog opens the camera or gallery, and onActivityResult
 * hands the result to ImageCropUtils. The cropped file is uploaded with UpLoadRun, and the
 * returned path is posted as updateUser. Only after the server accepts it are the local user
 * updated and saved and the header broadcast sent. Both receivers live from onCreate to onDestroy.
 */
package com.velnerix.yishequ.page.my;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.upyun.block.api.yun.UpLoadRun;
import com.upyun.block.api.yun.UploadCallBack;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.lorrito.multiplechoicealbun.util.ImageCropUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.broadcast.UserHeaderBroadcast;
import com.velnerix.yishequ.helper.HeaderBitmapHelper;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.BroadcastSender;
import com.velnerix.yishequ.manage.DM;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.service.login.User;
import com.velnerix.yishequ.service.login.UserManage;
import com.velnerix.yishequ.valfilter.bbs.IdentityF;

import java.util.Map;

/**
 * 个人资料
 */
@ContentView(R.layout.act_personalinfo)
public class PersonalInfoActivity extends HttpActivity {

	@ViewInject(R.id.header)
	private CircularImageView header;// 头像

	@ViewInject(R.id.nickname)
	private TextView nickname;// 昵称

	@ViewInject(R.id.realname)
	private TextView realname;// 姓名

	@ViewInject(R.id.identify)
	private TextView identify;// 身份证号码

	@ViewInject(R.id.mobile)
	private TextView mobile;// 手机号码

	@ViewInject(R.id.village)
	private TextView village;// 小区

	@ViewInject(R.id.doorplate)
	private TextView doorplate;// 门牌号

	@ViewInject(R.id.verify)
	private TextView verify;// 认证

	@ViewInject(R.id.identity)
	private TextView identity;// 身份

	private Dialog albumDialog;// 专辑选择框

	private Dialog loadingDialog;

	private Uri uri;// 拍照照片路径

	private UserHeaderBroadcast userHeaderBroadcast;

	private UserNicknameBroadcast userNicknameBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created up front so the upload callbacks further down can show and dismiss the same
		// dialog.
		loadingDialog = DM.initLoading(getContext(), "头像上传中...");
		// 初始化标题栏
		BarTool.create(getContext()).back();

		// Must be assigned before init(), which dereferences it; later broadcast handling reads
		// UserManage again instead of this snapshot.
		loginUser = UserManage.getLoginUser();
		init();
		initVerify();
		initAlbumDialog();

		initBroadcast();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(userHeaderBroadcast);
		unregisterReceiver(userNicknameBroadcast);
		super.onDestroy();
	}

	private void initBroadcast() {
		// 资料头像修改广播
		userHeaderBroadcast = new UserHeaderBroadcast(header);
		// The receiver is handed the header view itself, and only intents with this action reach
		// it.
		registerReceiver(userHeaderBroadcast, new IntentFilter("com.velnerix.yishequ.USER_HEADER_UPDATE"));

		// 用户信息
		userNicknameBroadcast = new UserNicknameBroadcast();
		// This is the inner UserNicknameBroadcast below, not the one in the broadcast package.
		registerReceiver(userNicknameBroadcast, new IntentFilter("com.velnerix.yishequ.USER_INFO_UPDATE"));
	}

	private void initVerify() {
		// The label shows only for an unverified user (verify 0) whose usertype is not 0;
		// INVISIBLE keeps its layout space.
		if (UserManage.getLoginUser().getVerify() == 0 && UserManage.getLoginUser().getUsertype() != 0) {
			verify.setVisibility(View.VISIBLE);
		} else {
			verify.setVisibility(View.INVISIBLE);
		}
	}

	private User loginUser;

	private void init() {
		HeaderBitmapHelper.getBitmapUtils().display(header, loginUser.getAvatar());
		// A null or empty nickname falls back to the nickname_default string resource.
		if (loginUser.getNickname() != null && !"".equals(loginUser.getNickname())) {
			nickname.setText(loginUser.getNickname());
		} else {
			nickname.setText(getResources().getString(R.string.nickname_default));
		}
		
		realname.setText(loginUser.getRealname());
		identify.setText(loginUser.getIdentify());
		mobile.setText(loginUser.getMobile());
		village.setText(loginUser.getVillagename());

		// Building and room are suffixed only when present, e.g. building "3", doorplate "201"
		// gives "3栋201室"; building "3" with no doorplate gives "3栋".
		String buildingStr = "";// 几栋
		if (loginUser.getBuilding() != null && !"".equals(loginUser.getBuilding())) {
			buildingStr = loginUser.getBuilding() + "栋";
		}
		String doorplateStr = "";// 几号
		if (loginUser.getDoorplate() != null && !"".equals(loginUser.getDoorplate())) {
			doorplateStr = loginUser.getDoorplate() + "室";
		}
		doorplate.setText("" + buildingStr + doorplateStr);

		// IdentityF maps the numeric usertype to the label shown.
		identity.setText("" + new IdentityF().filter(loginUser.getUsertype()));
	}

	private void initAlbumDialog() {
		// The dialog layout must contain the photograph and photo ids used below, or findViewById
		// returns null here.
		albumDialog = DM.initAlbum(getContext(), null);

		albumDialog.findViewById(R.id.photograph).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera target uri is kept in a field because onActivityResult needs it to
				// locate the photo; the gallery path leaves it unchanged.
				uri = ImageCropUtils.openCamera(PersonalInfoActivity.this);
				albumDialog.dismiss();
			}
		});

		albumDialog.findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageCropUtils.openAlbum(PersonalInfoActivity.this, 1);
				albumDialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes through ImageCropUtils with the stored camera uri; its listener gets
		// either the final image uri or an error message.
		ImageCropUtils.onActivityResultJump(PersonalInfoActivity.this, uri, resultCode, requestCode, data, new ImageCropUtils.HandleCropListener() {

			@Override
			public void onSuccess(Uri resultUri) {
				// Every outcome of the upload and of the follow-up update request dismisses this
				// dialog. A crop failure never shows it.
				loadingDialog.show();
				new UpLoadRun(resultUri.getPath(), new UploadCallBack() {
					@Override
					public void onSuccess(Map bodyMap) {
						// String concatenation turns the upload's pathAll value into the text sent
						// to the server.
						String path = "" + bodyMap.get("pathAll");

						// 头像path设置
						Map<String, Object> map = ApiRequestParamFactory.instance.getParams("updateUser");
						// The update request carries type 1 with the uploaded path as str.
						map.put("type", 1);
						map.put("str", path);

						httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("updateUser"), map, new RequestMapCallBack(getContext()) {
							// An anonymous callback has no constructor arguments, so set() stores
							// the path on it and returns it for inline use in sendPost.
							private String path;

							public RequestMapCallBack set(String path) {
								this.path = path;
								return this;
							}

							@Override
							public void onHandleSuccess(Map<String, Object> map) {
								ToastUtils.showIconTopToast(PersonalInfoActivity.this.getContext(), "上传成功");

								// The local user changes only after the server confirms. It is
								// then saved, and the broadcast lets avatar views refresh,
								// including this screen's own receiver.
								loginUser.setAvatar(this.path);
								UserManage.save(loginUser);

								// 发送头像更新广播
								BroadcastSender.sendUserHeaderUpdate(PersonalInfoActivity.this.getContext());

								loadingDialog.dismiss();
							}

							@Override
							public void onHandleFailure(Map<String, Object> map) {
								ToastUtils.showShort(PersonalInfoActivity.this.getContext(), "上传失败");
								loadingDialog.dismiss();
							}

						}.set(path));
					}

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onFailure(Map bodyMap) {
						ToastUtils.showShort(PersonalInfoActivity.this.getContext(), "上传失败");
						loadingDialog.dismiss();
					}
				}, "header");
			}

			@Override
			public void onFail(String message) {
				ToastUtils.showShort(getContext(), message);
			}
		});
		// The base class still sees the result after the crop handling has been started.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@OnClick(R.id.v_tximg)
	private void header(View v) {
		albumDialog.show();
	}

	@OnClick(R.id.v_nickname)
	private void nickname(View v) {
		Intent intent = new Intent();
		// The type values 2, 3 and 4 sent by these click handlers are the same keys
		// UserNicknameBroadcast switches on to choose the field to refresh.
		intent.putExtra("type", "2");
		ActivityJumper.jump("my.MyNicknameMifActivity", getContext(), intent);
	}

	@OnClick(R.id.v_realname)
	private void realname(View v) {
		Intent intent = new Intent();
		intent.putExtra("type", "3");
		ActivityJumper.jump("my.MyInfoMifActivity", getContext(), intent);
	}

	@OnClick(R.id.v_identify)
	private void identify(View v) {
		// The check uses the displayed text, not loginUser. The edit screen opens only while the
		// ID number is still empty, so a filled one cannot be changed from here.
		String identifyStr = ((TextView) findView(R.id.identify)).getText().toString().trim();
		if ("".equals(identifyStr)) {
			Intent intent = new Intent();
			intent.putExtra("type", "4");
			ActivityJumper.jump("my.MyInfoMifActivity", getContext(), intent);
		}
	}

	/**
	 * Refreshes one text field from UserManage's current login user, chosen by the intent's type
	 * extra; other type values change nothing.
	 */
	public class UserNicknameBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			switch (type) {
			case "2": {
				if (UserManage.getLoginUser().getNickname() != null && !"".equals(UserManage.getLoginUser().getNickname())) {
					nickname.setText(UserManage.getLoginUser().getNickname());
				} else {
					nickname.setText(getResources().getString(R.string.nickname_default));
				}
				break;
			}
			case "3":
				realname.setText(UserManage.getLoginUser().getRealname());
				break;
			case "4":
				identify.setText(UserManage.getLoginUser().getIdentify());
				break;
			default:
				break;
			}
		}
	}
}
