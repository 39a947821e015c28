/*
 * Lets the user pick one building of a village. onCreate first binds the list to an
 * XfSimpleAdapter showing each row's f_building in R.id.name. It then posts getBuildingByVillage
 * with the villageid taken from the intent. A success fills the adapter from the reply's "data"
 * list. A row tap sends that row's building back and closes the screen. A failure leaves the list
 * empty.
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
 * 选择楼栋: the buildings of the "villageId" extra (getBuildingByVillage); a tap returns result
 * code 2 with "name" and "building".
 */
@ContentView(R.layout.act_house_pick)
public class HouseBuildingActivity extends HttpActivity {
	@ViewInject(R.id.listview)
	private ListView listview;
	private XfSimpleAdapter xsa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back().getTitle().setText("选择楼栋");
		// One column: each row's f_building map value goes into its R.id.name view.
		xsa = new XfSimpleAdapter(getContext(), R.layout.item_house_pick, new String[] { "f_building" }, new Integer[] { R.id.name });
		listview.setAdapter(xsa);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Concatenating with "" turns a missing f_building into the text "null" rather
				// than a null extra.
				String building = "" + xsa.getDatas().get(position).get("f_building");
				Intent data = new Intent();
				// The same building text goes under both keys.
				data.putExtra("name", building);
				data.putExtra("building", building);
				// The result code is 2, not RESULT_OK, so the caller must check for 2.
				setResult(2, data);
				finish();
			}
		});

		// The factory supplies the call's base parameters; villageid is added on top.
		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getBuildingByVillage");
		mapParams.put("villageid", getIntent().getStringExtra("villageId"));
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getBuildingByVillage"), mapParams, new RequestMapCallBack(getContext()) {
			@Override
			public void onHandleSuccess(Map<String, Object> data) {
				// reset replaces every row with the reply's "data" list, read as a list of maps.
				xsa.reset((List<Map<String, Object>>) data.get("data"));
			}

			// Left empty, so a failed call leaves the list with no rows.
			@Override
			public void onHandleFailure(Map<String, Object> data) {
			}
		});
	}
}
