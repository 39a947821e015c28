/*
 * Classifies each scroll change of a WebView as bottom, top or middle. It notifies the listener
 * held in its BoundaryScroll, then stores that region as the status. Callbacks fire on every
 * scroll event, before the status changes.
 */
package pro.dorsavex.freepager.library.view.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BoundaryWebView extends WebView {

    public BoundaryScroll boundaryScroll = new BoundaryScroll();

    public BoundaryWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoundaryScroll getBoundaryScroll() {
        return boundaryScroll;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Bottom means the scaled content height matches the visible height plus the offset.
        // Content of 1000 at scale 1.5 is 1500 px, so with a height of 600 the match comes at t =
        // 900.
        super.onScrollChanged(l, t, oldl, oldt);
        // getContentHeight需要乘以Scale; a zoom may leave a fraction of a pixel, so the bottom is within one
        if (Math.abs(getContentHeight() * getScale() - (this.getHeight() + t)) < 1) {
            if (boundaryScroll.getOnBoundaryListener() != null) {
                boundaryScroll.getOnBoundaryListener().onBottom(l, t, oldl, oldt);
            }
            if (boundaryScroll.getScrollStatus() != BoundaryScroll.BOTTOM) {
                boundaryScroll.setScrollStatus(BoundaryScroll.BOTTOM);
            }
        } else {
            // The top test applies only when the bottom match failed.
            if (t == 0) {
                // 滚动到了顶部
                if (boundaryScroll.getOnBoundaryListener() != null) {
                    // A page shorter than the view lands here. Content of 400 at scale 1 and a
                    // height of 600 give |400 - 600| = 200 at t = 0, so it is reported as top
                    // rather than bottom.
                    boundaryScroll.getOnBoundaryListener().onTop(l, t, oldl, oldt);
                }
                if (boundaryScroll.getScrollStatus() != BoundaryScroll.TOP) {
                    boundaryScroll.setScrollStatus(BoundaryScroll.TOP);
                }
            } else {
                if (boundaryScroll.getOnBoundaryListener() != null) {
                    // Any other offset, including one past the content end by a pixel or more, is
                    // reported as middle.
                    boundaryScroll.getOnBoundaryListener().onMiddle(l, t, oldl, oldt);
                }
                if (boundaryScroll.getScrollStatus() != BoundaryScroll.MIDDLE) {
                    boundaryScroll.setScrollStatus(BoundaryScroll.MIDDLE);
                }
            }
        }
    }
}
