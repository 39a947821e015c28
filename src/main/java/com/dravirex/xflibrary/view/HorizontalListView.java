package com.dravirex.xflibrary.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：one child per adapter item side by side, setDividerWidth px apart, dragged sideways.
 * The strips here are short, so every item's view is made (no recycling). A tap on an item that does
 * not take clicks itself goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private int mDividerWidth;
	private int mMaxScrollX;
	private float mLastX;
	private boolean mDragging;
	private final int mTouchSlop;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refViews();
		}

		@Override
		public void onInvalidated() {
			refViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDividerWidth(int width) {
		mDividerWidth = width;
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		scrollTo(0, 0);
		refViews();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the item at position starts at the left edge (as far as the strip allows). */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			scrollTo(Math.min(getChildAt(position).getLeft() - getPaddingLeft(), mMaxScrollX), 0);
		}
	}

	private void refViews() {
		removeAllViewsInLayout();
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		int vPadding = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width),
					getChildMeasureSpec(heightMeasureSpec, vPadding, lp.height));
			width += child.getMeasuredWidth() + (i > 0 ? mDividerWidth : 0);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + vPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth() + mDividerWidth;
		}
		mMaxScrollX = Math.max(0, left - mDividerWidth + getPaddingRight() - (r - l));
		scrollTo(Math.min(getScrollX(), mMaxScrollX), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return checkDrag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean wasDragging = mDragging;
		if (checkDrag(ev) && ev.getAction() == MotionEvent.ACTION_MOVE) {
			int x = getScrollX() + (int) (mLastX - ev.getX());
			scrollTo(Math.max(0, Math.min(x, mMaxScrollX)), 0);
			mLastX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && !wasDragging) {
			int x = (int) ev.getX() + getScrollX();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight()) {
					performItemClick(child, i, mAdapter.getItemId(i));
					break;
				}
			}
		}
		return true;
	}

	/** Becomes a drag once the finger moves sideways beyond the touch slop. */
	private boolean checkDrag(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastX = ev.getX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mDragging && Math.abs(ev.getX() - mLastX) > mTouchSlop) {
			mDragging = true;
			mLastX = ev.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}
}
