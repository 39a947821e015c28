/*
 * Adapts a StickyScrollView from the StickyScrollViewItems library as the refreshable content of
 * PullToRefreshBase. It is created with the default sticky shadow drawable and with both
 * scrollbars hidden. The base class calls the readiness checks: pull-down only at scroll offset
 * zero, pull-up once the scroll reaches the bottom of the first child. It also keeps an empty-view
 * flag, default true, which refEmptyView passes on to setIsEmptyView.
 */
package com.dravirex.view.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.dravirex.view.pullrefresh.R;

public class PullToRefreshStickyScrollView extends PullToRefreshBase<StickyScrollView> {
	private boolean isShowEmptyView = true;

	public PullToRefreshStickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshStickyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PullToRefreshStickyScrollView(Context context) {
		this(context, null);
	}

	@Override
	protected StickyScrollView createRefreshableView(Context context, AttributeSet attrs) {
		StickyScrollView scrollView = new StickyScrollView(context);
		scrollView.setShadowDrawable(context.getResources().getDrawable(R.drawable.sticky_shadow_default));
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setVerticalScrollBarEnabled(false);
		return scrollView;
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
			// For example, a 2000 px child in a 900 px view is ready at scrollY 1100 or more.
			return mRefreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
		}
		return false;
	}

	@Override
	public boolean isShowEmptyView() {
		return isShowEmptyView;
	}

	@Override
	public void setShowEmptyView(boolean isShowEmptyView) {
		// Changing the flag does not update the view here; it takes effect only on the next
		// refEmptyView call.
		this.isShowEmptyView = isShowEmptyView;
	}

	@Override
	protected void refEmptyView() {
		setIsEmptyView(isShowEmptyView);
	}

}
