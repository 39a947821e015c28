/*
 * Shows the user's saved goods (favorites type 2) in a paged pull-to-refresh grid and lets the
 * user remove several of them at once. Loading and paging are done by PullListPageHTemp against
 * getStoreDeatil. The handle listener marks every row of each loaded page as unchecked. The edit
 * button shows or hides the delete bar and the shared CheckVF. The delete button gathers the ids
 * of checked rows and POSTs them to delStore, then hides the check state and reloads on success.
 * Tapping a cell opens shop.ShopInfoActivity for that goods id.
 */
package com.velnerix.yishequ.page.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.view.pullrefresh.ui.PullToRefreshGridView;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.analysis.impl.DataMapAnalysis;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.http.PullListPageHTemp;
import com.dravirex.xflibrary.temp.pull.page.PageParamMap;
import com.dravirex.xflibrary.tool.MapTool;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.valfilter.common.CheckVF;
import com.velnerix.yishequ.valfilter.common.CountVF;
import com.velnerix.yishequ.valfilter.shop.BuyVF;
import com.velnerix.yishequ.valfilter.shop.HotVF;
import com.velnerix.yishequ.valfilter.shop.ShopImageVF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_collection_shop_list)
public class CollectionShopListActivity extends HttpActivity {

    private PullListPageHTemp<PullToRefreshGridView, GridView> pblt;
    private XfSimpleAdapter adapter;
    /**
     * Extra request parameters handed to the paging template; type 2 is what separates this list
     * from the store favorites, which use 1.
     */
    private Map<String, Object> params = new HashMap<>();
    @ViewInject(R.id.ll_del)
    private LinearLayout ll_del;
    /**
     * The same CheckVF instance is bound to the checked column and toggled by btn_edit and
     * btn_del, so show and hidden act on how that column is drawn.
     */
    private CheckVF checked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarTool.create(getContext()).back();
        initView();
        resetData();
    }


    private void initView() {
        checked = new CheckVF("checked");

        adapter = new XfSimpleAdapter(getContext(),
                R.layout.item_shop_edit);
        adapter.put("f_paynum", R.id.paynum, new CountVF());
        adapter.put("f_picurl", R.id.image, new ShopImageVF(getContext()));
        adapter.put("f_name", R.id.shopname);
        adapter.put("f_nprice", R.id.nprice);
        adapter.put("f_oprice", R.id.oprice);
        adapter.put("f_hot", R.id.hot, new HotVF());
        adapter.put("id", R.id.buy, new BuyVF());
        adapter.put("checked", R.id.select_pic_check, checked);

        params.put("type", 2);
        // Template that performs the getStoreDeatil requests itself, using the no-cache client,
        // params and paging keys rows/page, and parses responses with DataMapAnalysis.
        pblt = new PullListPageHTemp<>(this, adapter, httpNoCache, ApiRequestParamFactory.instance, "getStoreDeatil", params, new PageParamMap(8, 1, "rows", "page"), new DataMapAnalysis());

        GridView gridView = pblt.getListView();
        gridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.shop_spacing));
        gridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.shop_spacing));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The id is sent as a string extra; a missing id becomes "null".
                intent.putExtra("goodsid", "" + adapter.getDatas().get(position).get("id"));
                ActivityJumper.jump("shop.ShopInfoActivity", getContext(), intent);
            }
        });

        pblt.setOnHandleListener(new PullListPageHTemp.HandleListener() {
            @Override
            public void resetSuccess(Map<String, Object> data) {
                // Seeds every newly loaded row with checked=false, the flag that btn_del later
                // reads; the same is done for appended pages.
                MapTool.addAttr((List<Map<String, Object>>) data.get("data"), "checked", false);
            }

            @Override
            public void resetFailure(Map<String, Object> data) {

            }

            @Override
            public void appendSuccess(Map<String, Object> data) {
                MapTool.addAttr((List<Map<String, Object>>) data.get("data"), "checked", false);
            }

            @Override
            public void appendFailure(Map<String, Object> data) {

            }
        });

    }

    public void resetData() {
        pblt.pullRefreshing();
    }

    @OnClick(R.id.btn_edit)
    private void btn_edit(View v) {
        Button btn = (Button) v;
        // The button's current label is the state: the first label means edit mode is off, so the
        // click turns it on and swaps in the other label.
        if ("编辑".equals(btn.getText().toString())) {
            btn.setText("取消");
            ll_del.setVisibility(View.VISIBLE);
            checked.show();
        } else {
            btn.setText("编辑");
            ll_del.setVisibility(View.GONE);
            checked.hidden();
        }
    }

    @OnClick(R.id.btn_del)
    private void btn_del(View v) {
        Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("delStore");
        StringBuffer storeid = new StringBuffer();
        for (Map<String, Object> map : adapter.getDatas()) {
            // A row without a checked entry counts as unchecked, so it is never sent for deletion.
            Boolean checked = map.get("checked") == null ? false : (Boolean) map.get("checked");
            if (checked) {
                // Builds a comma-separated list; for example, checked ids 5 and 9 give "5,9,"
                // here.
                storeid.append(map.get("id") + ",");
            }
        }
        if (storeid.length() > 0) {
            // Removes the trailing comma, so "5,9," becomes "5,9" before it is sent as storeid.
            storeid.deleteCharAt(storeid.length() - 1);
            // Type "2" matches the goods favorites loaded by this screen.
            mapParams.put("type", "2");
            mapParams.put("storeid", storeid.toString());
            httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("delStore"), mapParams, new RequestMapCallBack(getContext()) {
                @Override
                public void onHandleSuccess(Map<String, Object> data) {
                    // Qualified with the outer class so the call reaches the activity's CheckVF
                    // field from inside the callback.
                    CollectionShopListActivity.this.checked.hidden();
                    CollectionShopListActivity.this.resetData();
                }

                @Override
                public void onHandleFailure(Map<String, Object> data) {

                }
            }.addRequestMapCallBack(new DialogProgressCallback(getContext(), "处理中...")));
        } else {
            // Reached when no row is checked; no request is sent.
            ToastUtils.showShort(getContext(), "请选择要取消的商品");
        }
    }
}
