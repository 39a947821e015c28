/*
 * Lays out a post's pictures from one '|'-separated value. Two or more paths fill a grid whose
 * height steps with the count, while a single path shows in one image view whose width is scaled
 * to the bitmap's aspect ratio. Both views are looked up in the row's root view by the ids given
 * to the constructor, and exactly one of them is made visible per call. Every bare path is also
 * kept in a list that is passed, with the tapped position, to the common.ImageShowActivity screen
 * opened through ActivityJumper.
 */
package com.velnerix.yishequ.valfilter.bbs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.filter.IViewValFilter;
import com.dravirex.xflibrary.manage.AppManage;
import com.dravirex.xflibrary.tool.AppAdaTool;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.helper.BitmapHelper;
import com.velnerix.yishequ.manage.ActivityJumper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BBSImageVF implements IViewValFilter<View, Map<String, Object>> {

	/**
	 * View ids looked up inside rootsView on every setVal call; note that the constructor takes
	 * the grid id first and the image id second.
	 */
	private int mimageid;
	private int mlistid;

	public BBSImageVF(int listid, int imageid) {
		mimageid = imageid;
		mlistid = listid;
	}

	@Override
	public void setVal(View v, Object val, View rootsView, Map<String, Object> data) {
		GridView list = (GridView) rootsView.findViewById(mlistid);
		ImageView image = (ImageView) rootsView.findViewById(mimageid);

		// split takes a regex, so the pipe sits in a character class; "a|b|c" gives three paths,
		// while an empty value still gives one empty element and so takes the single-image branch.
		String[] pics = ("" + val).split("[|]");
		
		final ArrayList<String> selectedDataList = new ArrayList<String>();
		selectedDataList.clear();
		
		// Grid height steps with the picture count: 2 or 3 paths get 81dp, 4 to 6 get 167dp, and 7
		// or more get 253dp, so for example 5 paths fall in the middle case.
		if (pics.length > 1) {
			switch (pics.length) {
			case 2:
			case 3:
				list.getLayoutParams().height = AppAdaTool.dip2px(
						AppManage.getApplicationContext(), 81);
				break;
			case 4:
			case 5:
			case 6:
				list.getLayoutParams().height = AppAdaTool.dip2px(
						AppManage.getApplicationContext(), 167);
				break;
			default:
				list.getLayoutParams().height = AppAdaTool.dip2px(
						AppManage.getApplicationContext(), 253);
				break;
			}

			list.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);

			List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < pics.length; i++) {
				Map<String, Object> m = new HashMap<String, Object>();
				// Grid cells load each path with the "!minsmall" suffix appended, while
				// selectedDataList keeps the bare path for the image viewer.
				m.put("img", pics[i] + "!minsmall");
				listData.add(m);
				selectedDataList.add(pics[i]);
			}

			XfSimpleAdapter xsa = new XfSimpleAdapter(v.getContext(), listData,
					R.layout.item_bbs_image);

			// Binds the "img" key to R.id.image with a filter that loads the cell's URL through
			// BitmapHelper's shared loader.
			xsa.put("img", R.id.image, new IViewValFilter<ImageView, Map<String, Object>>() {

				@Override
				public void setVal(ImageView v, Object val, View rootsView,
						Map<String, Object> data) {
					BitmapHelper.getBitmapUtils().display(v, "" + val);
				}
			});

			xsa.put("img", R.id.image);

			list.setAdapter(xsa);

			// The anonymous listener receives the list through its own set method, so each click
			// handler reads the list built for this row.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				private ArrayList<String> selectedDataList;

				public AdapterView.OnItemClickListener set(
						ArrayList<String> selectedDataList) {
					this.selectedDataList = selectedDataList;
					return this;
				}

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 打开图片浏览页
					Intent intent = new Intent();

					intent.putExtra("position", position); // 当前的位置
					intent.putExtra("selectedDataList", selectedDataList);
					ActivityJumper.jump("common.ImageShowActivity", view.getContext(), intent);
				}
			}.set(selectedDataList));
		} else {
			// pics[0] always exists here because split returns at least one element.
			selectedDataList.add(pics[0]);

			list.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);

			BitmapHelper.getBitmapUtils().display(image, pics[0] + "!midsmall",
					new BitmapLoadCallBack<ImageView>() {

						// Target height of 150dp; the width is scaled to keep the aspect ratio,
						// e.g. a 300x200 bitmap with a 450px target gives 450 / 200 * 300 = 675px.
						int ivHeight = AppAdaTool.dip2px(
								AppManage.getApplicationContext(), 150);

						@Override
						public void onLoadCompleted(ImageView v, String arg1,
								Bitmap bitmap, BitmapDisplayConfig arg3,
								BitmapLoadFrom arg4) {
							int width = bitmap.getWidth(); // 实际图片宽度
							int height = bitmap.getHeight(); // 实际图片高度

							v.getLayoutParams().width = (int) ((double) ivHeight
									/ (double) height * (double) width);

							v.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadFailed(ImageView arg0, String arg1,
								Drawable arg2) {
						}
					});

			image.setOnClickListener(new View.OnClickListener() {

				private ArrayList<String> selectedDataList;

				public View.OnClickListener set(ArrayList<String> selectedDataList) {
					this.selectedDataList = selectedDataList;
					return this;
				}

				@Override
				public void onClick(View v) {
					// 打开图片浏览页
					Intent intent = new Intent();

					// Only one picture is in the list, so the viewer always opens at index 0.
					intent.putExtra("position", 0); // 当前的位置
					intent.putExtra("selectedDataList", selectedDataList);

					ActivityJumper.jump("common.ImageShowActivity", v.getContext(), intent);
				}
			}.set(selectedDataList));
		}

	}

}
