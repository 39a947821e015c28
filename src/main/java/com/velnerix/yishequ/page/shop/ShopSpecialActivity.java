/*
 * Shows the special-goods grid for the selected village, loaded page by page through the
 * "getAllSpecialGoodList" request, using one params map of village, order, type, name and price
 * bounds. onCreate sets up the sales-order spinner, then builds the adapter and pager, then starts
 * the first refresh. Each successful refresh stores the goodstype list from the response, and the
 * type button later sends that list to the type picker as JSON. The filter, type and search
 * screens are opened with requestCode 1001, and onActivityResult folds their results into params
 * and calls resetData.
 */
package com.velnerix.yishequ.page.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.view.pullrefresh.ui.PullToRefreshGridView;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.temp.pull.http.PullListPageHTemp;
import com.dravirex.xflibrary.tool.AppAdaTool;
import com.dravirex.xflibrary.tool.JsonTool;
import com.velnerix.yishequ.MyApp;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.analysis.GetGoodsByMerchantAnalysis;
import com.velnerix.yishequ.helper.PageTJParamMap;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.service.LoadData;
import com.velnerix.yishequ.utils.XfSpinner;
import com.velnerix.yishequ.valfilter.common.CountVF;
import com.velnerix.yishequ.valfilter.shop.BuyVF;
import com.velnerix.yishequ.valfilter.shop.HotVF;
import com.velnerix.yishequ.valfilter.shop.ShopImageVF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_shop_special)
public class ShopSpecialActivity extends HttpActivity
{

    /**
     * Request values: the spinner writes order, initView writes villageid, and the result handlers
     * write or remove type, name, lower and upper.
     */
    private Map<String, Object> params = new HashMap<String, Object>();
    /**
     * Data map from the latest successful refresh; it is only read to get goodstype.
     */
    private Map<String, Object> info;
    /**
     * Starts empty, so pressing the type button before any refresh succeeds sends the JSON of an
     * empty list.
     */
    private List<Map<String, Object>> goodstype = new ArrayList<Map<String, Object>>();

