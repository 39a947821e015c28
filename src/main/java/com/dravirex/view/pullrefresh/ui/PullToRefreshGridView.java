/*
 * Puts a GridView inside the pull-to-refresh frame and answers the base class's edge checks with
 * the shared first-row and last-row tests. Pulling down therefore starts at the top, and scroll
 * loading starts at the end. The empty view follows the adapter's row count.
 */
package com.dravirex.view.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可下拉刷新、滑到底部加载更多的GridView。The GridView takes the XML attributes (numColumns, spacing, ...), not the id.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		this(context, null);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		// The GridView is built from the wrapper's attributes, including android:id. Clearing it
		// keeps that id on the outer view alone.
		gridView.setId(View.NO_ID);
		return gridView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible(mRefreshableView);
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible(mRefreshableView);
	}

	/** The empty view shows while the adapter has no rows. */
	@Override
	public boolean isShowEmptyView() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		// With no adapter set, the grid counts as empty.
		return adapter == null || adapter.isEmpty();
	}
}
