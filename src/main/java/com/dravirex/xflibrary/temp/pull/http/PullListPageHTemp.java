/*
 * Loads a paged list over HTTP into an adapter shown by a pull-to-refresh list. reset() requests
 * the first page and replaces the adapter contents, while append() requests the next page and adds
 * its rows to the end. Both build their POST body from three sources in order: the factory's
 * params for mType, then the page parameters, then the caller's map. Each callback ends the
 * refresh state, reports the response to the page object and notifies an optional HandleListener.
 * The latest request handle is kept in sendGet so loadingStop() can cancel it.
 */
package com.dravirex.xflibrary.temp.pull.http;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import com.dravirex.view.pullrefresh.ui.PullToRefreshBase;
import com.dravirex.xflibrary.adapter.XfBaseAdapter;
import com.dravirex.xflibrary.analysis.DataAnalysisI;
import com.dravirex.xflibrary.https.HttpHandler;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.manage.impl.IRequestParamFactory;
import com.dravirex.xflibrary.temp.pull.PullListTemp;
import com.dravirex.xflibrary.temp.pull.page.IPageParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于PullList的封装网络模块
 * @param <T>
 * @param <L>
 */
public class PullListPageHTemp<T extends PullToRefreshBase<L>, L extends AbsListView> extends
        PullListTemp<T, L> {

    /**
     * Key passed to the request factory for every request; it chooses both the parameter set and
     * the URL.
     */
    private String mType;
    /**
     * 请求实例工厂
     */
    private IRequestParamFactory mRequestParamFactory;
    /**
     * 用户传入的参数
     */
    private Map<String, Object> mRequestParams;
    /**
     * 网络请求类
     */
    private HttpJsonUtils mHttp;
    /**
     * 数据分析类
     */
    private DataAnalysisI mDataAnalysis;
    /**
     * 分页参数
     */
    private IPageParam<Map<String, Object>> mPageParam;
    /**
     * 网络请求处理类
     */
    private HttpHandler sendGet;

    /**
     * Optional listener; every callback checks it for null, so it may be set or replaced at any
     * time through setOnHandleListener.
     */
    private HandleListener mHandleListener;

    /**
     * Activity 初始化
     * @param activity
     * @param type
     */
    public PullListPageHTemp(Activity activity, XfBaseAdapter adapter, HttpJsonUtils http,
            IRequestParamFactory requestParamFactory, String type,
            Map<String, Object> requestParams, IPageParam<Map<String, Object>> pageParam,
            DataAnalysisI dataAnalysis) {
        super(activity, adapter);
        // Both constructors end by calling init, so all collaborators are in place before reset or
        // append can run.
        init(http, requestParamFactory, type, requestParams, pageParam, dataAnalysis);
    }

    /**
     * View 初始化
     * @param viewRoot
     * @param type
     */
    public PullListPageHTemp(View viewRoot, XfBaseAdapter adapter, HttpJsonUtils http,
            IRequestParamFactory requestParamFactory, String type,
            Map<String, Object> requestParams, IPageParam<Map<String, Object>> pageParam,
            DataAnalysisI dataAnalysis) {
        super(viewRoot, adapter);
        init(http, requestParamFactory, type, requestParams, pageParam, dataAnalysis);
    }

    /**
     * 参数初始化模块
     * @param http
     * @param requestParamFactory
     * @param type
     * @param requestParams
     * @param dataAnalysis
     */
    public void init(HttpJsonUtils http, IRequestParamFactory requestParamFactory, String type,
            Map<String, Object> requestParams, IPageParam<Map<String, Object>> pageParam,
            DataAnalysisI dataAnalysis) {
        mHttp = http;
        mRequestParamFactory = requestParamFactory;
        this.mType = type;
        // A null map is replaced by an empty one, so the putAll calls in reset and append always
        // receive a map.
        this.mRequestParams = (requestParams == null ? new HashMap<String, Object>() : requestParams);
        this.mPageParam = pageParam;
        this.mDataAnalysis = dataAnalysis;

    }

    /**
     * Every callback receives the raw response map, not the list produced by mDataAnalysis.
     */
    public interface HandleListener {

        public void resetSuccess(Map<String, Object> info);

        public void resetFailure(Map<String, Object> info);

        public void appendSuccess(Map<String, Object> info);

        public void appendFailure(Map<String, Object> info);
    }

    /**
     * 重置该列表数据
     */
    @SuppressWarnings("unchecked")
    public void reset() {
        // Later putAll calls overwrite earlier keys, so the caller's map wins over page params,
        // which win over factory params; for example a page map with page=1 and a caller map with
        // page=5 sends page=5.
        Map<String, Object> parame = mRequestParamFactory
                .getParams(mType);
        parame.putAll(mPageParam.reset());
        parame.putAll(mRequestParams);
        // The field is overwritten by each request, so loadingStop only reaches the most recent
        // one.
        sendGet = mHttp.sendPost(mRequestParamFactory.getUrl(mType), parame,
                new RequestMapCallBack(getContext()) {

                    @Override
                    public void onHandleSuccess(Map<String, Object> data) {// 获取成功
                        List<Map<String, Object>> list = (List<Map<String, Object>>) mDataAnalysis.analysis(data);
                        getAdapter().reset(list);
                        //获取数据完成
                        refreshComplete();
                        // hasMoreData, from the base class, receives the page size from mPageParam
                        // and the rows just received.
                        hasMoreData(mPageParam.getRow(), list);
                        mPageParam.onSuccess(data);
                        if(mHandleListener  != null) {
                            // On success the listener runs only after the adapter, refresh state
                            // and page object have been updated.
                            mHandleListener.resetSuccess(data);
                        }
                    }

                    @Override
                    public void onHandleFailure(Map<String, Object> data) {//获取失败
                        refreshComplete();
                        mPageParam.onFailure(data);
                        if(mHandleListener  != null) {
                            mHandleListener.resetFailure(data);
                        }
                    }
                });
    }

    /**
     * 追加该列表数据
     */
    public void append() {
        @SuppressWarnings("unchecked")
        Map<String, Object> parame = mRequestParamFactory.getParams(mType);
        // next() moves the page forward for this request; the failure callback calls last() to
        // step it back.
        parame.putAll(mPageParam.next());
        parame.putAll(mRequestParams);
        sendGet = mHttp.sendPost(mRequestParamFactory.getUrl(mType), parame,
                new RequestMapCallBack(getContext()) {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onHandleSuccess(Map<String, Object> data) {
                        List<Map<String, Object>> list = (List<Map<String, Object>>) mDataAnalysis.analysis(data);
                        
                        if(mHandleListener  != null) {
                            // Unlike reset, the listener hears of success before the new rows
                            // reach the adapter.
                            mHandleListener.appendSuccess(data);
                        }
                        
                        getAdapter().append(list);
                        refreshComplete();
                        hasMoreData(mPageParam.getRow(), list);
                        mPageParam.onSuccess(data);
                    }

                    @Override
                    public void onHandleFailure(Map<String, Object> data) {
                        if(mHandleListener  != null) {
                            mHandleListener.appendFailure(data);
                        }
                        //还原page页面
                        refreshComplete();
                        // Undoes the advance made by next(), so a later append asks for the same
                        // page again.
                        mPageParam.last();
                        mPageParam.onFailure(data);
                    }

                });
    }

    /**
     * 设置加载数据监听
     * @param loadingListener
     */
    public void setOnHandleListener(HandleListener loadingListener) {
        mHandleListener = loadingListener;
    }

    /**
     * 停止当前HTTP请求
     */
    public void loadingStop() {
        // Cancels only when a handle exists and its underlying request is not already cancelled;
        // clearing the field makes a second call do nothing.
        if (sendGet != null && !sendGet.getHttpHandler().isCancelled()) {
            sendGet.cancel();
            sendGet = null;
            System.gc();
        }
    }
}