    private XfSimpleAdapter adapter;
    private PullListPageHTemp<PullToRefreshGridView, GridView> pblt;
    /**
     * One code for the filter, type and search screens; their results are told apart by
     * resultCode.
     */
    public static final int requestCode = 1001;
    private View bar_top_ok;
    @ViewInject(R.id.btn_filter)
    private TextView btn_filter;
    @ViewInject(R.id.btn_sales_order)
    private TextView btn_sales_order;
    private XfSpinner salesOrderSpinner;
    @ViewInject(R.id.tv_search)
    private TextView tv_search;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BarTool.create(getContext()).back();
        // The spinner is set up before initView, so pblt is still null at that point, which is why
        // its listener checks for null; the order it stores is already in params when the pager is
        // built.
        initSalesOrderSpinner();
        initView();
        resetData();
    }

    /**
     * 筛选价格
     */
    @OnClick(R.id.btn_filter)
    private void filter(View v)
    {
        Intent intent = new Intent();
        // Absent bounds become "", so the filter screen never gets the text "null".
        intent.putExtra("lower", params.get("lower") == null ? "" : "" + params.get("lower"));
        intent.putExtra("upper", params.get("upper") == null ? "" : "" + params.get("upper"));
        ActivityJumper.jump("shop.StoreShopFilterActivity", this, intent, true, requestCode);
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
        // 加入小区ID
        params.put("villageid", MyApp.VILLAGE_SELECTED);

        // MyApp.VILLAGE_SELECTED has just been read into params, once per onCreate; goodstype is
        // filled only by the handle listener set below.
        pblt = new PullListPageHTemp<PullToRefreshGridView, GridView>(this, adapter, httpNoCache, ApiRequestParamFactory.instance, "getAllSpecialGoodList", params, new PageTJParamMap(20, 1, "rows", "page"), new GetGoodsByMerchantAnalysis());
        GridView gridView = pblt.getListView();
        gridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.shop_spacing));
        gridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.shop_spacing));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                // The position indexes the adapter's data directly, and the id becomes a string,
                // for example 42 becomes "42".
                intent.putExtra("goodsid", "" + adapter.getDatas().get(position).get("id"));
                ActivityJumper.jump("shop.ShopInfoActivity", getContext(), intent);
            }
        });
        pblt.setOnHandleListener(new PullListPageHTemp.HandleListener()
        {

            @SuppressWarnings("unchecked")
            @Override
            public void resetSuccess(Map<String, Object> result)
            {
                // Expects result.data to be a map that holds a goodstype list; each successful
                // reset replaces the stored list, while appended pages leave it as it is.
                info = (Map<String, Object>) result.get("data");
                goodstype = (List<Map<String, Object>>) info.get("goodstype");
            }

            @Override
            public void resetFailure(Map<String, Object> result)
            {

            }

            @Override
            public void appendSuccess(Map<String, Object> result)
            {

            }

            @Override
            public void appendFailure(Map<String, Object> result)
            {

            }
        });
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
        salesOrderSpinner = new XfSpinner(getContext(), R.layout.pop_list3, R.layout.item_spinner_daf3, types, "name", btn_sales_order, getResources().getDrawable(R.drawable.ic_global_arrow_lan_fold_normal), getResources().getDrawable(R.drawable.ic_global_arrow_lan_unfold_normal));
        salesOrderSpinner.setWidth(AppAdaTool.getScreenW(getContext()));
        salesOrderSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (pblt != null)
                {
                    // Reloads with the chosen entry's id as the order; before initView assigns
                    // pblt, the guard skips this step.
                    params.put("order", salesOrderSpinner.getSelected("id"));
                    pblt.pullRefreshing();
                }
            }
        });
        // Entry 0 is selected and its id stored, so the first request already carries an order.
        salesOrderSpinner.setSelection(0);
        params.put("order", salesOrderSpinner.getSelected("id"));
    }

    /**
     * 进入筛选分类界面
     */
    @OnClick(R.id.btn_type)
    private void type(View v)
    {
        Intent intent = new Intent();
        // Sends the type list from the last successful refresh as a JSON string in the goodstype
        // extra.
        intent.putExtra("goodstype", JsonTool.objToJson(goodstype));
        ActivityJumper.jump("shop.StoreShopTypeActivity", getContext(), intent, true, requestCode);
    }

    @OnClick(R.id.iv_search)
    private void search(View v)
    {
        Intent intent = new Intent();
        // Passes the current search text on; the "" + turns the CharSequence into a String.
        intent.putExtra("name", "" + tv_search.getText());
        ActivityJumper.jump("shop.StoreShopSearchActivity", getContext(), intent, true, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs both codes before the request-code check, so results for other codes still appear
        // in the log.
        LogUtils.d("requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (requestCode == ShopSpecialActivity.requestCode)
        {
            switch (resultCode)
            {
                case StoreShopFilterActivity.resultCode:// 筛选范围
                    params.put("lower", data.getStringExtra("lower"));
                    params.put("upper", data.getStringExtra("upper"));
                    resetData();
                    break;
                case StoreShopTypeActivity.resultCode:// 筛选分类
                    // Choosing a type removes the price bounds, not just empties them, and keeps
                    // any name search.
                    params.put("type", data.getStringExtra("id"));
                    params.remove("lower");
                    params.remove("upper");
                    resetData();
                    break;
                case StoreShopSearchActivity.resultCode:// 搜索
                    // The returned name is both shown in tv_search and sent as the name filter;
                    // the price bounds are removed and the type is kept.
                    String name = data.getStringExtra("name");
                    tv_search.setText(name);
                    params.put("name", name);
                    params.remove("lower");
                    params.remove("upper");
                    resetData();
                    break;
                default:
                    break;
            }
        }
    }
}
