/*
 * Fetches the rooms of one building with getRoomByBuilding and lets the user tap one to send back.
 * The list stays empty until the response arrives. The tap handler reads the same data list the
 * adapter holds, so only loaded rows can be tapped. Result code 3 matches the request code
 * HouseInfoMifActivity uses for rooms.
 */
package com.velnerix.yishequ.page.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;

import java.util.List;
import java.util.Map;

/**
 * 选择房号: the rooms of the "villageId"/"building" extras (getRoomByBuilding); a tap returns
 * result code 3 with the doorplate as "name" and the room id as "doorplate".
 */
@ContentView(R.layout.act_house_pick)
public class HouseRoomActivity extends HttpActivity {
	@ViewInject(R.id.listview)
	private ListView listview;
	private XfSimpleAdapter xsa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back().getTitle().setText("选择房号");
		// Each row shows only f_doorplate, in R.id.name.
		xsa = new XfSimpleAdapter(getContext(), R.layout.item_house_pick, new String[] { "f_doorplate" }, new Integer[] { R.id.name });
		listview.setAdapter(xsa);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> room = xsa.getDatas().get(position);
				Intent data = new Intent();
				data.putExtra("name", "" + room.get("f_doorplate"));
				// The key "doorplate" carries the room id f_roomid, while "name" carries the
				// visible door number; HouseInfoMifActivity reads the two that way.
				data.putExtra("doorplate", "" + room.get("f_roomid"));
				setResult(3, data);
				finish();
			}
		});

		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getRoomByBuilding");
		// The request key is "villageid" in lower case, while the incoming extra is "villageId".
		mapParams.put("villageid", getIntent().getStringExtra("villageId"));
		mapParams.put("building", getIntent().getStringExtra("building"));
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getRoomByBuilding"), mapParams, new RequestMapCallBack(getContext()) {
			@Override
			public void onHandleSuccess(Map<String, Object> data) {
				xsa.reset((List<Map<String, Object>>) data.get("data"));
			}

			// A failed request changes nothing, so the list stays empty.
			@Override
			public void onHandleFailure(Map<String, Object> data) {
			}
		});
	}
}
