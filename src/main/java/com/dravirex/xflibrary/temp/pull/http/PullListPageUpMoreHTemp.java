/*
 * Loads a paged list over HTTP in which new pages come from pulling down and are inserted above
 * the rows already shown. The first successful reset() fills the adapter and sets isReset; from
 * then on every reset() call is routed to append(). append() requests the next page and inserts it
 * at position 0. init turns off pull-up and scroll loading, so pull-down is the only loading
 * gesture. Requests merge factory, page and caller params in that order, and the latest handle is
 * kept for loadingStop().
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
import com.dravirex.xflibrary.temp.TempTool;
import com.dravirex.xflibrary.temp.pull.PullListTemp;
import com.dravirex.xflibrary.temp.pull.page.IPageParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于PullList的封装网络模块，向上翻页追加，其中reset时append
 * @param <T>
 * @param <L>
 */
public class PullListPageUpMoreHTemp<T extends PullToRefreshBase<L>, L extends AbsListView> extends
        PullListTemp<T, L> {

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

    private HandleListener mHandleListener;

    /**
     * Becomes true after the first successful reset; nothing in this class sets it back to false,
     * so each later pull-down loads the next page instead of reloading the first.
     */
    private boolean isReset = false;

    /**
     * Activity 初始化
     * @param activity
     * @param type
     */
    public PullListPageUpMoreHTemp(Activity activity, XfBaseAdapter adapter, HttpJsonUtils http,
            IRequestParamFactory requestParamFactory, String type,
            Map<String, Object> requestParams, IPageParam<Map<String, Object>> pageParam,
            DataAnalysisI dataAnalysis) {
        super(activity, adapter);
        init(http, requestParamFactory, type, requestParams, pageParam, dataAnalysis);
    }

    /**
     * View 初始化
     * @param viewRoot
     * @param type
     */
    public PullListPageUpMoreHTemp(View viewRoot, XfBaseAdapter adapter, HttpJsonUtils http,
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
        this.mRequestParams = (requestParams == null ? new HashMap<String, Object>()
                : requestParams);
        this.mPageParam = pageParam;
        this.mDataAnalysis = dataAnalysis;
        // Pull-up and scroll loading are switched off, so pages are requested only through
        // reset(); has-more-data is set true here because neither callback in this class calls
        // hasMoreData.
        getPullToRefreshListView().setPullLoadEnabled(false);
        getPullToRefreshListView().setScrollLoadEnabled(false);
        getPullToRefreshListView().setHasMoreData(true);

    }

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
        // Example: the first pull-down sends the params from mPageParam.reset(); once that
        // succeeds, the second pull-down sends mPageParam.next() and places those rows above the
        // first page.
        if (isReset) {
            append();
        }
        else {
            Map<String, Object> parame = mRequestParamFactory
                    .getParams(mType);
            parame.putAll(mPageParam.reset());
            // The caller's map is added last, so a key it shares with the page or factory params
            // takes the caller's value.
            parame.putAll(mRequestParams);
            sendGet = mHttp.sendPost(mRequestParamFactory.getUrl(mType), parame,
                    new RequestMapCallBack(getContext()) {

                        @Override
                        public void onHandleSuccess(Map<String, Object> data) {// 获取成功
                            // Set only on success; a failed first load leaves it false, so the
                            // next pull-down retries the full reset.
                            isReset = true;
                            List<Map<String, Object>> list = (List<Map<String, Object>>) mDataAnalysis.analysis(data);
                            getAdapter().reset(list);
                            // 获取数据完成
                            mPullList.onPullDownRefreshComplete();
                            TempTool.setLastUpdateTime(mPullList);
                            mPageParam.onSuccess(data);
                            if (mHandleListener != null) {
                                mHandleListener.resetSuccess(data);
                            }
                        }

                        @Override
                        public void onHandleFailure(Map<String, Object> data) {// 获取失败
                            refreshComplete();
                            mPageParam.onFailure(data);
                            if (mHandleListener != null) {
                                mHandleListener.resetFailure(data);
                            }
                        }
                    });
        }
    }

    /**
     * 追加该列表数据
     */
    public void append() {
        @SuppressWarnings("unchecked")
        Map<String, Object> parame = mRequestParamFactory.getParams(mType);
        // next() moves the page forward for this request; the failure callback steps it back with
        // last().
        parame.putAll(mPageParam.next());
        parame.putAll(mRequestParams);
        sendGet = mHttp.sendPost(mRequestParamFactory.getUrl(mType), parame,
                new RequestMapCallBack(getContext()) {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onHandleSuccess(Map<String, Object> data) {
                        List<Map<String, Object>> list = (List<Map<String, Object>>) mDataAnalysis.analysis(data);

                        // The listener hears of success before the rows are inserted.
                        if (mHandleListener != null) {
                            mHandleListener.appendSuccess(data);
                        }

                        // Inserting at index 0 puts the new page above the current rows; for
                        // example, a list showing A,B that receives C,D becomes C,D,A,B.
                        getAdapter().appedAll(0, list);
                        // 获取数据完成
                        mPullList.onPullDownRefreshComplete();
                        TempTool.setLastUpdateTime(mPullList);
                        mPageParam.onSuccess(data);
                    }

                    @Override
                    public void onHandleFailure(Map<String, Object> data) {
                        if (mHandleListener != null) {
                            mHandleListener.appendFailure(data);
                        }
                        // 还原page页面
                        refreshComplete();
                        // Steps the page back so the next pull-down asks for the same page again.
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
        // Cancels only when a handle exists and its request is not already cancelled; clearing the
        // field makes a repeated call do nothing.
        if (sendGet != null && !sendGet.getHttpHandler().isCancelled()) {
            sendGet.cancel();
            sendGet = null;
            System.gc();
        }
    }
}
