/*
 * Walks the user through choosing an estate, a building and a room, then opens TelephoneActivity
 * with the three ids. Each picker is started through ActivityJumper with request code 1, 2 or 3.
 * onActivityResult stores the returned id and shows the returned name in mText01, mText02 or
 * mText03. Choosing a building needs an estate, choosing a room needs both, and the button needs
 * all three labels filled. A receiver registered in onCreate and unregistered in onDestroy closes
 * this screen on the "ExitApp" broadcast.
 */
package com.velnerix.yishequ.page.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ActivityJumper;

/**
 * 我的房产
 */
@ContentView(R.layout.act_house_details)
public class HouseDetailsActivity extends HttpActivity {

	/**
	 * An empty string means not yet chosen; the guards in the click handlers test for it.
	 */
	private String villageId = "";
	private String building = "";
	private String roomid = "";

	private int requestCode;

	@ViewInject(R.id.mText01)
	private TextView mText01;

	@ViewInject(R.id.mText02)
	private TextView mText02;

	@ViewInject(R.id.mText03)
	private TextView mText03;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Button btn = (Button) findViewById(R.id.btn_house);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The labels are checked rather than the ids, since a label is set only together
				// with its id in onActivityResult.
				if ("".equals(mText01.getText().toString()) || "".equals(mText02.getText().toString())
						|| "".equals(mText03.getText().toString())) {
					ToastUtils.showShort(getContext(), "请先选择小区相关信息");
					return;
				} else {
					Intent intent = new Intent(getBaseContext(), TelephoneActivity.class);
					intent.putExtra("villageId", villageId);
					intent.putExtra("building", building);
					intent.putExtra("roomid", roomid);
					startActivity(intent);
				}
			}
		});
		
		ImageButton ibtn = (ImageButton) findViewById(R.id.bar_top_back);
		ibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("ExitApp");
		// Must stay paired with the unregister in onDestroy; the receiver field is set by its
		// initializer before onCreate runs.
		registerReceiver(broadcastReceiver, filter1);

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result codes 1 to 3 are handled; any other code, including cancel (0), changes
		// nothing and also skips the superclass call. The request code alone picks the field:
		// resultCode 2 with requestCode 1 still sets villageId.
		if (resultCode == 1 || resultCode == 2 || resultCode == 3) {
			String name = data.getStringExtra("name");
			switch (requestCode) {
			case 1:
				villageId = data.getStringExtra("villageId");
				mText01.setText(name);
				break;
			case 2:
				building = data.getStringExtra("building");
				mText02.setText(name);
				LogUtils.d("onActivityResult    building:" + building + "villageId:" + villageId);
				break;
			case 3:
				// The room id is read from the "doorplate" extra.
				roomid = data.getStringExtra("doorplate");
				mText03.setText(name);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@OnClick(R.id.house_estate)
	private void house_estate(View v) {
		// Request code 1 routes the estate picker's result to villageId and mText01.
		ActivityJumper.jump("my.HouseEstateActivity", getContext(), getIntent(), true, 1);
	}

	@OnClick(R.id.house_building)
	private void house_building(View v) {
		// Choosing another estate later only replaces villageId; any building and roomid already
		// chosen are kept.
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
		if ("".equals(building) || "".equals(villageId)) {
			ToastUtils.showShort(getContext(), "请选择小区和楼栋号");
			return;
		}

		Intent intent = new Intent();
		LogUtils.d("house_room    building:" + building + "villageId:" + villageId);
		intent.putExtra("villageId", villageId);
		intent.putExtra("building", building);
		// Request code 3 routes the result to roomid, and the picker receives both parent ids.
		ActivityJumper.jump("my.HouseRoomActivity", getContext(), intent, true, 3);
	}

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			HouseDetailsActivity.this.finish();
		}
	};

}
