/*
 * Classifies each scroll change of a ScrollView as bottom, top or middle. It calls the matching
 * method of the listener in its BoundaryScroll, then records that region as the status. The
 * listener fires on every scroll event inside a region, not only on entering it. Because it runs
 * before the status update, it can compare getScrollStatus with the region being reported to
 * detect a transition.
 */
package pro.dorsavex.freepager.library.view.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BoundaryScrollView extends ScrollView {
    /**
     * Public and also returned by getBoundaryScroll; callers attach their listener to it.
     */
    public BoundaryScroll boundaryScroll = new BoundaryScroll();

    public BoundaryScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoundaryScroll getBoundaryScroll() {
        return boundaryScroll;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Bottom is tested first. With a scroll range of 2000 and a height of 800, t = 1200 gives
        // 2000 >= 2000, which counts as bottom. Content no taller than the view also matches at t
        // = 0, so it is reported as bottom, never top.
        super.onScrollChanged(l, t, oldl, oldt);
        // 滚动到了底部，滚动可以判断能否滚动,总高 - 高 = 偏移高度
        if (t + getHeight() >= computeVerticalScrollRange()) {
            if (boundaryScroll.getOnBoundaryListener() != null) {
                boundaryScroll.getOnBoundaryListener().onBottom(l, t, oldl, oldt);
            }
            if (boundaryScroll.getScrollStatus() != BoundaryScroll.BOTTOM) {
                boundaryScroll.setScrollStatus(BoundaryScroll.BOTTOM);
            }
        } else {
            if (t == 0) {
                // 滚动到了顶部
                if (boundaryScroll.getOnBoundaryListener() != null) {
                    boundaryScroll.getOnBoundaryListener().onTop(l, t, oldl, oldt);
                }
                if (boundaryScroll.getScrollStatus() != BoundaryScroll.TOP) {
                    boundaryScroll.setScrollStatus(BoundaryScroll.TOP);
                }
            } else {
                if (boundaryScroll.getOnBoundaryListener() != null) {
                    boundaryScroll.getOnBoundaryListener().onMiddle(l, t, oldl, oldt);
                }
                if (boundaryScroll.getScrollStatus() != BoundaryScroll.MIDDLE) {
                    boundaryScroll.setScrollStatus(BoundaryScroll.MIDDLE);
                }
            }
        }

    }
}
