/*
 * Hook object with no-op defaults; a subclass overrides before and later around an adapter's
 * item-view creation, and later returns false unless overridden.
 */
package com.dravirex.xflibrary.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GetViewListener<T>{
	
	public void before(int position, View convertView, T data, ViewGroup parent, List<T> mDatas){
	}
	public boolean later(int position, View convertView, T data, ViewGroup parent, List<T> mDatas){
		return false;
	}
}
