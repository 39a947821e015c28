package com.dravirex.xflibrary.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dravirex.xflibrary.tool.MapTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 列表适配器基类: rows are maps; every change of the rows refreshes the list.
 */
public abstract class XfBaseAdapter extends BaseAdapter {
	protected Context mContext;
	protected List<Map<String, Object>> mDatas;

	/**
	 * The given list is used as is (not copied); null starts empty.
	 */
	public XfBaseAdapter(Context context, List<Map<String, Object>> datas) {
		mContext = context;
		mDatas = datas == null ? new ArrayList<Map<String, Object>>() : datas;
	}

	public List<Map<String, Object>> getDatas() {
		return mDatas;
	}

	/**
	 * 重置: the rows become a copy of datas (null: no rows).
	 */
	public void reset(List<Map<String, Object>> datas) {
		mDatas = datas == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(datas);
		notifyDataSetChanged();
	}

	/**
	 * 追加 at the end; null adds nothing.
	 */
	public void append(List<Map<String, Object>> datas) {
		if (datas != null) mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	public void append(Map<String, Object> data) {
		mDatas.add(data);
		notifyDataSetChanged();
	}

	/**
	 * 插入 at position, e.g. 0 puts older messages in front.
	 */
	public void appedAll(int position, List<Map<String, Object>> datas) {
		if (datas != null) mDatas.addAll(position, datas);
		notifyDataSetChanged();
	}

	/**
	 * 修改: the first row whose key holds value (compared as text) takes all entries of data.
	 */
	public void change(String key, String value, Map<String, Object> data) {
		Map<String, Object> row = MapTool.findByKey(mDatas, key, value);
		if (row != null && data != null) {
			row.putAll(data);
			notifyDataSetChanged();
		}
	}

	/**
	 * 删除 every row whose key holds value (compared as text); only locally.
	 */
	public void del(String key, String value) {
		for (Iterator<Map<String, Object>> it = mDatas.iterator(); it.hasNext(); ) {
			if (("" + value).equals(it.next().get(key) + "")) it.remove();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
