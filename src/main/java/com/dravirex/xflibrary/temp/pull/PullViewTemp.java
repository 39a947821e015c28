/*
 * Puts an inflated layout inside a pull-to-refresh widget whose refreshable view is a ViewGroup,
 * found by R.id.pull_scrollview. Pull-down is routed to reset, pull-up to append, and a loading
 * stop to loadingStop before both indicators close. The constructors store the resource id and
 * load flag, then run initView. The public requestCallBack ends a request by toggling the empty
 * view and calling refreshComplete, and it does no scrolling on success.
 */
package com.dravirex.xflibrary.temp.pull;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public abstract class PullViewTemp<T extends PullToRefreshBase<ViewGroup>> extends Temp {
	protected T pullScrollview;
    private int mResourceid;
    private int pullScrollviewId = R.id.pull_scrollview;
    /**
     * Feeds setPullLoadEnabled, while scroll loading is always switched on.
     */
    private boolean isPullLoadEnabled;
	
    private View contentView; 
    
    public PullViewTemp(Activity activity, int resourceid, boolean isPullLoadEnabled) {
        super(activity);
        initConstructor(resourceid, isPullLoadEnabled);
        this.isPullLoadEnabled = isPullLoadEnabled;
    }

    public PullViewTemp(FragmentBase fb, int resourceid, boolean isPullLoadEnabled) {
        super(fb);
        // Relies on initConstructor to store the flag before initView reads it.
        initConstructor(resourceid, isPullLoadEnabled);
    }

    private void initConstructor(int resourceid, boolean isPullLoadEnabled) {
        this.mResourceid = resourceid;
        this.isPullLoadEnabled = isPullLoadEnabled;
        initView();
    }
    
    public void initView(){
        pullScrollview = (T)getViewRoot().findViewById(pullScrollviewId);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // Inflated with no parent, so the size comes from the MATCH_PARENT params supplied when
        // adding, not from the layout's own root attributes.
        contentView = inflater.inflate(mResourceid, null);  
        // Each call adds another copy of the layout, so initView runs once, from the constructor.
        pullScrollview.getRefreshableView().addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        pullScrollview.setPullLoadEnabled(this.isPullLoadEnabled);
        pullScrollview.setScrollLoadEnabled(true);
        pullScrollview.setOnRefreshListener(new OnRefreshListener<ViewGroup>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ViewGroup> refreshView) {
                reset();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ViewGroup> refreshView) {
                append();
            }
        });
        pullScrollview.setOnLoadingStopListener(new OnLoadingStopListener() {
            @Override
            public void onLoadingStop() {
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
	
    public void refreshComplete(){
        pullScrollview.onPullDownRefreshComplete();
        pullScrollview.onPullUpRefreshComplete();
        // Both callback outcomes reach this, so the label is stamped after a failure too.
        TempTool.setLastUpdateTime(pullScrollview);
    }
    
    public void pullRefreshing(){
    	this.pullScrollview.doPullRefreshing(true, 500);
    }
    
    public T getPullScrollview(){
    	return pullScrollview;
    }
    
    public View getContentView(){
    	return contentView;
    }

    public abstract void append();

    public abstract void loadingStop();

    public abstract void reset();
    
    /**
     * A single instance tied to this template and shared across requests.
     */
    public PullScrollRequestCallBack requestCallBack = new PullScrollRequestCallBack();
    
    public class PullScrollRequestCallBack implements IRequestCallBack{
        private boolean isReset = false;
        
        /**
         * Only sets isReset and returns this for inline use; it does not call the template's
         * abstract reset or append.
         */
        public PullScrollRequestCallBack reset(){
            isReset = true;
            return this;
        }
        
        public PullScrollRequestCallBack append(){
            isReset = false;
            return this;
        }

        /**
         * Left empty; only the two onHandle methods update the view.
         */
        @Override
        public void onSuccess(Map<String, Object> t) {}

        @Override
        public void onFailure(int errCode, String errMsg, Exception e) {}

        @Override
        public void onFailure(HttpException error, String msg) {}

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {}

        @Override
        public void onCancelled() {}

        @Override
        public void onLoading(long total, long current, boolean isUploading) {}

        @Override
        public void onStart() {}

        @Override
        public void onHandleSuccess(Map<String, Object> t) {
            // Hides the empty view, then closes the indicators and stamps the time.
            pullScrollview.setShowEmptyView(false);
            refreshComplete();
        }

        @Override
        public void onHandleFailure(Map<String, Object> t) {
            // Shows the empty view yet still closes the indicators and stamps the time.
            pullScrollview.setShowEmptyView(true);
            refreshComplete();
        }
    }
}
