/*
 * Shows a paged, pull-to-refresh grid of goods loaded through the "getGoodsByName" request,
 * filtered by name, type, price bounds and order values held in one params map. onCreate fills
 * params from the launching intent, builds the adapter and pager, takes the first order from the
 * sales spinner, and then starts the first refresh. Each filter control either edits params and
 * refreshes directly, or opens another screen with requestCode 500, and onActivityResult merges
 * that screen's result into params before refreshing.
 */
package com.velnerix.yishequ.page.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.view.pullrefresh.ui.PullToRefreshGridView;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.analysis.impl.DataMapAnalysis;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.temp.pull.http.PullListPageHTemp;
import com.dravirex.xflibrary.temp.pull.page.PageParamMap;
import com.dravirex.xflibrary.tool.AppAdaTool;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.service.LoadData;
import com.velnerix.yishequ.utils.XfSpinner;
import com.velnerix.yishequ.valfilter.common.CountVF;
import com.velnerix.yishequ.valfilter.shop.BuyVF;
import com.velnerix.yishequ.valfilter.shop.HotVF;
import com.velnerix.yishequ.valfilter.shop.ShopImageVF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_shop_search_list)
public class ShopSearchListActivity extends HttpActivity
{

    /**
     * Query values for the goods request; every filter handler writes here and then calls
     * pullRefreshing.
     */
    private Map<String, Object> params = new HashMap<String, Object>();
    /**
     * One code for the search, type and filter screens, so onActivityResult tells their results
     * apart by resultCode alone.
     */
    private static final int requestCode = 500;

    private XfSimpleAdapter adapter;
    /**
     * Pager that runs the request, paging and grid; it is only assigned in initView, so anything
     * calling pullRefreshing must run after initView.
     */
    private PullListPageHTemp<PullToRefreshGridView, GridView> pblt;
    private View bar_top_ok;
    @ViewInject(R.id.btn_sales_order)
    private TextView btn_sales_order;
    private XfSpinner salesOrderSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BarTool.create(getContext()).back();
        // params is filled before initView because the pager is built with that map, and resetData
        // comes last so the first load already carries name, type and order.
        setParams();
        initView();
        initSalesOrderSpinner();
        initType();

