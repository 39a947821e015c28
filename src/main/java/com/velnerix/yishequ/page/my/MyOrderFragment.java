/*
 * Shows a paged pull-to-refresh list of the user's orders for the "state" fragment argument.
 * PullListPageHTemp calls getAllOrderByUser with params plus its paging settings, parses the
 * result with DataMapAnalysis and fills an XfSimpleAdapter that maps row keys to views. An
 * order-state broadcast removes the row with the given id when state is -1 and otherwise changes
 * that row's f_state. Tapping a row opens MyOrderInfoActivity with the row's id.
 */
package com.velnerix.yishequ.page.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravirex.view.pullrefresh.ui.PullToRefreshListView;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.analysis.impl.DataMapAnalysis;
import com.dravirex.xflibrary.base.FragmentBase;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.temp.pull.http.PullListPageHTemp;
import com.dravirex.xflibrary.temp.pull.page.PageParamMap;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.valfilter.common.FormatTestVF;
import com.velnerix.yishequ.valfilter.shop.MyOrderNumVF;
import com.velnerix.yishequ.valfilter.shop.OrderStateVF;
import com.velnerix.yishequ.valfilter.shop.ShopImage2VF;

import java.util.HashMap;
import java.util.Map;

public class MyOrderFragment extends FragmentBase {
    private HttpJsonUtils httpJsonUtils;

    private PullListPageHTemp<PullToRefreshListView, ListView> pblt;

    private XfSimpleAdapter adapter;
    /**
     * Shared with the page template, which builds each request from it; "state" must be put in
     * before the template is created.
     */
    private Map<String, Object> params = new HashMap<>();
    /**
     * Replaced in onCreateView by the "state" argument.
     */
    private String state = "0";

    private BroadcastReceiver orderStateBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            // A broadcast without a "state" extra reads as 0 and takes the change branch.
            int state = intent.getIntExtra("state", 0);
            if (state == -1) {
                adapter.del("id", id);
            } else {
                // Only f_state is put in the change map, so that is the only field handed to the
                // adapter for the matching row.
                Map<String, Object> changeData = new HashMap<>();
                changeData.put("f_state", state);

                adapter.change("id", id, changeData);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState, R.layout.frm_my_order);
        state = getArguments().getString("state");
        // The "NO_CACHE" client is passed to the page template for its requests.
        httpJsonUtils = HttpJsonManage.get("NO_CACHE");

        // initView must run first so the adapter exists before the receiver can get a broadcast.
        initView();
        initBroadcast();

        return getViewRoot();
    }

    @Override
    public void onDestroyView() {
        // The receiver is registered on the activity in onCreateView and removed here, so it is
        // tied to the fragment's view lifetime.
        getActivity().unregisterReceiver(orderStateBroadcast);
        super.onDestroyView();
    }

    private void initBroadcast() {
        getActivity().registerReceiver(orderStateBroadcast, new IntentFilter("com.velnerix.yishequ.ORDER_STATE_CHANGE"));
    }

    private void initView() {
        adapter = new XfSimpleAdapter(getContext(), R.layout.item_my_order);
        adapter.put("f_merchantname", R.id.merchantname);
        adapter.put("f_state", R.id.state,
                new OrderStateVF(getContext()));
        adapter.put("f_picurl", R.id.picurl,
                new ShopImage2VF());
        adapter.put("f_goodsname", R.id.goodsname);
        adapter.put("f_buynum", R.id.buynum,
                new MyOrderNumVF());
        adapter.put("f_expressfee", R.id.expressfee, new FormatTestVF("运费：￥%s"));
        adapter.put("f_totalprice", R.id.price, new FormatTestVF("付款：￥%s"));
        adapter.put("f_price", R.id.nprice, new FormatTestVF("￥%s"));

        // The state filter goes out with every page request the template makes.
        params.put("state", state);

        pblt = new PullListPageHTemp<PullToRefreshListView, ListView>(getViewRoot(), adapter, httpJsonUtils, ApiRequestParamFactory.instance, "getAllOrderByUser", params, new PageParamMap(8, 1, "rows", "page"), new DataMapAnalysis());

        ListView listview = pblt.getListView();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The id is read from the adapter's data at the clicked position; concatenation
                // turns a missing id into "null".
                intent.putExtra("orderid", "" + adapter.getDatas().get(position).get("id"));
                ActivityJumper.jump("my.MyOrderInfoActivity", getContext(), intent);
            }
        });

        // Starts the first load through the refresh template instead of a separate request.
        pblt.pullRefreshing();
    }
}
