package com.dravirex.xflibrary.tool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dravirex.xflibrary.view.HorizontalListView;

/**
 * 屏幕适配工具
 */
public class AppAdaTool {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 屏幕宽度 px
	 */
	public static int getScreenW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Scales the view's fixed width/height (not match/wrap) with the screen width, for a design
	 * 720 px wide.
	 */
	public static void adaView(Context context, View view) {
		adaView(context, view, 720.0);
	}

	/**
	 * 按屏幕宽度等比缩放: the layout sizes were made for a design designWidth px wide at xhdpi
	 * (720 px = 360 dp); on a wider or narrower screen the fixed width/height grow or shrink alike.
	 */
	public static void adaView(Context context, View view, double designWidth) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) return;
		double scale = getScreenW(context) / (dip2px(context, (float) (designWidth / 2)) * 1.0);
		if (lp.width > 0) lp.width = (int) (lp.width * scale);
		if (lp.height > 0) lp.height = (int) (lp.height * scale);
		view.setLayoutParams(lp);
	}

	/**
	 * The list is as high as all its rows.
	 */
	public static void listViewMaxHeight(ListView listView) {
		listViewMaxHeight(listView, Integer.MAX_VALUE);
	}

	/**
	 * The list is as high as its first maxItems rows (fewer rows: all of them); more rows scroll.
	 * Does nothing while the list has no rows.
	 */
	public static void listViewMaxHeight(ListView listView, int maxItems) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.getCount() == 0) return;
		int n = Math.min(maxItems, adapter.getCount());
		int height = listView.getDividerHeight() * (n - 1);
		for (int i = 0; i < n; i++) height += measure(adapter, i, listView).getMeasuredHeight();
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		lp.height = height;
		listView.setLayoutParams(lp);
	}

	/**
	 * The horizontal list is as high as its highest item.
	 */
	public static void horizontalListView(HorizontalListView listView) {
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.getCount() == 0) return;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++)
			height = Math.max(height, measure(adapter, i, listView).getMeasuredHeight());
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		lp.height = height;
		listView.setLayoutParams(lp);
	}

	private static View measure(Adapter adapter, int position, ViewGroup parent) {
		View item = adapter.getView(position, null, parent);
		item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return item;
	}
}
