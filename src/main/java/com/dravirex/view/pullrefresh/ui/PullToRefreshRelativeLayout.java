/*
 * Wraps a plain RelativeLayout as the refreshable view of PullToRefreshBase. It supplies the view
 * factory and the two edge tests the base consults before a pull may start. Pull-down is allowed
 * only while the layout is not scrolled, and pull-up compares the scroll offset with the first
 * child's height.
 */
package com.dravirex.view.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 可拉动RelativeLayout，添加RelativeLayout中的控件后使用
 */
public class PullToRefreshRelativeLayout extends PullToRefreshBase<RelativeLayout> {

	public PullToRefreshRelativeLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	protected RelativeLayout createRefreshableView(Context context, AttributeSet attrs) {
		return new RelativeLayout(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected boolean isReadyForPullDown() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		View scrollViewChild = mRefreshableView.getChildAt(0);
		if (null != scrollViewChild) {
			// With a child 1200 px tall in an 800 px view, pull-up is ready once scrollY reaches
			// 400. A child shorter than the view makes the bound negative, so any offset
			// qualifies.
			return mRefreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
		}
		// With no child at all, pull-up is never ready.
		return false;
	}

}
