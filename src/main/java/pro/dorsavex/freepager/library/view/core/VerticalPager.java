package pro.dorsavex.freepager.library.view.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下翻页：each child is one full-size page, stacked top to bottom (e.g. a BoundaryScrollView, then a
 * BoundaryWebView). Once the current page cannot scroll further the way the finger moves, the drag
 * moves the pager instead; let go past a fifth of the height and it turns to the next/previous page.
 */
public class VerticalPager extends ViewGroup {

	public interface OnVerticalPageChangeListener {
		void onVerticalPageChanged(int newPageIndex);
	}

	private final List<OnVerticalPageChangeListener> mListeners = new ArrayList<OnVerticalPageChangeListener>();
	private final int mTouchSlop;
	private int mCurrentPage;
	private float mDownY;
	private boolean mDragging;

	public VerticalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addOnPageChangedListener(OnVerticalPageChangeListener listener) {
		mListeners.add(listener);
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	/** Shows the page (0 = first); the listeners are told when it changes. */
	public void setCurrentPage(int page) {
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		scrollTo(0, page * getHeight());
		if (page != mCurrentPage) {
			mCurrentPage = page;
			for (OnVerticalPageChangeListener listener : mListeners) {
				listener.onVerticalPageChanged(page);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, i * (b - t), r - l, (i + 1) * (b - t));
		}
		scrollTo(0, mCurrentPage * (b - t));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
			// 手指上移翻到下一页，下移翻到上一页
			int direction = ev.getY() < mDownY ? 1 : -1;
			int target = mCurrentPage + direction;
			if (target >= 0 && target < getChildCount() && !canScroll(getChildAt(mCurrentPage), direction)) {
				mDragging = true;
				mDownY = ev.getY();
			}
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int height = getHeight();
		if (ev.getAction() == MotionEvent.ACTION_MOVE && (mDragging || onInterceptTouchEvent(ev))) {
			int y = mCurrentPage * height - (int) (ev.getY() - mDownY);
			scrollTo(0, Math.max(0, Math.min(y, (getChildCount() - 1) * height)));
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			int offset = getScrollY() - mCurrentPage * height;
			setCurrentPage(mCurrentPage + (mDragging && Math.abs(offset) > height / 5 ? Integer.signum(offset) : 0));
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			onInterceptTouchEvent(ev);
		}
		return true;
	}

	/** Whether the page, or a view inside it (its BoundaryScrollView/BoundaryWebView), can still scroll that way. */
	private static boolean canScroll(View view, int direction) {
		if (view.canScrollVertically(direction)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScroll(group.getChildAt(i), direction)) {
					return true;
				}
			}
		}
		return false;
	}
}
