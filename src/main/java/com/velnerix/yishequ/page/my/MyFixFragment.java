/*
 * Shows one paged list of the user's repair requests, filtered by the "state" argument, and
 * updates rows when repair state broadcasts arrive. onCreateView reads the argument, binds fields,
 * builds the PullListPageHTemp that posts "repairList" with that state, starts the first refresh
 * and then registers the receiver. Tapping a row opens FixInfoActivity with the row's id under
 * "repairid". A broadcast whose state is -1 drops the matching row; any other value is written to
 * that row's "f_status".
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
import com.velnerix.yishequ.valfilter.shop.FixStateVF;
import com.velnerix.yishequ.valfilter.shop.FixTypeVF;
import com.velnerix.yishequ.valfilter.shop.ShopImage2VF;

import java.util.HashMap;
import java.util.Map;

public class MyFixFragment extends FragmentBase{

    private XfSimpleAdapter adapter;

    private HttpJsonUtils httpJsonUtils;

    private PullListPageHTemp<PullToRefreshListView, ListView> pblt;

    /**
     * Parameters reused by the pager for every page request; only "state" is set, in initView.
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
        // Replaces the "0" default; if the arguments lack "state", getString returns null and
        // params carries null.
        state=getArguments().getString("state");
        httpJsonUtils= HttpJsonManage.get("NO_CACHE");

        // The adapter must exist before initBroadcast registers the receiver that calls
        // adapter.del and adapter.change.
        initView();
        initBroadcast();

        return getViewRoot();
    }

    @Override
    public void onDestroyView() {
        // Matches the single registration made in initBroadcast; unregistering a receiver that was
        // never registered makes Android throw IllegalArgumentException.
        getActivity().unregisterReceiver(fixStateBroadcast);
        super.onDestroyView();
    }

    private void initBroadcast(){
        // Registered on the host activity for FIX_STATE_CHANGE broadcasts.
        getActivity().registerReceiver(fixStateBroadcast,new IntentFilter("com.velnerix.yishequ.FIX_STATE_CHANGE"));
    }

    private void initView() {
        // The status field here is keyed "f_status", the same key the receiver rewrites, so the
        // FixStateVF binding shows broadcast updates.
        adapter=new XfSimpleAdapter(getContext(),R.layout.item_fix_look);
        adapter.put("f_status", R.id.hot, new FixStateVF(getContext()));
        adapter.put("f_picurl", R.id.image, new ShopImage2VF());
        adapter.put("f_created",R.id.tv_time);
        adapter.put("f_content",R.id.tv_content);
        adapter.put("f_type", R.id.tv_type, new FixTypeVF());

        params.put("state", state);
        // Built after params holds "state", so every request sent by the pager carries the
        // fragment's filter.
        pblt = new PullListPageHTemp<PullToRefreshListView, ListView>(getViewRoot()
                , adapter,httpJsonUtils,ApiRequestParamFactory.instance
                , "repairList",params
                , new PageParamMap(8,1,"rows","page")
                , new DataMapAnalysis());

        ListView listview=pblt.getListView();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getContext(), FixInfoActivity.class);
                // Concatenation turns the id into text: an id of 42 is sent as "42", and a missing
                // id as "null".
                intent.putExtra("repairid",""+adapter.getDatas().get(position).get("id"));
                startActivity(intent);
            }
        });

        // Triggers the first load once adapter bindings, params and the click listener are set.
        pblt.pullRefreshing();
    }


    private BroadcastReceiver fixStateBroadcast=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id=intent.getStringExtra("id");
            // A missing "state" extra reads as 0, which writes 0 into f_status instead of removing
            // the row; e.g. id "9" with state 3 sets that row's f_status to 3.
            int state=intent.getIntExtra("state",0);
            // a state of -1 removes the item from the list
            if(state==-1){
                adapter.del("id",id);
            }
            else{
                Map<String,Object> changeData=new HashMap<String,Object>();
                changeData.put("f_status",state);
                // Writes "f_status" on the row whose "id" equals the broadcast id.
                adapter.change("id",id,changeData);
            }
        }
    };

}
