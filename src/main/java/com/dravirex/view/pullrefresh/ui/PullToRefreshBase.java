package com.dravirex.view.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravirex.view.pullrefresh.R;
import com.dravirex.view.pullrefresh.ui.ILoadingLayout.State;

/**
 * 下拉刷新、上拉加载的基类：头部(pull_to_refresh_header) + 内容(mRefreshableView, 空数据View) + 底部。
 * Loading more starts either by the pull-up gesture (setPullLoadEnabled, footer pull_to_refresh_header2)
 * or when the content is scrolled to its end (setScrollLoadEnabled, footer pull_to_load_footer, which
 * also shows "no more data" once setHasMoreData(false)). From code: doPullRefreshing / doPullLoading.
 * The owner ends each with onPullDownRefreshComplete / onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Told when a running refresh/load is given up: the view leaves the window, or a new refresh
	 * replaces it. The owner cancels its request there.
	 */
	public interface OnLoadingStopListener {
		void onLoadingStop();
	}

	protected T mRefreshableView;
	private final LoadingLayout mHeader;
	private final LoadingLayout mPullFooter;
	private final LoadingLayout mScrollFooter;
	private final FrameLayout mContent;
	private View mEmptyView;
	private boolean mPullLoadEnabled;
	private boolean mScrollLoadEnabled;
	private boolean mHasMoreData = true;
	private boolean mShowEmptyView;
	private OnRefreshListener<T> mRefreshListener;
	private OnLoadingStopListener mLoadingStopListener;
	private final int mTouchSlop;
	private float mLastY;
	/** 1 while the header is pulled down, -1 while the footer is pulled up, else 0. */
	private int mPulling;
	/** Scroll load starts when the end comes into view; true at first, so nothing loads before the first refresh ends. */
	private boolean mWasAtEnd = true;
	private final ViewTreeObserver.OnScrollChangedListener mScrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			boolean atEnd = isReadyForPullUp();
			if (atEnd && !mWasAtEnd && mScrollLoadEnabled) {
				startLoading(mScrollFooter);
			}
			mWasAtEnd = atEnd;
		}
	};

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LoadingLayout(context, R.layout.pull_to_refresh_header, true);
		mPullFooter = new LoadingLayout(context, R.layout.pull_to_refresh_header2, false);
		mScrollFooter = new LoadingLayout(context, R.layout.pull_to_load_footer, false);
		mRefreshableView = createRefreshableView(context, attrs);
		mContent = new FrameLayout(context);
		mContent.addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mHeader, LayoutParams.MATCH_PARENT, 0);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mPullFooter, LayoutParams.MATCH_PARENT, 0);
		addView(mScrollFooter, LayoutParams.MATCH_PARENT, 0);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setOnLoadingStopListener(OnLoadingStopListener loadingStopListener) {
		mLoadingStopListener = loadingStopListener;
	}

	/** 上拉手势加载更多 */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/** 滑动到底部自动加载更多 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
		refFooter();
	}

	/** false: no more loading, the footer says "没有更多数据了"; every refresh sets it back to true. */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		if (mScrollFooter.getState() != State.REFRESHING) {
			mScrollFooter.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
		}
		refFooter();
	}

	public boolean hasMoreData() {
		return mHasMoreData;
	}

	public boolean isPullRefreshing() {
		return mHeader.getState() == State.REFRESHING;
	}

	public boolean isPullLoading() {
		return mPullFooter.getState() == State.REFRESHING || mScrollFooter.getState() == State.REFRESHING;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeader.setLastUpdatedLabel(label);
	}

	/**
	 * Starts a pull-down refresh after delayMillis, as if the header had been pulled and released
	 * (the header just appears; smoothScroll is not animated). A refresh or load still running is
	 * stopped first (OnLoadingStopListener).
	 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	/**
	 * Starts loading more after delayMillis, as scrolling to the end (scroll load) or pulling up
	 * would; does nothing while busy, without more data, or with both kinds of loading disabled.
	 */
	public void doPullLoading(boolean smoothScroll, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mScrollLoadEnabled || mPullLoadEnabled) {
					startLoading(mScrollLoadEnabled ? mScrollFooter : mPullFooter);
				}
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		if (isPullRefreshing()) {
			hide(mHeader);
			mWasAtEnd = false;
		}
		refEmptyView();
		refFooter();
	}

	public void onPullUpRefreshComplete() {
		if (mPullFooter.getState() == State.REFRESHING) {
			hide(mPullFooter);
		}
		if (mScrollFooter.getState() == State.REFRESHING) {
			mScrollFooter.setState(mHasMoreData ? State.RESET : State.NO_MORE_DATA);
		}
		refEmptyView();
		refFooter();
	}

	/** The "暂无数据" view, shown instead of the content while isShowEmptyView() (applied when a refresh/load ends). */
	public void setEmptyView(View emptyView) {
		if (mEmptyView != null) {
			mContent.removeView(mEmptyView);
		}
		mEmptyView = emptyView;
		emptyView.setVisibility(GONE);
		mContent.addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public boolean isShowEmptyView() {
		return mShowEmptyView;
	}

	public void setShowEmptyView(boolean isShowEmptyView) {
		mShowEmptyView = isShowEmptyView;
	}

	protected void refEmptyView() {
		setIsEmptyView(isShowEmptyView());
	}

	protected void setIsEmptyView(boolean isEmpty) {
		if (mEmptyView != null) {
			mEmptyView.setVisibility(isEmpty ? VISIBLE : GONE);
			mRefreshableView.setVisibility(isEmpty ? INVISIBLE : VISIBLE);
		}
	}

	private void startRefreshing() {
		stopLoading();
		setHasMoreData(true);
		mHeader.setState(State.REFRESHING);
		setLayoutHeight(mHeader, LayoutParams.WRAP_CONTENT);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/** Gives up a running refresh/load: the owner cancels its request (OnLoadingStopListener). */
	private void stopLoading() {
		if (isPullRefreshing() || isPullLoading()) {
			if (mLoadingStopListener != null) {
				mLoadingStopListener.onLoadingStop();
			}
			onPullDownRefreshComplete();
			onPullUpRefreshComplete();
		}
	}

	private void startLoading(LoadingLayout footer) {
		if (isPullRefreshing() || isPullLoading() || !mHasMoreData) {
			return;
		}
		footer.setState(State.REFRESHING);
		setLayoutHeight(footer, LayoutParams.WRAP_CONTENT);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void hide(LoadingLayout layout) {
		layout.setState(State.RESET);
		setLayoutHeight(layout, 0);
	}

	/** The scroll-load footer shows while loading, and "no more data" under a list that is not empty. */
	private void refFooter() {
		State state = mScrollFooter.getState();
		boolean show = mScrollLoadEnabled && (state == State.REFRESHING || state == State.NO_MORE_DATA && !isShowEmptyView());
		setLayoutHeight(mScrollFooter, show ? LayoutParams.WRAP_CONTENT : 0);
	}

	private static void setLayoutHeight(View view, int height) {
		if (view.getLayoutParams().height != height) {
			view.getLayoutParams().height = height;
			view.requestLayout();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnScrollChangedListener(mScrollWatcher);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnScrollChangedListener(mScrollWatcher);
		stopLoading();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return checkPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!checkPull(ev)) {
			return ev.getAction() == MotionEvent.ACTION_DOWN;
		}
		LoadingLayout layout = mPulling > 0 ? mHeader : mPullFooter;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// 拉动距离为手指移动距离的一半
			int distance = Math.max(0, (int) ((ev.getY() - mLastY) * mPulling / 2));
			setLayoutHeight(layout, distance);
			layout.onPull(distance / (float) layout.getContentSize());
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mPulling = 0;
			if (layout.getState() == State.RELEASE_TO_REFRESH) {
				if (layout == mHeader) {
					startRefreshing();
				} else {
					startLoading(layout);
				}
			}
			if (layout.getState() != State.REFRESHING) {
				hide(layout);
			}
		}
		return true;
	}

	/** Starts a pull once a move beyond the touch slop goes the right way at the content's edge. */
	private boolean checkPull(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getY();
			mPulling = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mPulling == 0 && !isPullRefreshing() && !isPullLoading()) {
			float dy = ev.getY() - mLastY;
			if (dy > mTouchSlop && isReadyForPullDown()) {
				mPulling = 1;
			} else if (dy < -mTouchSlop && mPullLoadEnabled && mHasMoreData && isReadyForPullUp()) {
				mPulling = -1;
			}
			if (mPulling != 0) {
				mLastY = ev.getY();
			}
		}
		return mPulling != 0;
	}

	/** For AbsListView contents: the list is empty or its first row shows in full. */
	protected static boolean isFirstItemVisible(AbsListView list) {
		View first = list.getChildAt(0);
		return list.getCount() == 0 || (list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop()));
	}

	/** For AbsListView contents: the last row shows in full (false for an empty list). */
	protected static boolean isLastItemVisible(AbsListView list) {
		View last = list.getChildAt(list.getChildCount() - 1);
		return last != null && list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	/**
	 * Header or footer: the inflated layout, revealed from its bottom (header) or top (footer) as
	 * this view's height grows; WRAP_CONTENT shows it whole.
	 */
	private static class LoadingLayout extends ViewGroup implements ILoadingLayout {
		private final boolean mIsHeader;
		private final View mContent;
		private final View mArrow;
		private final View mProgress;
		private final TextView mHint;
		private final TextView mTime;
		private State mState = State.NONE;

		LoadingLayout(Context context, int layoutId, boolean isHeader) {
			super(context);
			mIsHeader = isHeader;
			mContent = LayoutInflater.from(context).inflate(layoutId, this, false);
			addView(mContent);
			mArrow = findViewById(R.id.pull_to_refresh_header_arrow);
			mTime = (TextView) findViewById(R.id.pull_to_refresh_header_time);
			View progress = findViewById(R.id.pull_to_refresh_header_progressbar);
			mProgress = progress != null ? progress : findViewById(R.id.pull_to_load_footer_progressbar);
			View hint = findViewById(R.id.pull_to_refresh_header_hint_textview);
			mHint = (TextView) (hint != null ? hint : findViewById(R.id.pull_to_load_footer_hint_textview));
			setState(State.RESET);
		}

		@Override
		public State getState() {
			return mState;
		}

		@Override
		public void setState(State state) {
			if (state == mState) {
				return;
			}
			if (mArrow != null) {
				mArrow.clearAnimation();
				if (state == State.RELEASE_TO_REFRESH) {
					mArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pull_arrow_up));
				} else if (state == State.PULL_TO_REFRESH && mState == State.RELEASE_TO_REFRESH) {
					mArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pull_arrow_down));
				}
				mArrow.setVisibility(state == State.REFRESHING || state == State.NO_MORE_DATA ? GONE : VISIBLE);
			}
			mProgress.setVisibility(state == State.REFRESHING ? VISIBLE : GONE);
			int text;
			if (state == State.RELEASE_TO_REFRESH) {
				text = mIsHeader ? R.string.pull_to_refresh_header_hint_ready : R.string.pull_to_refresh_footer_hint_ready;
			} else if (state == State.REFRESHING) {
				text = mIsHeader ? R.string.pull_to_refresh_header_hint_loading : R.string.pull_to_refresh_refreshing_label;
			} else if (state == State.NO_MORE_DATA) {
				text = R.string.pull_to_refresh_no_more_data;
			} else {
				text = mIsHeader ? R.string.pull_to_refresh_header_hint_normal : R.string.pull_to_refresh_header_hint_normal2;
			}
			mHint.setText(text);
			mState = state;
		}

		@Override
		public void onPull(float scaleOfLayout) {
			setState(scaleOfLayout >= 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		}

		@Override
		public int getContentSize() {
			return Math.max(1, mContent.getMeasuredHeight());
		}

		void setLastUpdatedLabel(CharSequence label) {
			if (mTime != null) {
				mTime.setText(label);
				((View) mTime.getParent()).setVisibility(VISIBLE);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			mContent.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(mContent.getMeasuredHeight(), heightMeasureSpec));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int top = mIsHeader ? b - t - mContent.getMeasuredHeight() : 0;
			mContent.layout(0, top, r - l, top + mContent.getMeasuredHeight());
		}
	}
}
