package com.dravirex.xflibrary.adapter;

import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.dravirex.xflibrary.tool.MapTool;

import java.util.Map;

/**
 * 给控件定值: applies a ViewValAdapter to one record.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ViewValFactory {

	/**
	 * For each binding: the view root.findViewById(id) (skipped when the root lacks it), the value
	 * MapTool.getVal(data, key) (null when the path does not exist), then the filter or, on a TextView, setText.
	 * A null data map binds nothing.
	 */
	public static void sets(View root, Map<String, Object> data, ViewValAdapter vva) {
		if (root == null || data == null) return;
		for (int i = 0; i < vva.keys.size(); i++) {
			View view = root.findViewById(vva.viewIds.get(i));
			if (view == null) continue;
			Object val = getVal(data, vva.keys.get(i));
			IViewValFilter filter = vva.filters.get(i);
			if (filter != null) filter.setVal(view, val, root, data);
			else if (view instanceof TextView) ((TextView) view).setText(val == null ? "" : val + "");
		}
	}

	/**
	 * One filter on one view; the filter gets the whole record as value and as totalData.
	 */
	public static void set(View view, Map<String, Object> data, IViewValFilter filter) {
		filter.setVal(view, data, view, data);
	}

	static Object getVal(Map<String, Object> data, String key) {
		try {
			return MapTool.getVal(data, key);
		} catch (RuntimeException e) {
			// a missing step of a path ("a.b", "list[3]") means no value
			return null;
		}
	}
}
