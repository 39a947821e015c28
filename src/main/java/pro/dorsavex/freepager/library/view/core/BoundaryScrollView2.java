/*
 * Classifies each scroll change of a ScrollView as bottom, top or middle, keeping the status
 * constants, the listener and its interface in the view itself. On every scroll event, the
 * listener method for the current region is called first and the status is updated after. A
 * listener can therefore read getScrollStatus to see the previous region and notice a change.
 */
package pro.dorsavex.freepager.library.view.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BoundaryScrollView2 extends ScrollView {
    public static final int TOP = 0;
    public static final int MIDDLE = 1;
    public static final int BOTTOM = 2;
    private BoundaryListener onBoundaryListener;
    /**
     * Starts at TOP. There is no setter, so it changes only when onScrollChanged classifies a
     * scroll.
     */
    private int scrollStatus = TOP;

    public BoundaryScrollView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getScrollStatus() {
        return scrollStatus;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Bottom wins over top. With a range of 1500 and a height of 600, t = 900 gives 1500 >=
        // 1500, so it counts as bottom. Content shorter than the view also matches at t = 0 and is
        // reported as bottom.
        super.onScrollChanged(l, t, oldl, oldt);
        // 滚动到了底部，滚动可以判断能否滚动,总高 - 高 = 偏移高度
        if (t + getHeight() >= computeVerticalScrollRange()) {
            if (onBoundaryListener != null) {
                onBoundaryListener.onBottom(l, t, oldl, oldt);
            }
            if (scrollStatus != BOTTOM) {
                scrollStatus = BOTTOM;
            }
        } else {
            if (t == 0) {
                // 滚动到了顶部
                if (onBoundaryListener != null) {
                    onBoundaryListener.onTop(l, t, oldl, oldt);
                }
                if (scrollStatus != TOP) {
                    scrollStatus = TOP;
                }
            } else {
                // Any offset between the two ends, for example t = 300 in the case above, counts
                // as middle.
                if (onBoundaryListener != null) {
                    onBoundaryListener.onMiddle(l, t, oldl, oldt);
                }
                if (scrollStatus != MIDDLE) {
                    scrollStatus = MIDDLE;
                }
            }
        }

    }

    /**
     * Only one listener is kept, so a new call replaces the old one. Null stops the callbacks
     * while status tracking goes on.
     */
    public void setOnBoundaryListener(BoundaryListener onBoundaryListener) {
        this.onBoundaryListener = onBoundaryListener;
    }

    public static interface BoundaryListener {
        public void onBottom(int l, int t, int oldl, int oldt);

        public void onTop(int l, int t, int oldl, int oldt);

        public void onMiddle(int l, int t, int oldl, int oldt);
    }
}
