/*
 * Lists one merchant's goods in a pull-to-refresh grid and keeps the store's collect and call
 * buttons working above it. onCreateView reads merchantid from the host activity's intent, then
 * builds the sort spinner and the grid, starts the first refresh, wires the store buttons and
 * registers a receiver, in that order. The shared params map carries merchantid, the chosen sort
 * order and the filter's price bounds, and each change to it is followed by pullRefreshing. The
 * first successful refresh fills info, which the call button and the collect button's state read,
 * while collect toggles are applied only when a matching broadcast comes in.
 */
package com.velnerix.yishequ.page.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.view.pullrefresh.ui.PullToRefreshGridView;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.base.FragmentBase;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.http.PullListPageHTemp;
import com.dravirex.xflibrary.temp.pull.page.PageParamMap;
import com.dravirex.xflibrary.tool.AppAdaTool;
import com.dravirex.xflibrary.tool.MapTool;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.analysis.GetGoodsByMerchantAnalysis;
import com.velnerix.yishequ.callback.TextViewCallback;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.BroadcastSender;
import com.velnerix.yishequ.manage.PhoneCallHelper;
import com.velnerix.yishequ.service.LoadData;
import com.velnerix.yishequ.utils.XfSpinner;
import com.velnerix.yishequ.valfilter.common.CountVF;
import com.velnerix.yishequ.valfilter.shop.BuyVF;
import com.velnerix.yishequ.valfilter.shop.HotVF;
import com.velnerix.yishequ.valfilter.shop.ShopImageVF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreAllShopFragment extends FragmentBase {

    /**
     * Merchant whose goods and store status are shown; replaced in onCreateView by the host
     * activity's "merchantid" extra and compared against incoming broadcasts.
     */
    private String merchantid = "";
    /**
     * Store details from the "data" entry of the last successful reset; null until the first one
     * arrives, and read by the call button.
     */
    private Map<String, Object> info;
    /**
     * One receiver instance for the fragment's life, registered in initBroadcast and unregistered
     * in onDestroyView.
     */
    private CollectionBroadcast collectionBroadcast = new CollectionBroadcast();


    /**
     * Request code for the price filter screen; onActivityResult acts only on results carrying
     * this value.
     */
    public static final int requestCode = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState, R.layout.frm_store_all_shop);

        merchantid = getActivity().getIntent().getStringExtra("merchantid");

        // The NO_CACHE client must exist before initView, which hands it to pblt.
        httpJsonUtils = HttpJsonManage.get("NO_CACHE");
        // The spinner is built first so that "order" is already in params when initView hands the
        // map to pblt.
        initSalesOrderSpinner();
        initView();
        // Needs pblt from initView; the collect button's state is set only when this refresh
        // succeeds.
        resetData();
        initStore();
        initBroadcast();
        return getViewRoot();
    }

    @Override
    public void onDestroyView() {
        // This pairs with the registration in initBroadcast, made each time the view is created.
        getActivity().unregisterReceiver(collectionBroadcast);
        super.onDestroyView();
    }

    private void initBroadcast() {
        getActivity().registerReceiver(collectionBroadcast, new IntentFilter("com.velnerix.yishequ.STORE_COLLECTION"));
    }

    /**
     * Keeps the collect button in step with toggles sent as broadcasts: only one whose "id" equals
     * this merchant updates it, so toggles for other stores are ignored, and a missing "id" never
     * matches.
     */
    private class CollectionBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (merchantid.equals(intent.getStringExtra("id"))) {
                collection(intent.getStringExtra("isCollection"));
            }
        }
    }

    /**
     * The collect and call buttons are looked up through getActivity, so they belong to the host
     * activity's layout rather than the fragment root.
     */
    private void initStore() {
        getActivity().findViewById(R.id.btn_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("store");
                mapParams.put("storetype", "1");
                mapParams.put("storeid", merchantid);

                // A successful toggle does not change the button here; it only announces the new
                // state, and CollectionBroadcast applies it when the broadcast arrives.
                httpJsonUtils.sendPost(
                        ApiRequestParamFactory.instance.getUrl("store"),
                        mapParams,
                        new RequestMapCallBack(StoreAllShopFragment.this.getContext()) {
                            @Override
                            public void onHandleSuccess(Map<String, Object> data) {
                                // Prefixing "" turns whatever the server returns, number or
                                // string, into text, so a value of 1 becomes "1" and matches
                                // collection's check.
                                String isstore = "" + data.get("data");

                                BroadcastSender.sendStoreCollection(StoreAllShopFragment.this.getContext(), merchantid, isstore);

                            }

                            @Override
                            public void onHandleFailure(Map<String, Object> data) {

                            }
                        }.addRequestMapCallBack(new TextViewCallback((TextView) v))
                );
            }
        });


        getActivity().findViewById(R.id.btn_callphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number comes from info as filled by the last successful refresh, under the
                // "telphone" key.
                String telphone = "" + MapTool.getVal(info, "telphone");
                PhoneCallHelper.callStorePhone(getActivity(), telphone);
            }
        });

    }

    /**
     * Opens the price filter with the bounds now in use, so that screen starts from them; a bound
     * never set is sent as an empty string rather than "null".
     */
    @OnClick(value = {R.id.btn_filter})
    private void filter(View v) {
        Intent intent = new Intent();
        intent.putExtra("lower", params.get("lower") == null ? "" : "" + params.get("lower"));
        intent.putExtra("upper", params.get("upper") == null ? "" : "" + params.get("upper"));
        // The result comes back to onActivityResult under requestCode.
        ActivityJumper.jump("shop.StoreShopFilterActivity", StoreAllShopFragment.this, intent, true, requestCode);
    }


    private XfSimpleAdapter adapter;
    private PullListPageHTemp<PullToRefreshGridView, GridView> pblt;

    private void initView() {
        adapter = new XfSimpleAdapter(getContext(), R.layout.item_shop);

        adapter.put("f_paynum", R.id.paynum, new CountVF());
        adapter.put("f_picurl", R.id.image, new ShopImageVF(getContext()));
        adapter.put("f_name", R.id.shopname);
        adapter.put("f_nprice", R.id.nprice);
        adapter.put("f_oprice", R.id.oprice);
        adapter.put("f_hot", R.id.hot, new HotVF());
        adapter.put("id", R.id.buy, new BuyVF());

        params.put("merchantid", merchantid);
        // pblt pages the getGoodsByMerchant request with params and fills adapter through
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
                                               // The goods id is read from the adapter's row at the
                                               // clicked position, so it matches the item shown;
                                               // the "" prefix makes it text even when the value is
                                               // numeric.
                                               intent.putExtra("goodsid", "" + adapter.getDatas().get(position).get("id"));
                                               ActivityJumper.jump("shop.ShopInfoActivity", getContext(), intent);
                                           }
                                       }

        );
        pblt.setOnHandleListener(new PullListPageHTemp.HandleListener() {
            @Override
            public void resetSuccess(Map<String, Object> data) {

                // The store's details arrive with the goods reply; keeping them in info lets the
                // call button use them later.
                info = (Map<String, Object>) data.get("data");
                // A missing "isstore" becomes the text "null", which collection treats as not
                // collected.
                String isstore = "" + info.get("isstore");
                collection(isstore);
                // The store header is shown only once a reset has succeeded.
                getActivity().findViewById(R.id.store_info).setVisibility(View.VISIBLE);
            }

            @Override
            public void resetFailure(Map<String, Object> data) {

            }

            @Override
            public void appendSuccess(Map<String, Object> data) {

            }

            @Override
            public void appendFailure(Map<String, Object> data) {

            }
        });
    }

    /**
     * Sets the collect button from a state string: "1" selects it and shows "取消收藏", and any other
     * value, including "null", clears it and shows "收藏". Called after a successful refresh and for
     * each matching broadcast.
     */
    public void collection(String isstore) {
        TextView btn_collection = (TextView) getActivity().findViewById(R.id.btn_collection);
        if ("1".equals(isstore)) {
            btn_collection.setSelected(true);
            btn_collection.setText("取消收藏");
        } else {
            btn_collection.setSelected(false);
            btn_collection.setText("收藏");
        }
    }

    /**
     * Starts a refresh through pblt, so it must not run before initView has created it.
     */
    public void resetData() {
        pblt.pullRefreshing();
    }

    private XfSpinner salesOrderSpinner;
    /**
     * Request parameters handed to pblt: merchantid, order, and after filtering lower and upper.
     * Each change is written into this same map and followed by pullRefreshing.
     */
    private Map<String, Object> params = new HashMap<>();
    private HttpJsonUtils httpJsonUtils;


    @ViewInject(R.id.btn_filter)
    private TextView btn_filter;
    @ViewInject(R.id.btn_sales_order)
    private TextView btn_sales_order;
    private View bar_top_ok;

    /**
     * Builds the sort dropdown on btn_sales_order from LoadData's list, spanning the screen width.
     */
    private void initSalesOrderSpinner() {
        //销量排行
        List<Map<String, Object>> list = LoadData.getSalesOrderType();
        salesOrderSpinner = new XfSpinner(
                getContext(),
                R.layout.pop_list3,
                R.layout.item_spinner_daf3,
                list,
                "name", btn_sales_order,
                getResources().getDrawable(
                        R.drawable.ic_global_arrow_lan_fold_normal),
                getResources().getDrawable(
                        R.drawable.ic_global_arrow_lan_unfold_normal)
        );

        salesOrderSpinner.setWidth(AppAdaTool.getScreenW(getContext()));

        //事件
        salesOrderSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips a selection made before initView has created pblt; the default order is
                // put into params directly below in any case.
                if (pblt != null) {
                    params.put("order", salesOrderSpinner.getSelected("id"));
                    pblt.pullRefreshing();
                }
            }
        });
        //默认
        salesOrderSpinner.setSelection(0);
        params.put("order", salesOrderSpinner.getSelected("id"));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("StoreAllShopFragment.requestCode:"+StoreAllShopFragment.requestCode+",requestCode:" + requestCode + ",resultCode:" + resultCode);

        // The parameter shadows the constant, so the class name is needed to compare against the
        // filter's request code.
        if (requestCode == StoreAllShopFragment.requestCode) {
            switch (resultCode) {
                // Only the filter screen's own result code applies the bounds; any other result
                // code leaves params and the grid unchanged.
                case StoreShopFilterActivity.resultCode:
                    // Both bounds are replaced together and the grid is refreshed with them.
                    params.put("lower", data.getStringExtra("lower"));
                    params.put("upper", data.getStringExtra("upper"));
                    pblt.pullRefreshing();
                    break;
            }
        }
    }
}
