/*
 * Shows the passed pictures full screen through an anonymous subclass of ImagePagerAdapter. Each
 * page view the base class builds gets a tap listener that closes the screen and a long-press
 * listener that offers to save its bitmap. tv_page keeps the "n/total" counter, set once for the
 * opening page and then on every page change.
 */
package com.velnerix.yishequ.page.common;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrito.multiplechoicealbun.adapter.ImagePagerAdapter;
import com.dravirex.xflibrary.base.ActivityBase;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.DM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片浏览: the pictures of the "selectedDataList" extra, one per page, opened at "position".
 * A tap closes the screen; a long press offers to save the picture (DM.initSavePhone).
 */
@ContentView(R.layout.act_image_show)
public class ImageShowActivity extends ActivityBase {
	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;
	@ViewInject(R.id.tv_page)
	private TextView tv_page;
	private ArrayList<String> selectedDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// viewpager and tv_page are used right after this call, so they must be set by then.
		super.onCreate(savedInstanceState);
		// The extra must hold an ArrayList of path strings.
		selectedDataList = (ArrayList<String>) getIntent().getSerializableExtra("selectedDataList");
		viewpager.setAdapter(new ImagePagerAdapter(getContext(), selectedDataList) {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The base class has already built the ImageView, loaded it and added it to the
				// container, so the cast holds.
				final ImageView iv = (ImageView) super.instantiateItem(container, position);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				iv.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Only a loaded picture can be saved.
						if (iv.getDrawable() instanceof BitmapDrawable) {
							Map<String, Object> data = new HashMap<String, Object>();
							// The "path" entry carries the Bitmap object itself, taken from the
							// view, not a file path.
							data.put("path", ((BitmapDrawable) iv.getDrawable()).getBitmap());
							DM.initSavePhone(getContext(), data).show();
						}
						// Returning true consumes the long press, so the tap listener does not
						// also close the screen.
						return true;
					}
				});
				return iv;
			}
		});
		// Covers later swipes only; the opening page's counter is set below.
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tv_page.setText((position + 1) + "/" + selectedDataList.size());
			}
		});
		int position = getIntent().getIntExtra("position", 0);
		viewpager.setCurrentItem(position);
		// Set directly because onPageSelected may not fire for the opening page; position 2 of
		// five pictures reads "3/5".
		tv_page.setText((position + 1) + "/" + selectedDataList.size());
	}
}
