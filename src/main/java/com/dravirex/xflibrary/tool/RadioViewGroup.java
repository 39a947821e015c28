package com.dravirex.xflibrary.tool;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选按钮组: of the registered views exactly one is selected (View.setSelected). With clickable,
 * a click on a view of putByViewGroup selects it; with a ViewPager, selection and page follow
 * each other. A view passed to selected(View) that is not yet registered is registered then.
 */
public class RadioViewGroup {
	private final List<View> views = new ArrayList<>();
	private final boolean clickable;
	private ViewPager viewPager;

	public RadioViewGroup(Context context, boolean clickable) {
		this.clickable = clickable;
	}

	/**
	 * Registers the children of group in order (index 0 = first child).
	 */
	public void putByViewGroup(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			views.add(child);
			if (clickable) child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected(v);
				}
			});
		}
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position < views.size()) selected(views.get(position));
			}
		});
	}

	public void selected(int index) {
		selected(views.get(index));
	}

	public void selected(View view) {
		if (!views.contains(view)) views.add(view);
		for (View v : views) v.setSelected(v == view);
		if (viewPager != null && viewPager.getCurrentItem() != views.indexOf(view)) viewPager.setCurrentItem(views.indexOf(view));
	}
}
