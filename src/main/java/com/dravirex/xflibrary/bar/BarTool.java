/*
 * Sets up a top navigation bar. A factory binds the tool to a context, and chained calls attach a
 * back button that finishes the activity and bold the title view, which is found by its fixed
 * resource id in the activity or in a given view.
 */
package com.dravirex.xflibrary.bar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.R;
import com.dravirex.xflibrary.tool.FontTool;

/**
 * 导航栏工具
 * 
 * 
 */
public class BarTool {
	private Context mContext;

	private BarTool() {
	}

	private BarTool(Context context) {
		mContext = context;
	}

	public static BarTool create(Context context) {
		return new BarTool(context);
	}

	/**
	 * 返回按钮事件加载
	 * 
	 * @return
	 */
	public BarTool back() {
		// Without an Activity context there is no window to search, so the call does nothing and
		// still returns this for chaining.
		if (mContext instanceof Activity) {
			((Activity) mContext).findViewById(R.id.bar_top_back)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Activity) mContext).finish();
						}
					});
		}
		return this;
	}

	/**
	 * 标题加粗
	 * 
	 * @return
	 */
	public BarTool titleBold() {
		FontTool.bold(getTitle());
		return this;
	}

	/**
	 * 标题加粗
	 * 
	 * @param v
	 * @return
	 */
	public BarTool titleBold(View v) {
		FontTool.bold(getTitle(v));
		return this;
	}

	public TextView getTitle(View v) {
		return (TextView) v.findViewById(R.id.bar_top_title);
	}

	public TextView getTitle() {
		// The stored context is cast without a check, so a non-Activity context throws
		// ClassCastException here, whereas back() would skip it.
		return (TextView) ((Activity) mContext)
				.findViewById(R.id.bar_top_title);
	}
}
