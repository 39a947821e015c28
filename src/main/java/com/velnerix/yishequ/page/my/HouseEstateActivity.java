/*
 * Shows every village held in the LoadData cache under VILLAGE_ALL in a one-column list and hands
 * the tapped one back to the caller. The list is filled once in onCreate and nothing is requested
 * here, so an empty cache leaves it empty. The result code 1 equals the request code
 * HouseInfoMifActivity uses for this picker, and that screen accepts only a matching code.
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
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.service.LoadData;

import java.util.List;
import java.util.Map;

/**
 * 选择小区: lists the villages loaded and cached at start (LoadData); a tap returns result code 1
 * with "name" and "villageId".
 */
@ContentView(R.layout.act_house_pick)
public class HouseEstateActivity extends HttpActivity {
	@ViewInject(R.id.listview)
	private ListView listview;
	private XfSimpleAdapter xsa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back().getTitle().setText("选择小区");
		xsa = new XfSimpleAdapter(getContext(), R.layout.item_house_pick, new String[] { "f_villagename" }, new Integer[] { R.id.name });
		listview.setAdapter(xsa);
		// A null map leaves the adapter empty, so there is nothing to tap.
		Map<String, Object> villages = LoadData.get(LoadData.VILLAGE_ALL);
		if (villages != null) {
			xsa.reset((List<Map<String, Object>>) villages.get("data"));
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the adapter's own data list, which holds the same rows that are
				// drawn. "" + turns a missing value into the text "null".
				Map<String, Object> village = xsa.getDatas().get(position);
				Intent data = new Intent();
				data.putExtra("name", "" + village.get("f_villagename"));
				data.putExtra("villageId", "" + village.get("id"));
				setResult(1, data);
				finish();
			}
		});
	}
}
