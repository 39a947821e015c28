package com.dravirex.xflibrary.adapter;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 值与控件的对应: each put binds a data key (dotted paths like "dto.f_name" or "list[0].x" are
 * allowed) to a view id, optionally through a filter. Applied by ViewValFactory.sets.
 */
public class ViewValAdapter {
	final List<String> keys = new ArrayList<>();
	final List<Integer> viewIds = new ArrayList<>();
	@SuppressWarnings("rawtypes")
	final List<IViewValFilter> filters = new ArrayList<>();

	/**
	 * The value is shown as text (the view must be a TextView); null shows "".
	 */
	public void put(String key, int viewId) {
		put(key, viewId, null);
	}

	/**
	 * The raw value goes to filter.setVal(view, value, rootView, data).
	 */
	@SuppressWarnings("rawtypes")
	public void put(String key, int viewId, IViewValFilter filter) {
		keys.add(key);
		viewIds.add(viewId);
		filters.add(filter);
	}
}
