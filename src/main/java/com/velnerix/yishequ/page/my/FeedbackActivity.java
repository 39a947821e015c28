/*
 * Shows the user's feedback conversation and lets them send a new message. initView builds a
 * two-layout adapter and hands it, with the no-cache HTTP client, to a paged pull-list template
 * that loads getOpinionByUser page by page. resetData starts the first load. Sending posts the
 * trimmed text to sendOpinionByUser. On success the message is not reloaded from the server; it is
 * appended as a local row, the input is cleared and the list scrolls to that row. Tapping a row
 * opens the store list for that row's merchantid.
 */
package com.velnerix.yishequ.page.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.view.pullrefresh.ui.PullToRefreshListView;
import com.dravirex.xflibrary.adapter.ViewValAdapter;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.analysis.impl.DataMapAnalysis;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.http.PullListPageUpMoreHTemp;
import com.dravirex.xflibrary.temp.pull.page.PageParamMap;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.act_feedback)
public class FeedbackActivity extends HttpActivity
{

    private PullListPageUpMoreHTemp<PullToRefreshListView, ListView> pblt;
    private XfSimpleAdapter adapter;
    @ViewInject(R.id.et_msg)
    private EditText et_msg;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BarTool.create(getContext()).back();
        initView();
        resetData();
    }

    private void initView()
    {
        // Rows are told apart by f_type through the separator items below, not by this
        // constructor's layout argument.
        adapter = new XfSimpleAdapter(getContext(), 0);
        ViewValAdapter vva = new ViewValAdapter();
        vva.put("f_content", R.id.msg);
        vva.put("f_created", R.id.date);
        // f_type 1 uses the left-hand layout and f_type 0 the right-hand one. Both layouts bind
        // f_content and f_created to the same view ids.
        adapter.addSeparatorItem("f_type", 1, R.layout.item_feedback_left, vva);

        ViewValAdapter vva1 = new ViewValAdapter();
        vva1.put("f_content", R.id.msg);
        vva1.put("f_created", R.id.date);
        adapter.addSeparatorItem("f_type", 0, R.layout.item_feedback_right, vva1);

        // 其他参数添加
        Map<String, Object> params = new HashMap<String, Object>();
        // 创建列表管理模块，封装了滚动加载的基本处理
        pblt = new PullListPageUpMoreHTemp<PullToRefreshListView, ListView>(this, adapter, httpNoCache,
                ApiRequestParamFactory.instance, "getOpinionByUser", params, new PageParamMap(8, 1, "rows", "page"),
                new DataMapAnalysis());
        // Kept in a field because the send callback scrolls it after appending a row.
        listView = pblt.getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                // merchantid is read from the adapter row at this position. A missing key becomes
                // the string "null" through the + "" concatenation, and the jump still happens.
                intent.putExtra("merchantid", adapter.getDatas().get(position).get("merchantid") + "");
                ActivityJumper.jump("shop.StoreListActivity", getContext(), intent);
            }
        });

    }

    private void resetData()
    {
        pblt.pullRefreshing();
    }

    @OnClick(R.id.btnmsg)
    private void btnmsg(View v)
    {

        // Blank or whitespace-only input is rejected before any request is made.
        if ("".equals(et_msg.getText().toString().trim()))
        {
            ToastUtils.showShort(getContext(), "请填写您的宝贵意见");
            return;
        }

        Map<String, Object> mapParams = ApiRequestParamFactory.instance
                .getParams("sendOpinionByUser");
        mapParams.put("content", et_msg.getText().toString().trim());
        httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("sendOpinionByUser"), mapParams,
                new RequestMapCallBack(getContext())
                {
                    @Override
                    public void onHandleSuccess(Map<String, Object> data)
                    {
                        Map<String, Object> m = new HashMap<>();
                        // The row is built from local data. The text is read again from et_msg, so
                        // the box must be cleared only after this line.
                        m.put("f_content", et_msg.getText().toString().trim());
                        // Type 0 selects the right-hand layout set up in initView.
                        m.put("f_type", 0);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The timestamp is the device clock in the yyyy-MM-dd HH:mm:ss pattern,
                        // not a value from the server response.
                        m.put("f_created", sdf.format(new Date()));
                        adapter.append(m);
                        et_msg.setText("");
                        // size() - 1 is the row just appended, so the list jumps to the newest
                        // message.
                        listView.setSelection(adapter.getDatas().size() - 1);
                    }

                    // On failure nothing is appended and the typed text stays in the box for
                    // another try.
                    @Override
                    public void onHandleFailure(Map<String, Object> data)
                    {

                    }

                }.addRequestMapCallBack(new DialogProgressCallback(getContext(), "提交意见反馈中...")));
    }
}
