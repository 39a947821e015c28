/*
 * Extends XfSimpleAdapter with single-choice selection. selected(index) records the chosen row and
 * redraws the list. getView then marks the views listed in selectedViewIds as selected in that row
 * and unselected in every other row. The selection starts at row 0 and can be frozen with
 * setSelected(false).
 */
package com.dravirex.xflibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * 单选适配器。
 * 
 *
 */
public class XfSingleAdapter extends XfSimpleAdapter {
	private int oldSelected = 0;// 前一个选中的选项
	private int selected = 0;// 当前选中的选项
	private int[] selectedViewIds;
	/**
	 * While false, selected(index) leaves the current choice unchanged and triggers no redraw.
	 */
	private boolean isSelected = true;// 是否可以选中

	public XfSingleAdapter(Context context, int resource) {
		super(context, resource);
	}

	public XfSingleAdapter(Context context, int resource, String[] from, Integer[] to) {
		super(context, resource, from, to);
	}

	public XfSingleAdapter(Context context, List<Map<String, Object>> data, int resource) {
		super(context, data, resource);
	}

	public XfSingleAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, Integer[] to) {
		super(context, data, resource, from, to);
	}

	public int[] getSelectedViewIds() {
		return selectedViewIds;
	}

	/**
	 * 用于记录"条目中"需要改变状态的布局id
	 */
	public void setSelectedViewIds(int[] selectedViewId) {
		this.selectedViewIds = selectedViewId;
	}

	public synchronized void selected(int index) {
		if (isSelected) {
			oldSelected = selected;
			selected = index;
			notifyDataSetChanged();
		}
	}

	/**
	 * 获取选中项
	 */
	public <T> T getSelected(String key) {
		// The selected index is not range-checked here, so it must lie within getDatas(). The
		// value is cast unchecked to the caller's T, so a wrong type fails at the caller's
		// assignment.
		return (T) getDatas().get(selected).get(key);
	}

	/**
	 * 选中的条目中，selectedViewIds 对应的布局设为选中状态，其他条目取消选中
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		if (selected == position) {
			// selectedViewIds must be set before the first getView, and each id must exist in the
			// item layout, or this throws NullPointerException.
			for (int id : selectedViewIds) {
				convertView.findViewById(id).setSelected(true);
			}
		} else {
			for (int id : selectedViewIds) {
				convertView.findViewById(id).setSelected(false);
			}
		}
		return convertView;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public synchronized void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
