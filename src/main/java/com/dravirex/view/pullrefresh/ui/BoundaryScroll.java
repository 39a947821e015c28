/*
 * Stores a scroll position category (TOP, MIDDLE or BOTTOM as ints 0 to 2) and a listener with one
 * callback per category. It computes nothing itself: callers set the status and invoke the
 * matching listener method. The status starts at TOP.
 */
package com.dravirex.view.pullrefresh.ui;

/**
 * 判断一个控件滑动到底部，中间，上部
 * 
 *
 */
public class BoundaryScroll {
	public static final int TOP = 0;
	public static final int MIDDLE = 1;
	public static final int BOTTOM = 2;

	public interface BoundaryListener {
		public void onTop(int l, int t, int oldl, int oldt);

		public void onMiddle(int l, int t, int oldl, int oldt);

		public void onBottom(int l, int t, int oldl, int oldt);
	}

	private int scrollStatus = TOP;// 控件处于的状态
	private BoundaryListener onBoundaryListener;


	public int getScrollStatus() {
		return this.scrollStatus;
	}

	public void setOnBoundaryListener(BoundaryListener onBoundaryListener) {
		this.onBoundaryListener = onBoundaryListener;
	}

	public void setScrollStatus(int scrollStatus) {
		this.scrollStatus = scrollStatus;
	}

	public BoundaryListener getOnBoundaryListener() {
		return this.onBoundaryListener;
	}
}
