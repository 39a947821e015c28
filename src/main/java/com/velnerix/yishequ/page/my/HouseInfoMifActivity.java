/*
 * Lets the owner pick an estate, a building and a room in turn through three picker screens, then
 * submit that room as their new house. Each picker is started with its own request code (1, 2, 3)
 * and must answer with the same number as its result code. onActivityResult stores the picked id
 * in villageId, building or roomid and clears every lower level, so the three fields always
 * describe one chain. submit sends only roomid, and only once a room has been picked.
 */
package com.velnerix.yishequ.page.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.HandleCallBack;
import com.velnerix.yishequ.service.login.User;
import com.velnerix.yishequ.service.login.UserManage;

import java.util.Map;

/**
 * 服务信息变更: shows the owner's current house and moves the owner to another room, picked like in
 * HouseDetailsActivity (estate 1, building 2, room 3), with updateHouseByUser (roomid). On success
 * the stored user is reloaded (autoLogin) and the screen closes.
 */
@ContentView(R.layout.act_house_info_mif)
public class HouseInfoMifActivity extends HttpActivity {

	/**
	 * An empty string means not picked yet; the click handlers test for "" to enforce the order
	 * estate, building, room.
	 */
	private String villageId = "";
	private String building = "";
	private String roomid = "";

	@ViewInject(R.id.tv_house)
	private TextView tv_house;
	@ViewInject(R.id.mText01)
	private TextView mText01;
	@ViewInject(R.id.mText02)
	private TextView mText02;
	@ViewInject(R.id.mText03)
	private TextView mText03;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();
		// Needs a logged-in user, because the result is read without a null check.
		User loginUser = UserManage.getLoginUser();
		tv_house.setText("当前房屋：" + loginUser.getVillagename() + loginUser.getBuilding() + "栋" + loginUser.getDoorplate() + "室");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker left with back gives RESULT_CANCELED (0), which matches none of the request
		// codes 1 to 3, so nothing changes; any other mismatch is ignored the same way.
		if (resultCode != requestCode || data == null) {
			return;
		}
		String name = data.getStringExtra("name");
		switch (requestCode) {
		case 1:
			// A new estate clears the building and room picked for the old one.
			villageId = data.getStringExtra("villageId");
			mText01.setText(name);
			building = "";
			mText02.setText("");
			roomid = "";
			mText03.setText("");
			break;
		// A new building keeps the estate but drops the room, which belonged to the old building.
		case 2:
			building = data.getStringExtra("building");
			mText02.setText(name);
			roomid = "";
			mText03.setText("");
			break;
		case 3:
			// HouseRoomActivity puts the room id under "doorplate" and the door number under
			// "name"; the id is what submit sends.
			roomid = data.getStringExtra("doorplate");
			mText03.setText(name);
			break;
		default:
			break;
		}
	}

	@OnClick(R.id.house_estate)
	private void house_estate(View v) {
		// Request code 1; HouseEstateActivity answers with result code 1.
		ActivityJumper.jump("my.HouseEstateActivity", getContext(), new Intent(), true, 1);
	}

	@OnClick(R.id.house_building)
	private void house_building(View v) {
		if ("".equals(villageId)) {
			ToastUtils.showShort(getContext(), "请选择小区");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("villageId", villageId);
		ActivityJumper.jump("my.HouseBuildingActivity", getContext(), intent, true, 2);
	}

	@OnClick(R.id.house_room)
	private void house_room(View v) {
		// Both ids are passed on because the room list is fetched per estate and building.
		if ("".equals(building) || "".equals(villageId)) {
			ToastUtils.showShort(getContext(), "请选择小区和楼栋号");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("villageId", villageId);
		intent.putExtra("building", building);
		ActivityJumper.jump("my.HouseRoomActivity", getContext(), intent, true, 3);
	}

	@OnClick(R.id.btn_ok)
	private void submit(View v) {
		// roomid is cleared by every new estate or building, so a non-empty value is always a room
		// of the choices shown.
		if ("".equals(roomid)) {
			ToastUtils.showShort(getContext(), "请先选择小区相关信息");
			return;
		}
		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("updateHouseByUser");
		mapParams.put("roomid", roomid);
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("updateHouseByUser"), mapParams, new RequestMapCallBack(getContext()) {
			@Override
			public void onHandleSuccess(Map<String, Object> data) {
				ToastUtils.showShort(getContext(), "修改成功");
				// Reloads the stored user so that screens reading UserManage show the new house;
				// finish() is called right after the reload starts.
				UserManage.autoLogin(getContext(), httpNoCache, new HandleCallBack());
				finish();
			}

			@Override
			public void onHandleFailure(Map<String, Object> data) {
			}
		}.addRequestMapCallBack(new DialogProgressCallback(getContext(), "提交中...")));
	}
}
