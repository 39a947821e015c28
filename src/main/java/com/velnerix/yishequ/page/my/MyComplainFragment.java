/*
 * Shows one paged list of the user's complaints, filtered by the "state" argument, and keeps it in
 * step with complaint state broadcasts. onCreateView reads the argument, binds row fields to
 * views, and builds the PullListPageHTemp that posts "complainList" with that state. It then
 * starts the first refresh and registers the receiver. Tapping a row opens ComplainInfoActivity
 * with that row's id. A broadcast either drops a row or rewrites its "f_state", matching rows on
 * "id", and the receiver lives only as long as the fragment's view.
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
import com.velnerix.yishequ.valfilter.shop.ComplainStateVF;
import com.velnerix.yishequ.valfilter.shop.ComplainTypeVF;
import com.velnerix.yishequ.valfilter.shop.ShopImage2VF;

import java.util.HashMap;
import java.util.Map;

public class MyComplainFragment extends FragmentBase{

    private XfSimpleAdapter adapter;

    private HttpJsonUtils httpJsonUtils;

    private PullListPageHTemp<PullToRefreshListView, ListView> pblt;

    /**
     * Request parameters handed to the pager; initView puts only "state" into it, once.
     */
    private Map<String,Object> params=new HashMap<String,Object>();

    private String state="0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState, R.layout.frm_my_order);
        // Overwrites the "0" default with the caller's argument; Bundle.getString gives null when
        // the key is absent, and that null is what params then carries.
        state=getArguments().getString("state");
        httpJsonUtils= HttpJsonManage.get("NO_CACHE");

        // initView runs before initBroadcast so the adapter exists before any broadcast can reach
        // the receiver that edits it.
        initView();
        initBroadcast();

        return getViewRoot();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initBroadcast; Android throws IllegalArgumentException
        // when unregistering a receiver that is not registered, so the two calls must stay matched
        // per view.
        getActivity().unregisterReceiver(complainStateBroadcast);
        super.onDestroyView();
    }

    private void initBroadcast(){
        getActivity().registerReceiver(complainStateBroadcast,new IntentFilter("com.velnerix.yishequ.COMPLAIN_STATE_CHANGE"));
    }

    private void initView() {
        // Each put ties a key of the row map to a view id in item_complain_look; where a third
        // argument is given, that field's value goes through the given filter object.
        adapter=new XfSimpleAdapter(getContext(),R.layout.item_complain_look);
        adapter.put("f_state", R.id.hot, new ComplainStateVF(getContext()));
        adapter.put("f_picurl", R.id.image, new ShopImage2VF());
        adapter.put("f_created",R.id.tv_time);
        adapter.put("f_content",R.id.tv_content);
        adapter.put("f_type", R.id.tv_type, new ComplainTypeVF());

        params.put("state", state);
        pblt = new PullListPageHTemp<PullToRefreshListView, ListView>(getViewRoot()
                , adapter,httpJsonUtils,ApiRequestParamFactory.instance
                , "complainList",params
                , new PageParamMap(8,1,"rows","page")
                , new DataMapAnalysis());

        ListView listview=pblt.getListView();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getContext(), ComplainInfoActivity.class);
                // The id is turned into a string by concatenation, so an id of 42 becomes "42" and
                // a missing id becomes "null".
                intent.putExtra("complainid",""+adapter.getDatas().get(position).get("id"));
                startActivity(intent);
            }
        });

        // Starts the first load only after the adapter, params and click listener are all in
        // place.
        pblt.pullRefreshing();
    }


    private BroadcastReceiver complainStateBroadcast=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id=intent.getStringExtra("id");
            // getIntExtra falls back to 0, so an intent without "state" sets f_state to 0 rather
            // than removing the row; e.g. id "7" with state 2 sets that row's f_state to 2.
            int state=intent.getIntExtra("state",0);
            // a state of -1 removes the item from the list
            if(state==-1){
                adapter.del("id",id);
            }
            else{
                Map<String,Object> changeData=new HashMap<String,Object>();
                changeData.put("f_state",state);
                adapter.change("id",id,changeData);
            }
        }
    };

}
