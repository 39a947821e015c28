/*
 * Shows an activity's pictures in a horizontal list and opens a full-screen viewer on tap. The
 * value is a "|"-separated list of picture URLs. Each URL becomes a one-entry map under "image",
 * which XfSimpleAdapter binds to R.id.image through ShopImage2VF. A click passes the tapped
 * position and the full URL list to common.ImageShowActivity through ActivityJumper.
 */
package com.velnerix.yishequ.valfilter.huodong;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.filter.IViewValFilter;
import com.dravirex.xflibrary.tool.AppAdaTool;
import com.dravirex.xflibrary.view.HorizontalListView;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.valfilter.shop.ShopImage2VF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动图片看图过滤器
 */
public class HuoDongHlvVF implements IViewValFilter<HorizontalListView, Map<String, Object>> {

	@Override
	public void setVal(HorizontalListView v, Object val, View rootView, Map<String, Object> data) {
		// Gaps of 10 dp between pictures, converted to pixels for the current screen.
		v.setDividerWidth(AppAdaTool.dip2px(v.getContext(), 10));
		// The bar is put in a character class because split takes a regex where a bare | means
		// alternation. The value must be a String. An empty string gives one empty entry, and
		// trailing empty parts are dropped.
		String[] pics = ((String) val).split("[|]");

		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < pics.length; i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("image", pics[i]);
			datas.add(m);
		}

		XfSimpleAdapter adapter = new XfSimpleAdapter(v.getContext(), datas, R.layout.item_huodong_image_hlv);
		adapter.put("image", R.id.image, new ShopImage2VF());
		v.setAdapter(adapter);

		// Built in the same order as the adapter data, so the clicked position indexes the same
		// URL here. An ArrayList is used because it is Serializable and can go into an Intent
		// extra.
		final ArrayList<String> selectedDataList = new ArrayList<String>();
		for (int i = 0; i < pics.length; i++) {
			selectedDataList.add(pics[i]);
		}

		// set() hands the list to the listener and returns it, so each binding keeps its own list.
		v.setOnItemClickListener(new OnItemClickListener() {
			private ArrayList<String> selectedDataList;

			public OnItemClickListener set(ArrayList<String> selectedDataList) {
				this.selectedDataList = selectedDataList;
				return this;
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The viewer gets the start index and every URL, so it can page through all the
				// pictures.
				intent.putExtra("position", position);
				intent.putExtra("selectedDataList", selectedDataList);
				ActivityJumper.jump("common.ImageShowActivity", view.getContext(), intent);
			}
		}.set(selectedDataList));
	}
}
