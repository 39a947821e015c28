/*
 * Puts an inflated layout inside a pull-to-refresh ScrollView found by R.id.pull_scrollview.
 * Pull-down is routed to reset, pull-up to append, and a loading stop to loadingStop before both
 * indicators close. The constructors store the resource id and load flag, then run initView once.
 * The public requestCallBack ends a request by toggling the empty view and calling
 * refreshComplete. Calling its reset or append first marks whether a success should scroll back to
 * the top.
 */
package com.dravirex.xflibrary.temp.pull;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.dravirex.view.pullrefresh.ui.PullToRefreshBase;
import com.dravirex.view.pullrefresh.ui.PullToRefreshBase.OnLoadingStopListener;
import com.dravirex.view.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.dravirex.xflibrary.R;
import com.dravirex.xflibrary.base.FragmentBase;
import com.dravirex.xflibrary.https.callback.IRequestCallBack;
import com.dravirex.xflibrary.temp.Temp;
import com.dravirex.xflibrary.temp.TempTool;

import java.util.Map;

public abstract class PullScrollTemp<T extends PullToRefreshBase<ScrollView>> extends Temp
{
    protected T pullScrollview;
    /**
     * The layout resource to inflate into the scroll view; it must be stored before initView reads
     * it.
     */
    private int mResourceid;
    private int pullScrollviewId = R.id.pull_scrollview;
    /**
     * Feeds setPullLoadEnabled, while scroll loading is always switched on.
     */
    private boolean isPullLoadEnabled;

    private View contentView;

    public PullScrollTemp(Activity activity, int resourceid, boolean isPullLoadEnabled)
    {
        super(activity);
        initConstructor(resourceid, isPullLoadEnabled);
        this.isPullLoadEnabled = isPullLoadEnabled;
    }

    public PullScrollTemp(FragmentBase fb, int resourceid, boolean isPullLoadEnabled)
    {
        super(fb);
        // Relies on initConstructor to store the flag before initView reads it.
        initConstructor(resourceid, isPullLoadEnabled);
    }

    private void initConstructor(int resourceid, boolean isPullLoadEnabled)
    {
        this.mResourceid = resourceid;
        this.isPullLoadEnabled = isPullLoadEnabled;
        initView();
    }

    public void initView()
    {
        pullScrollview = (T) getViewRoot().findViewById(pullScrollviewId);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the size comes from the MATCH_PARENT params supplied when
        // adding, not from the layout's own root attributes.
        contentView = inflater.inflate(mResourceid, null);
        // A ScrollView hosts only one direct child, so a second initView call would fail at this
        // add.
        pullScrollview.getRefreshableView().addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pullScrollview.setPullLoadEnabled(this.isPullLoadEnabled);
        pullScrollview.setScrollLoadEnabled(true);
        pullScrollview.setOnRefreshListener(new OnRefreshListener<ScrollView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                reset();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                append();
            }
        });
        pullScrollview.setOnLoadingStopListener(new OnLoadingStopListener()
        {
            @Override
            public void onLoadingStop()
            {
                // The subclass hook runs first, then both indicators close without stamping the
                // update time.
                loadingStop();
                pullScrollview.onPullDownRefreshComplete();
                pullScrollview.onPullUpRefreshComplete();
            }
        });

        TextView tv = new TextView(getContext());
        tv.setText("暂无数据");
        tv.setGravity(Gravity.CENTER);
        // Text reads "no data yet"; requestCallBack shows or hides it through setShowEmptyView.
        pullScrollview.setEmptyView(tv);
    }

    public void refreshComplete()
    {
        pullScrollview.onPullDownRefreshComplete();
        pullScrollview.onPullUpRefreshComplete();
        // Both callback outcomes reach this, so the label is stamped after a failure as well.
        TempTool.setLastUpdateTime(pullScrollview);
    }

    public void pullRefreshing()
    {
        this.pullScrollview.doPullRefreshing(true, 500);
    }

    public T getPullScrollview()
    {
        return pullScrollview;
    }

    public View getContentView()
    {
        return contentView;
    }

    public abstract void append();

    public abstract void loadingStop();

    public abstract void reset();

    /**
     * One instance tied to this template; its isReset value carries over between requests until
     * reset or append is called again.
     */
    public PullScrollRequestCallBack requestCallBack = new PullScrollRequestCallBack();

    public class PullScrollRequestCallBack implements IRequestCallBack
    {
        private boolean isReset = false;

        /**
         * Only sets the flag and returns this, so it can be passed inline as
         * requestCallBack.reset(); it does not call the template's abstract reset.
         */
        public PullScrollRequestCallBack reset()
        {
            isReset = true;
            return this;
        }

        public PullScrollRequestCallBack append()
        {
            isReset = false;
            return this;
        }

        /**
         * Left empty; only the two onHandle methods act on the view.
         */
        @Override
        public void onSuccess(Map<String, Object> t)
        {
        }

        @Override
        public void onFailure(int errCode, String errMsg, Exception e)
        {
        }

        @Override
        public void onFailure(HttpException error, String msg)
        {
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo)
        {
        }

        @Override
        public void onCancelled()
        {
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading)
        {
        }

        @Override
        public void onStart()
        {
        }

        @Override
        public void onHandleSuccess(Map<String, Object> t)
        {
            // Hides the empty view and closes the indicators, then, for a reset request, scrolls
            // the content back to (0, 0).
            pullScrollview.setShowEmptyView(false);
            refreshComplete();
            // 刷新时回到顶部
            if (isReset)
            {
                pullScrollview.getRefreshableView().smoothScrollTo(0, 0);
            }
        }

        @Override
        public void onHandleFailure(Map<String, Object> t)
        {
            // Shows the empty view but still closes the indicators and stamps the time.
            pullScrollview.setShowEmptyView(true);
            refreshComplete();
        }
    }

}
