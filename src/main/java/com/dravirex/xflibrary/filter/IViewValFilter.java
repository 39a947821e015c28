package com.dravirex.xflibrary.filter;

import android.view.View;

/**
 * 通过给view定制过滤策略，选择性的给控件定值
 * 
 * 
 */
public interface IViewValFilter<V extends View, D> {
	/**
	 * view选择性的对值的分发
	 * 
	 * @param view
	 * @param value
	 * @param totalView
	 * @param totalData
	 */
	public void setVal(V view, Object value, View totalView, D totalData);
}
