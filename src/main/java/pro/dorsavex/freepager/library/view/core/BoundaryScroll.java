/*
 * Holds the last scroll region (TOP, MIDDLE or BOTTOM) and an optional listener.
 * BoundaryScrollView and BoundaryWebView update it from their onScrollChanged, and callers attach
 * a listener through it.
 */
package pro.dorsavex.freepager.library.view.core;

public class BoundaryScroll {
    public static final int TOP = 0;
    public static final int MIDDLE = 1;
    public static final int BOTTOM = 2;
    private BoundaryListener onBoundaryListener;
    /**
     * Starts at TOP before any scroll event. The setter does not check that the value is one of
     * the three constants.
     */
    private int scrollStatus = TOP;

    public BoundaryScroll() {

    }

    public int getScrollStatus() {
        return scrollStatus;
    }

    public void setOnBoundaryListener(BoundaryListener onBoundaryListener) {
        this.onBoundaryListener = onBoundaryListener;
    }

    public void setScrollStatus(int scrollStatus) {
        this.scrollStatus = scrollStatus;
    }

    public BoundaryListener getOnBoundaryListener() {
        return onBoundaryListener;
    }

    /**
     * Each method receives the new and old scroll offsets that were passed to onScrollChanged.
     */
    public static interface BoundaryListener {
        public void onBottom(int l, int t, int oldl, int oldt);

        public void onTop(int l, int t, int oldl, int oldt);

        public void onMiddle(int l, int t, int oldl, int oldt);
    }
}
