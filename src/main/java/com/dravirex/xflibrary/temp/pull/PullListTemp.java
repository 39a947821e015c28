/*
 * Binds a pull-to-refresh list found under the root to an adapter and routes its gestures to
 * abstract hooks. Pull-down calls reset, pull-up calls append, and a loading stop calls
 * loadingStop before both indicators close. The constructors store the load flag first, then
 * initView finds the widget by listViewId, configures it and attaches the adapter. Subclasses load
 * data in reset or append, then call refreshComplete and hasMoreData.
 */
package com.dravirex.xflibrary.temp.pull;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dravirex.view.pullrefresh.ui.PullToRefreshBase;
import com.dravirex.view.pullrefresh.ui.PullToRefreshBase.OnLoadingStopListener;
import com.dravirex.view.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.dravirex.xflibrary.R;
import com.dravirex.xflibrary.adapter.XfBaseAdapter;
import com.dravirex.xflibrary.temp.Temp;
import com.dravirex.xflibrary.temp.TempTool;

import java.util.List;

/**
 * 上下拉 列表模板
 */
public abstract class PullListTemp<T extends PullToRefreshBase<L>, L extends AbsListView> extends Temp
{
    protected T mPullList;
    protected L mListView;
    protected XfBaseAdapter mAdapter;
    /**
     * Feeds setScrollLoadEnabled, not setPullLoadEnabled, and must be set before initView reads
     * it, which the constructors do.
     */
    private boolean isPullLoadEnabled = true;

    /**
     * listview 的id 默认 为  R.id.list
     */
    protected int listViewId = R.id.list;

    public PullListTemp(Activity activity, XfBaseAdapter adapter, boolean isPullLoadEnabled)
    {
        super(activity);
        this.isPullLoadEnabled = isPullLoadEnabled;
        initConstructor(adapter);
    }

    public PullListTemp(View viewRoot, XfBaseAdapter adapter, boolean isPullLoadEnabled)
    {
        super(viewRoot);
        this.isPullLoadEnabled = isPullLoadEnabled;
        initConstructor(adapter);
    }

    public PullListTemp(Activity activity, XfBaseAdapter adapter)
    {
        this(activity, adapter, true);
    }

    public PullListTemp(View viewRoot, XfBaseAdapter adapter)
    {
        this(viewRoot, adapter, true);
    }

    private void initConstructor(XfBaseAdapter adapter)
    {
        this.mAdapter = adapter;
        initView();
        mListView.setAdapter(adapter);
    }

    public L getListView()
    {
        return mListView;
    }

    /**
     * 下拉刷新
     */
    public void pullRefreshing()
    {
        mPullList.doPullRefreshing(true, 500);
    }

    public XfBaseAdapter getAdapter()
    {
        return mAdapter;
    }

    /**
     * 获取装载的数据
     */
    public <T> T getDatas()
    {
        // This T shadows the class's T and is chosen by the caller; the cast is unchecked.
        return (T) this.mAdapter.getDatas();
    }

    public T getPullToRefreshListView()
    {
        return mPullList;
    }

    public void initView()
    {
        mPullList = (T) getViewRoot().findViewById(listViewId);
        // Pull-up gesture loading is always off, so loading more depends only on scroll loading,
        // which follows isPullLoadEnabled.
        mPullList.setPullLoadEnabled(false);
        mPullList.setScrollLoadEnabled(isPullLoadEnabled);
        mListView = mPullList.getRefreshableView();
        mListView.setAdapter(mAdapter);
        mPullList.setOnRefreshListener(new OnRefreshListener<L>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<L> refreshView)
            {
                reset();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<L> refreshView)
            {
                append();
            }
        });
        mPullList.setOnLoadingStopListener(new OnLoadingStopListener()
        {

            @Override
            public void onLoadingStop()
            {
                // The subclass hook runs first, then both indicators close; unlike
                // refreshComplete, this path does not stamp the update time.
                loadingStop();
                mPullList.onPullDownRefreshComplete();
                mPullList.onPullUpRefreshComplete();
            }
        });

        // Registered as the widget's empty view; its text reads "no data yet".
        TextView tv = new TextView(getContext());
        tv.setText("暂无数据");
        tv.setGravity(Gravity.CENTER);
        mPullList.setEmptyView(tv);
    }

    public abstract void append();

    /**
     * 是否获取到更多的数据
     * @param row 通常 是接口返回的总数量
     * @param data 用于判定的数据源
     */
    public void hasMoreData(int row, @SuppressWarnings("rawtypes") List data)
    {
        // Can only turn more-data off. With row 20 and a list of 10 items, 20 > 10 disables
        // further loading, and a null list does too; nothing here turns it back on.
        if (null == data || row > data.size())
        {
            mPullList.setHasMoreData(false);
        }
    }

    public void refreshComplete()
    {
        mPullList.onPullDownRefreshComplete();
        mPullList.onPullUpRefreshComplete();
        // Also stamps the last-updated label with the current time.
        TempTool.setLastUpdateTime(mPullList);
    }

    public void setAdapter(XfBaseAdapter adapter)
    {
        this.mAdapter = adapter;
        // Keeps mAdapter in step with the list so getAdapter and getDatas read the new adapter.
        mListView.setAdapter(adapter);
    }

    public abstract void loadingStop();

    public abstract void reset();
}
