/*
 * Lists a merchant's newest goods in a pull-to-refresh grid, using the same getGoodsByMerchant
 * request and page map as the all-goods tab. onCreateView reads merchantid from the host
 * activity's intent, creates the NO_CACHE client, builds the grid and starts the first refresh;
 * initView must run before resetData since it creates pblt. Unlike the all-goods tab there is no
 * sort spinner, price filter, store header or broadcast receiver; the order is fixed in params,
 * and each item also shows its creation time.
 */
package com.velnerix.yishequ.page.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dravirex.view.pullrefresh.ui.PullToRefreshGridView;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.base.FragmentBase;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.temp.pull.http.PullListPageHTemp;
import com.dravirex.xflibrary.temp.pull.page.PageParamMap;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.analysis.GetGoodsByMerchantAnalysis;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.valfilter.common.CountVF;
import com.velnerix.yishequ.valfilter.common.CreateTimeVF;
import com.velnerix.yishequ.valfilter.shop.BuyVF;
import com.velnerix.yishequ.valfilter.shop.HotVF;
import com.velnerix.yishequ.valfilter.shop.ShopImageVF;

import java.util.HashMap;
import java.util.Map;

public class StoreNewShopFragment extends FragmentBase {

    /**
     * Replaced in onCreateView by the host activity's "merchantid" extra.
     */
    private String merchantid = "";
    private Map<String, Object> info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState, R.layout.frm_store_new_shop);

        merchantid = getActivity().getIntent().getStringExtra("merchantid");

        // Must be set before initView, which hands the client to pblt.
        httpJsonUtils = HttpJsonManage.get("NO_CACHE");
        initView();
        resetData();
        return getViewRoot();
    }

    private XfSimpleAdapter adapter;
    private PullListPageHTemp<PullToRefreshGridView, GridView> pblt;
    /**
     * Request parameters handed to pblt; they are set once in initView and not changed afterwards.
     */
    private Map<String, Object> params = new HashMap<>();
    private HttpJsonUtils httpJsonUtils;


    private void initView() {
        adapter = new XfSimpleAdapter(getContext(), R.layout.item_new_shop);

        adapter.put("f_paynum", R.id.paynum, new CountVF());
        adapter.put("f_picurl", R.id.image, new ShopImageVF(getContext()));
        adapter.put("f_name", R.id.shopname);
        adapter.put("f_nprice", R.id.nprice);
        adapter.put("f_oprice", R.id.oprice);
        adapter.put("f_hot", R.id.hot, new HotVF());
        // Extra binding over the all-goods tab: f_created goes through CreateTimeVF into the
        // create view.
        adapter.put("f_created", R.id.create, new CreateTimeVF());
        adapter.put("id", R.id.buy, new BuyVF());

        params.put("merchantid", merchantid);
        // The order is fixed at "10" instead of coming from a sort spinner.
        params.put("order", "10");

        // pblt pages getGoodsByMerchant with params and fills adapter through
        // GetGoodsByMerchantAnalysis.
        pblt = new PullListPageHTemp<>(
                getViewRoot(),
                adapter,
                httpJsonUtils,
                ApiRequestParamFactory.instance,
                "getGoodsByMerchant",
                params,
                new PageParamMap(
                        8,
                        1,
                        "rows",
                        "page"),
                new GetGoodsByMerchantAnalysis());

        GridView gridView = pblt.getListView();
        gridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.shop_spacing));

        gridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.shop_spacing));
        //Item响应
        gridView.
                setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                           @Override
                                           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                               Intent intent = new Intent();
                                               // The id comes from the adapter row at the clicked
                                               // position, turned into text by the "" prefix.
                                               intent.putExtra("goodsid", "" + adapter.getDatas().get(position).get("id"));
                                               ActivityJumper.jump("shop.ShopInfoActivity", getContext(), intent);
                                           }
                                       }

        );

    }


    /**
     * Refreshes through pblt, so it is valid only after initView.
     */
    public void resetData() {
        pblt.pullRefreshing();
    }




}
