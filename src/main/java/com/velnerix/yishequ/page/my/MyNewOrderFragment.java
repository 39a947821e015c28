/*
 * Shows one paged list of the user's orders, filtered by the "state" argument, with a per-order
 * item count computed on the client. It keeps the rows in step with order state broadcasts.
 * initView binds the adapter and builds the PullListPageHTemp that posts "getNewAllOrderByUser".
 * It also attaches a handle listener that adds "shopnum" to every order map after a refresh or an
 * appended page. Tapping a row opens the order detail screen by name through ActivityJumper. A
 * broadcast removes a row or rewrites its "state", and the receiver is registered after initView
 * and removed in onDestroyView.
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
import com.velnerix.yishequ.valfilter.my.MyNewOrderShopVF;
import com.velnerix.yishequ.valfilter.shop.OrderStateVF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyNewOrderFragment extends FragmentBase{

    private XfSimpleAdapter adapter;

    private HttpJsonUtils httpJsonUtils;

    private PullListPageHTemp<PullToRefreshListView, ListView> pblt;

    private Map<String,Object> params=new HashMap<String,Object>();

    private String state="0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState, R.layout.frm_my_order);
        // Replaces the "0" default with the caller's argument, which becomes the "state" request
        // parameter in initView; an absent key yields null.
        state=getArguments().getString("state");
        httpJsonUtils= HttpJsonManage.get("NO_CACHE");

        initView();
        // Registered after initView so the adapter that the receiver edits already exists.
        initBroadcast();

        return getViewRoot();
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in initBroadcast; Android throws IllegalArgumentException if
        // the receiver is not registered at this point.
        getActivity().unregisterReceiver(orderStateBroadcast);
        super.onDestroyView();
    }

    private void initBroadcast(){
        getActivity().registerReceiver(orderStateBroadcast,new IntentFilter("com.velnerix.yishequ.ORDER_STATE_CHANGE"));
    }

    private void initView() {
        adapter=new XfSimpleAdapter(getContext(),R.layout.item_my_new_order);

        adapter.put("merchantname",R.id.merchantname);
        adapter.put("state",R.id.state,new OrderStateVF(getContext()));
        // "shopnum" does not come from the server; it is filled in by resetSuccess below, for
        // appended pages too.
        adapter.put("shopnum",R.id.buynum,new FormatTestVF("共%s件商品"));
        // Each order's nested "list" of items is handed to its own filter for the recyclerview,
        // and resetSuccess reads the same key to count items.
        adapter.put("list",R.id.recyclerview,new MyNewOrderShopVF());
        adapter.put("exprefee",R.id.expressfee,new FormatTestVF("运费：￥%s"));
        adapter.put("totalprice",R.id.price,new FormatTestVF("付款：￥%s"));

        params.put("state", state);
        pblt = new PullListPageHTemp<PullToRefreshListView, ListView>(getViewRoot()
                , adapter,httpJsonUtils,ApiRequestParamFactory.instance
                , "getNewAllOrderByUser",params
                , new PageParamMap(8,1,"rows","page")
                , new DataMapAnalysis());

        // Attached before pullRefreshing() starts the first load.
        pblt.setOnHandleListener(new PullListPageHTemp.HandleListener() {
            @Override
            public void resetSuccess(Map<String, Object> data) {
                // sum up the bought quantities of each order's items
                List<Map<String,Object>> list=(List<Map<String,Object>>) data.get("data");
                for(int i=0;i<list.size();i++){
                    Map<String,Object> l=list.get(i);
                    List<Map<String,Object>> shops=(List<Map<String,Object>>)l.get("list");
                    int shopnum=0;
                    // Walks every item of one order; the count starts at 0 for each order, so an
                    // order with an empty list gets shopnum "0".
                    for(int j=0;j<shops.size();j++){
                        Map<String,Object> shop=shops.get(j);
                        // f_buynum is read through its string form; an order whose items have
                        // f_buynum 2 and 3 sums to 5.
                        shopnum+=Integer.parseInt(""+shop.get("f_buynum"));
                    }

                    // Written into the order map in place as text, so the example above stores "5"
                    // for the "shopnum" binding to display.
                    l.put("shopnum",""+shopnum);
                }
            }

            @Override
            public void resetFailure(Map<String, Object> data) {

            }

            @Override
            public void appendSuccess(Map<String, Object> data) {
                // Appended pages go through the same counting, so their rows also get shopnum.
                resetSuccess(data);
            }

            @Override
            public void appendFailure(Map<String, Object> data) {

            }
        });

        ListView listview=pblt.getListView();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                intent.putExtra("orderid",""+adapter.getDatas().get(position).get("id"));
                // The target activity is named by a string rather than a class; the id travels as
                // "orderid" and is converted by concatenation, so 42 becomes "42".
                ActivityJumper.jump("my.MyNewOrderInfoActivity", getContext(), intent);
            }
        });

        pblt.pullRefreshing();
    }

    private BroadcastReceiver orderStateBroadcast=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id=intent.getStringExtra("id");
            // A missing "state" extra reads as 0, which rewrites the row's state to 0 instead of
            // removing it; e.g. id "5" with state 4 sets that row's state to 4.
            int state=intent.getIntExtra("state",0);
            // a state of -1 removes the item from the list
            if(state==-1){
                adapter.del("id",id);
            }
            else{
                Map<String,Object> changeData=new HashMap<String,Object>();
                changeData.put("state",state);
                // Writes "state" on the row whose "id" equals the broadcast id.
                adapter.change("id",id,changeData);
            }
        }
    };

}
