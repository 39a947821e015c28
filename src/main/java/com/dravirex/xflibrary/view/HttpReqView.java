/*
 * RelativeLayout that switches between four states, content, loading, failure and empty, by
 * changing which child is visible. The first child from XML becomes the content view; the other
 * three are added at runtime through the setters and start hidden. Each show method hides
 * whichever views are set, then makes the requested one visible.
 */
package com.dravirex.xflibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 进行网络请求时,显示的View,分为内容,网络请求中,请求失败, 空数据
 */
public class HttpReqView extends RelativeLayout {
    //内容View
    protected View contentView;
    //空数据View
    protected View emptyView;
    //请求中View
    protected View reqView;
    //请求失败View
    protected View reqFailureView;

    public HttpReqView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HttpReqView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HttpReqView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after XML inflation, so the child from the layout file is captured before any
        // setter adds more children.
        finishInflate();
    }

    public void finishInflate() {
        // Takes only index 0; with no children contentView stays null.
        contentView = this.getChildAt(0);
    }

    /**
     * Null layoutParams falls back to wrap_content in both directions; the view is added hidden.
     */
    public void setEmptyView(View emptyView, LayoutParams layoutParams) {
        this.emptyView = emptyView;
        this.emptyView.setVisibility(View.GONE);
        if (layoutParams == null) {
            addView(emptyView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else {
            addView(emptyView, layoutParams);
        }

    }

    public void setReqView(View reqView, LayoutParams layoutParams) {
        this.reqView = reqView;
        this.reqView.setVisibility(View.GONE);
        if (layoutParams == null) {
            addView(reqView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else {
            addView(reqView, layoutParams);
        }
    }

    public void setReqFailureView(View reqFailureView, LayoutParams layoutParams) {
        this.reqFailureView = reqFailureView;
        this.reqFailureView.setVisibility(View.GONE);
        if (layoutParams == null) {
            addView(reqFailureView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else {
            addView(reqFailureView, layoutParams);
        }
    }

    public void showReqView() {
        show("showReq");
    }

    public void showReqFailureView() {
        show("showReqFailure");
    }

    public void showReqContentView() {
        show("showReqContent");
    }

    public void showEmptyView() {
        show("showEmptyView");
    }

    /**
     * The requested view must already be set, since only the hiding step checks for null.
     */
    private void show(String view) {
        if (reqView != null) reqView.setVisibility(View.GONE);
        if (reqFailureView != null) reqFailureView.setVisibility(View.GONE);
        if (contentView != null) contentView.setVisibility(View.GONE);
        if (emptyView != null) emptyView.setVisibility(View.GONE);
        // The string tags come only from the four public show methods; any other value leaves
        // every view hidden.
        switch (view) {
            case "showReq":
                reqView.setVisibility(View.VISIBLE);
                break;
            case "showReqFailure":
                reqFailureView.setVisibility(View.VISIBLE);
                break;
            case "showReqContent":
                contentView.setVisibility(View.VISIBLE);
                break;
            case "showEmptyView":
                emptyView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
