/*
 * Supplies a ListView as the refreshable content, built from the same XML attributes as the frame
 * around it. The base class asks it whether the first or last row shows in full before allowing a
 * pull or a scroll load. Emptiness is judged by the adapter.
 */
package com.dravirex.view.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、滑到底部加载更多的ListView。The ListView takes the XML attributes (divider, ...), not the id.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// Without this, the inner list would carry the same id as the wrapper taken from the
		// shared attributes.
		listView.setId(View.NO_ID);
		return listView;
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
		// A missing adapter shows the empty view too.
		return adapter == null || adapter.isEmpty();
	}
}
