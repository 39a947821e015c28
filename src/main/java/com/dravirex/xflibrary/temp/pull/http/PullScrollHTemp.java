/*
 * Fills a pull-to-refresh scroll view with a single record fetched over HTTP. reset() sends a POST
 * built from the factory's params for mType plus the caller's map. It parses the response with
 * mDataAnalysis into info and hides the empty view on success or shows it on failure. The request
 * handle is kept, so later resets call resend() on it, and loadingStop() cancels and drops it.
 * append() does nothing because there is no paging.
 */
package com.dravirex.xflibrary.temp.pull.http;

import android.app.Activity;

import com.dravirex.xflibrary.analysis.DataAnalysisI;
import com.dravirex.xflibrary.base.FragmentBase;
import com.dravirex.xflibrary.filter.IValFilter;
import com.dravirex.xflibrary.filter.IViewValFilter;
import com.dravirex.xflibrary.https.HttpHandler;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.manage.impl.IRequestParamFactory;
import com.dravirex.xflibrary.temp.pull.PullScrollTemp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PullScrollHTemp extends PullScrollTemp {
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
     * 网络请求处理类
     */
    private HttpHandler sendGet;

    /**
     * Holds the last successfully parsed result; it stays null until the first success and is left
     * unchanged when a later request fails.
     */
    private Map<String, Object> info;

    /**
     * filter 过滤器
     */
    private Map<String, IValFilter> filter;
    /**
     * viewVal 值修改器
     */
    private List<IViewValFilter> viewValFilterList;
    
    /**
     * Activity 初始化
     * @param activity
     * @param type
     */
    public PullScrollHTemp(Activity activity, int resourceid, HttpJsonUtils http,
            IRequestParamFactory requestParamFactory, String type,
            Map<String, Object> requestParams, DataAnalysisI dataAnalysis) {
        super(activity, resourceid, false);
        // Both constructors end by calling init, so the HTTP collaborators are set before reset
        // can run.
        init(http, requestParamFactory, type, requestParams, dataAnalysis);
    }

    /**
     * FragmentBase 初始化
     * @param fb
     * @param type
     */
    public PullScrollHTemp(FragmentBase fb, int resourceid, HttpJsonUtils http,
            IRequestParamFactory requestParamFactory, String type,
            Map<String, Object> requestParams, DataAnalysisI dataAnalysis) {
        super(fb, resourceid, false);
        init(http, requestParamFactory, type, requestParams, dataAnalysis);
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
            Map<String, Object> requestParams, DataAnalysisI dataAnalysis) {
        mHttp = http;
        mRequestParamFactory = requestParamFactory;
        this.mType = type;
        // A null map is replaced by an empty one, so the putAll in reset always receives a map.
        this.mRequestParams = (requestParams == null ? new HashMap<String, Object>()
                : requestParams);
        this.mDataAnalysis = dataAnalysis;

    }

    @SuppressWarnings("unchecked")
    public void reset() {
        // The parameter map is built and sent only when no handle exists, which means on the first
        // reset or after loadingStop. Otherwise resend() is called on the existing handle.
        if (sendGet == null) {
            Map<String, Object> parame = mRequestParamFactory
                    .getParams(mType);
            // Caller params are added after the factory params, so a key present in both takes the
            // caller's value.
            parame.putAll(mRequestParams);
            sendGet = mHttp.sendPost(mRequestParamFactory.getUrl(mType), parame,
                    new RequestMapCallBack(getContext()) {

                        @Override
                        public void onHandleSuccess(Map<String, Object> data) {// 获取成功
                            // The analysis result is cast to HashMap, so the DataAnalysisI given
                            // here must return a HashMap or this line throws ClassCastException.
                            info = (HashMap<String, Object>) mDataAnalysis.analysis(data);
                            pullScrollview.setShowEmptyView(false);
                            refreshComplete();
                        }

                        @Override
                        public void onHandleFailure(Map<String, Object> data) {
                            // Failure shows the empty view but keeps info as it was, so getInfo
                            // may still return data from an earlier success.
                            pullScrollview.setShowEmptyView(true);
                            refreshComplete();
                        }
                    });
        }
        else {
            sendGet.resend();
        }
    }

    /**
     * 无追加操作
     */
    public void append() {

    }

    /**
     * 停止当前HTTP请求
     */
    public void loadingStop() {
        // Clearing sendGet makes the next reset() build its parameters and send a fresh request
        // instead of resending.
        if (sendGet != null && !sendGet.getHttpHandler().isCancelled()) {
            sendGet.cancel();
            sendGet = null;
            System.gc();
        }
    }

    /**
     * Returns null before the first successful reset.
     */
    public Map<String, Object> getInfo() {
        return info;
    }

    public void setFilter(Map<String, IValFilter> filter) {
        this.filter = filter;
    }

    public void setViewValFilterList(List<IViewValFilter> viewValFilterList) {
        this.viewValFilterList = viewValFilterList;
    }
}