        resetData();
    }

    /**
     * 准备查询参数
     */
    private void setParams()
    {
        String name = this.getIntent().getStringExtra("name");
        String type = this.getIntent().getStringExtra("id");
        // Missing or empty extras are skipped, so the request then has no name or type key.
        // Example: name "tea" with no id gives params {name=tea}.
        if (name != null && !"".equals(name))
        {
            params.put("name", name);
        }
        if (type != null && !"".equals(type))
        {
            params.put("type", type);
        }
    }

    private void initView()
    {
        adapter = new XfSimpleAdapter(getContext(), R.layout.item_shop);
        adapter.put("f_paynum", R.id.paynum, new CountVF());// 付款人数
        adapter.put("f_picurl", R.id.image, new ShopImageVF(getContext()));// 商品图片
        adapter.put("f_name", R.id.shopname);// 商品名称
        adapter.put("f_nprice", R.id.nprice);// 新价格
        adapter.put("f_oprice", R.id.oprice);// 旧价格
        adapter.put("f_hot", R.id.hot, new HotVF());// 热销
        adapter.put("id", R.id.buy, new BuyVF());// 购买

        pblt = new PullListPageHTemp<PullToRefreshGridView, GridView>(this, adapter, httpNoCache, ApiRequestParamFactory.instance, "getGoodsByName", params, new PageParamMap(8, 1, "rows", "page"), new DataMapAnalysis());
        GridView gridView = pblt.getListView();
        gridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.shop_spacing));
        gridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.shop_spacing));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                // The row is found by grid position in the adapter's data, and the id becomes a
                // string by concatenation, so 42 becomes "42" and a missing id becomes "null".
                intent.putExtra("goodsid", "" + adapter.getDatas().get(position).get("id"));
                ActivityJumper.jump("shop.ShopInfoActivity", getContext(), intent);
            }
        });
    }

    /**
     * 进入商品搜索界面
     */
    @OnClick(R.id.iv_search)
    private void search(View v)
    {
        // Opened for result; the name it returns is applied in onActivityResult.
        ActivityJumper.jump("shop.ShopSearchActivity", getContext(), new Intent(), true, requestCode);
    }

    /**
     * 按最新上架排序
     */
    @OnClick(R.id.btn_new)
    private void newshop(View v)
    {
        // Replaces whatever order the sales spinner set with a fixed value, then refreshes.
        params.put("order", "10");
        pblt.pullRefreshing();
    }

    /**
     * 初始化店铺类型
     */
    private void initType()
    {
        bar_top_ok = findViewById(R.id.bar_top_ok);
        // The bar button is hidden but still gets a listener that opens the type picker; the type
        // it returns is handled in onActivityResult.
        bar_top_ok.setVisibility(View.INVISIBLE);
        bar_top_ok.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                ActivityJumper.jump("shop.StoreShopTypeActivity", getContext(), intent, true, requestCode);
            }
        });

    }

    /**
     * 进入筛选进一步价格范围的界面
     */
    @OnClick(R.id.btn_filter)
    private void filter(View v)
    {
        Intent intent = new Intent();
        // Current bounds are passed as strings, with "" for an absent key, so the filter screen
        // never gets the text "null".
        intent.putExtra("lower", params.get("lower") == null ? "" : "" + params.get("lower"));
        intent.putExtra("upper", params.get("upper") == null ? "" : "" + params.get("upper"));
        ActivityJumper.jump("shop.StoreShopFilterActivity", this, intent, true, requestCode);
    }

    public void resetData()
    {
        pblt.pullRefreshing();
    }

    /**
     * 设置销量排序
     */
    @SuppressWarnings("deprecation")
    private void initSalesOrderSpinner()
    {
        List<Map<String, Object>> types = LoadData.getSalesOrderType();
        // The listener checks pblt because pblt is only assigned in initView; entry 0's id is
        // stored before resetData, so the first request is already ordered.
        salesOrderSpinner = new XfSpinner(getContext(), R.layout.pop_list3, R.layout.item_spinner_daf3, types, "name", btn_sales_order, getResources().getDrawable(R.drawable.ic_global_arrow_lan_fold_normal), getResources().getDrawable(R.drawable.ic_global_arrow_lan_unfold_normal));
        salesOrderSpinner.setWidth(AppAdaTool.getScreenW(getContext()));
        salesOrderSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (pblt != null)
                {
                    params.put("order", salesOrderSpinner.getSelected("id"));
                    pblt.pullRefreshing();
                }
            }
        });
        salesOrderSpinner.setSelection(0);
        params.put("order", salesOrderSpinner.getSelected("id"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The parameter hides the static field, so the field is named through the class; results
        // for any other request code are ignored.
        if (requestCode == ShopSearchListActivity.requestCode)
        {
            switch (resultCode)
            {
                case StoreShopFilterActivity.resultCode:// 筛选范围
                    params.put("lower", data.getStringExtra("lower"));
                    params.put("upper", data.getStringExtra("upper"));
                    pblt.pullRefreshing();
                    break;
                // Choosing a type sets the price bounds and name to empty strings rather than
                // removing them, so those keys are still sent, with empty values.
                case StoreShopTypeActivity.resultCode:// 筛选分类
                    params.put("lower", "");
                    params.put("upper", "");
                    params.put("name", "");
                    params.put("type", data.getStringExtra("id"));
                    pblt.pullRefreshing();
                    break;
                case ShopSearchActivity.resultCode:// 搜索商品名
                    // Only the name changes; the type and price bounds chosen earlier stay in
                    // effect.
                    params.put("name", data.getStringExtra("name"));
                    pblt.pullRefreshing();
                default:
                    break;
            }
        }
    }
}
