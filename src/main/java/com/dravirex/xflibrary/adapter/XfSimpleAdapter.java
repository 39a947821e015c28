package com.dravirex.xflibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通用列表适配器: every row is inflated from resource and bound by the put bindings (and by
 * from/to, as text). addSeparatorItem gives rows whose key holds a given value their own layout
 * and bindings.
 */
public class XfSimpleAdapter extends XfBaseAdapter {
	private final int mResource;
	private final ViewValAdapter mVva = new ViewValAdapter();
	private final List<Separator> mSeparators = new ArrayList<>();

	private static class Separator {
		String key;
		String value;
		int layout;
		ViewValAdapter vva;
	}

	public XfSimpleAdapter(Context context, int resource) {
		this(context, null, resource, null, null);
	}

	public XfSimpleAdapter(Context context, int resource, String[] from, Integer[] to) {
		this(context, null, resource, from, to);
	}

	public XfSimpleAdapter(Context context, List<Map<String, Object>> data, int resource) {
		this(context, data, resource, null, null);
	}

	public XfSimpleAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, Integer[] to) {
		super(context, data);
		mResource = resource;
		for (int i = 0; from != null && i < from.length; i++) mVva.put(from[i], to[i]);
	}

	public void put(String key, int viewId) {
		mVva.put(key, viewId);
	}

	@SuppressWarnings("rawtypes")
	public void put(String key, int viewId, IViewValFilter filter) {
		mVva.put(key, viewId, filter);
	}

	/**
	 * Rows whose key holds value (compared as text, so 1 matches "1") use layout and vva. Call it
	 * before the adapter is given to a list.
	 */
	public void addSeparatorItem(String key, int value, int layout, ViewValAdapter vva) {
		Separator s = new Separator();
		s.key = key;
		s.value = "" + value;
		s.layout = layout;
		s.vva = vva;
		mSeparators.add(s);
	}

	@Override
	public int getViewTypeCount() {
		return mSeparators.size() + 1;
	}

	/**
	 * 0 for the plain layout, i + 1 for the i-th separator.
	 */
	@Override
	public int getItemViewType(int position) {
		for (int i = 0; i < mSeparators.size(); i++) {
			Separator s = mSeparators.get(i);
			if (s.value.equals(mDatas.get(position).get(s.key) + "")) return i + 1;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		int layout = type == 0 ? mResource : mSeparators.get(type - 1).layout;
		if (convertView == null) {
			convertView = layout == 0 ? new View(mContext)
					: LayoutInflater.from(mContext).inflate(layout, parent, false);
		}
		ViewValFactory.sets(convertView, mDatas.get(position), type == 0 ? mVva : mSeparators.get(type - 1).vva);
		return convertView;
	}
}
