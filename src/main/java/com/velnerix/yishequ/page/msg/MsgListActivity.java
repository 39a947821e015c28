/*
 * Shows the list of message types in a pull-to-refresh list that is reloaded each time the screen
 * resumes. A reload POSTs to the getMessageTypeDetail endpoint with the base request parameters
 * plus fresh paging values. On success, the adapter's rows are replaced with the response's data
 * list. Tapping a row opens msg.MsgContentListActivity with that row's f_type and title. The
 * append and loadingStop hooks are empty, so the list only reloads whole and never adds further
 * pages.
 */
package com.velnerix.yishequ.page.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.view.annotation.ContentView;
import com.dravirex.view.pullrefresh.ui.PullToRefreshListView;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.HttpHandler;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.PullListTemp;
import com.dravirex.xflibrary.temp.pull.page.PageParamMap;
import com.dravirex.xflibrary.tool.AppAdaTool;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.helper.BitmapHelper;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.valfilter.common.CreateTimeVF;
import com.velnerix.yishequ.valfilter.common.MsgCountVF;
import com.velnerix.yishequ.valfilter.msg.MsgIconImageVF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_msg_list)
public class MsgListActivity extends HttpActivity {

    /**
     * Pull-to-refresh wrapper around the ListView; its reset hook is where the network request is
     * issued.
     */
    private PullListTemp<PullToRefreshListView, ListView> pblt;
    private ListView listview;
    private XfSimpleAdapter adapter;

    /**
     * Holds the paging state; reset() yields the paging entries that are merged into each request.
     */
    private PageParamMap pageParam;
    private Map<String, Object> params = new HashMap<>();
    /**
     * JSON client fetched from HttpJsonManage under the "NO_CACHE" key and reused for every
     * reload.
     */
    private HttpJsonUtils httpJsonUtils;
    private HttpHandler sendGet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarTool.create(getContext()).back();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this single call covers both the first load
        // and reloads when returning from the content screen.
        resetData();
    }

    private void initView() {
        pageParam = new PageParamMap(8, 1, "rows", "page");
        httpJsonUtils = HttpJsonManage.get("NO_CACHE");

        // Only reset does work; the two other hooks are left empty.
        pblt = new PullListTemp<PullToRefreshListView, ListView>(this, adapter, false) {
            @Override
            public void reset() {
                reqResetData();
            }

            @Override
            public void loadingStop() {

            }

            @Override
            public void append() {

            }
        };

        listview = pblt.getListView();
        // Converts a 5 dp gap between rows into pixels for the current screen density.
        listview.setDividerHeight(AppAdaTool.dip2px(getContext(), 5));
        // Passes true for both pause flags, so image loads through BitmapHelper's loader are held
        // while the list scrolls or flings.
        listview.setOnScrollListener(new PauseOnScrollListener(BitmapHelper.getBitmapUtils(), true, true));


        // Each put binds a response key to a view in item_msg_list; where a value filter is given,
        // it turns the raw value into what the view shows.
        adapter = new XfSimpleAdapter(getContext(), R.layout.item_msg_list);
        adapter.put("f_picurl", R.id.image,
                new MsgIconImageVF());
        adapter.put("title", R.id.title);
        adapter.put("f_content", R.id.content);
        adapter.put("f_created", R.id.time,
                new CreateTimeVF());
        adapter.put("num", R.id.tv_msg_count,
                new MsgCountVF());
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Concatenating with "" turns a missing key into the text "null" rather than a
                // null extra.
                intent.putExtra("type", "" + adapter.getDatas().get(position).get("f_type"));
                intent.putExtra("title", "" + adapter.getDatas().get(position).get("title"));
                ActivityJumper.jump("msg.MsgContentListActivity", getContext(), intent);
            }
        });
    }

    private void reqResetData() {
        Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getMessageTypeDetail");
        // Paging entries are added after the endpoint's base parameters, so they replace any base
        // entries with the same keys.
        mapParams.putAll(pageParam.reset());
        sendGet = httpJsonUtils.sendPost(ApiRequestParamFactory.instance.getUrl("getMessageTypeDetail"), mapParams, new RequestMapCallBack(getContext()) {
            @Override
            public void onHandleSuccess(Map<String, Object> data) {
                // Assumes the response's data entry is a list of row maps; any other type fails
                // this cast at runtime.
                adapter.reset((List<Map<String, Object>>) data.get("data"));
                // Called on both success and failure so the pull indicator stops whatever the
                // outcome.
                pblt.refreshComplete();
            }

            @Override
            public void onHandleFailure(Map<String, Object> data) {
                pblt.refreshComplete();
            }
        });
    }

    public void resetData() {
        // Starts a pull refresh on the template, which leads to its reset hook and a new request.
        pblt.pullRefreshing();
    }
}
