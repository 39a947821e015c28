/*
 * Shows the user's favorite stores (favorites type 1) in a paged pull-to-refresh list; each row
 * shows the merchant name and a horizontal strip of that store's goods. Loading and paging go
 * through PullListPageHTemp against getStoreDeatil. Each loaded page has checked=false added to
 * its rows. The edit button toggles the delete bar and the shared CheckVF. The delete button sends
 * the checked rows' ids to delStore with type "1" and reloads on success. Tapping a row opens
 * shop.StoreListActivity for that merchant.
 */
package com.velnerix.yishequ.page.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.view.pullrefresh.ui.PullToRefreshListView;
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
import com.velnerix.yishequ.valfilter.shop.ShopHorizontalVF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_collection_store_list)
public class CollectionStoreListActivity extends HttpActivity {

    private PullListPageHTemp<PullToRefreshListView, ListView> pblt;
    private XfSimpleAdapter adapter;
    /**
     * Type 1 selects store favorites from getStoreDeatil; the goods screen uses 2 with the same
     * endpoint.
     */
    private Map<String, Object> params = new HashMap<>();
    @ViewInject(R.id.ll_del)
    private LinearLayout ll_del;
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

        // The merchantname key is bound to sellername through the constructor arrays; the goods
        // list and the checked flag are bound below with their own filters.
        adapter = new XfSimpleAdapter(getContext(),
                R.layout.item_seller, new String[]{"merchantname"},
                new Integer[]{R.id.sellername});
        // ShopHorizontalVF renders the row's goods value into the nested horizontal list.
        adapter.put("goods", R.id.horizontalListView,
                new ShopHorizontalVF(getContext()));
        adapter.put("checked", R.id.select_pic_check, checked);

        params.put("type", 1);
        // The template issues the requests itself, with the no-cache client, params and rows/page
        // paging, and parses responses with DataMapAnalysis.
        pblt = new PullListPageHTemp<>(this, adapter, httpNoCache, ApiRequestParamFactory.instance, "getStoreDeatil", params, new PageParamMap(8, 1, "rows", "page"), new DataMapAnalysis());

        ListView listView = pblt.getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The row's merchantid, not its id, identifies the store to open; id is what
                // deletion sends.
                intent.putExtra("merchantid", "" + adapter.getDatas().get(position).get("merchantid"));
                ActivityJumper.jump("shop.StoreListActivity", getContext(), intent);
            }
        });

        pblt.setOnHandleListener(new PullListPageHTemp.HandleListener() {
            @Override
            public void resetSuccess(Map<String, Object> data) {
                // Gives each row of a loaded page checked=false so btn_del starts from a fully
                // unchecked list; appended pages get the same.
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
        // The button label holds the mode: the first label turns on delete mode and switches the
        // label, and anything else turns it off.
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
            // A missing checked entry is treated as false.
            Boolean checked = map.get("checked") == null ? false : (Boolean) map.get("checked");
            if (checked) {
                // For checked ids 3 and 7 the buffer becomes "3,7,"; the trailing comma is removed
                // below, leaving "3,7".
                storeid.append(map.get("id") + ",");
            }
        }
        if (storeid.length() > 0) {
            storeid.deleteCharAt(storeid.length() - 1);
            // Type "1" ties the deletion to store favorites.
            mapParams.put("type", "1");
            mapParams.put("storeid", storeid.toString());
            httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("delStore"), mapParams, new RequestMapCallBack(getContext()) {
                @Override
                public void onHandleSuccess(Map<String, Object> data) {
                    // The activity's CheckVF field is named explicitly from inside the callback;
                    // after hiding it, the list is reloaded from the server.
                    CollectionStoreListActivity.this.checked.hidden();
                    CollectionStoreListActivity.this.resetData();
                }

                @Override
                public void onHandleFailure(Map<String, Object> data) {

                }
            }.addRequestMapCallBack(new DialogProgressCallback(getContext(), "处理中...")));
        } else {
            // No request is made when nothing is checked.
            ToastUtils.showShort(getContext(), "请选择要取消的商品");
        }
    }
}
