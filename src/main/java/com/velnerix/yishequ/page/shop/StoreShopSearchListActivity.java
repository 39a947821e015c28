/*
 * Lists a store's goods in a paged pull-to-refresh grid and narrows them by keyword, goods type,
 * price range and sort order, most of which are chosen on other screens. One params map is given
 * to the paging template pblt; each control writes its key into that map and then calls
 * pblt.pullRefreshing(). The search, type and filter screens are all started with the same request
 * code and reply through onActivityResult, which tells them apart only by result code. onCreate
 * must fill params and build pblt before the spinner is set up and the first refresh runs.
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
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.temp.pull.http.PullListPageHTemp;
import com.dravirex.xflibrary.temp.pull.page.PageParamMap;
import com.dravirex.xflibrary.tool.AppAdaTool;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.analysis.GetGoodsByMerchantAnalysis;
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

@ContentView(R.layout.act_store_shop_search_list)
public class StoreShopSearchListActivity extends HttpActivity {
	/**
	 * Used for the search, type and filter screens alike, so a reply is identified by its result
	 * code, not by this value.
	 */
	private static final int requestCode = 200;
	@ViewInject(R.id.btn_sales_order)
	private TextView btn_sales_order;
	private XfSimpleAdapter adapter;
	private XfSpinner salesOrderSpinner;
	private PullListPageHTemp<PullToRefreshGridView, GridView> pblt;
	/**
	 * Request parameters for getGoodsByMerchant, keyed name, type, merchantid, order, lower and
	 * upper; this same map object is handed to pblt in initView, so later puts change what the
	 * next refresh sends.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	private View bar_top_ok;

	private String merchantid = ""; // 商铺ID，用于过滤商品

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();
		// If the extra is missing, getStringExtra returns null, which replaces the empty default.
		this.merchantid = this.getIntent().getStringExtra("merchantid"); // 获取门店Id
		// Order matters: params and pblt must exist before the spinner stores its first order
		// value, and resetData runs last so the first load already carries every key.
		this.setParams();
		this.initView();
		this.initSalesOrderSpinner();
		this.initType();
		this.resetData();
	}

	private void setParams(){
		String name = this.getIntent().getStringExtra("name");
		String type = this.getIntent().getStringExtra("id");
		// Name and type go in only when the extra is non-empty, so opening without them sends no
		// such keys.
		if (name != null && !"".equals(name)) {
			params.put("name", name);
		}
		if (type != null && !"".equals(type)) {
			params.put("type", type);
		}
	}

	private void initView() {
		adapter = new XfSimpleAdapter(getContext(), R.layout.item_shop);
		adapter.put("f_paynum", R.id.paynum, new CountVF());
		adapter.put("f_picurl", R.id.image, new ShopImageVF(getContext()));
		adapter.put("f_name", R.id.shopname);
		adapter.put("f_nprice", R.id.nprice);
		adapter.put("f_oprice", R.id.oprice);
		adapter.put("f_hot", R.id.hot, new HotVF());
		adapter.put("id", R.id.buy, new BuyVF());

		// Set once here and never changed in this class, so every page request is limited to this
		// store.
		params.put("merchantid", merchantid);
		pblt = new PullListPageHTemp<PullToRefreshGridView, GridView>(this,
				adapter,
				httpNoCache,
				ApiRequestParamFactory.instance,
				"getGoodsByMerchant",
				params,
				new PageParamMap(8, 1, "rows", "page"),
				new GetGoodsByMerchantAnalysis());

		GridView gridView = pblt.getListView();
		// Both gaps use the same dimension, so columns and rows are spaced equally.
		gridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.shop_spacing));
		gridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.shop_spacing));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Positions index adapter.getDatas(), the rows pblt has loaded; the row's id is
				// sent on as a string goodsid.
				intent.putExtra("goodsid", "" + adapter.getDatas().get(position).get("id"));
				ActivityJumper.jump("shop.ShopInfoActivity", getContext(), intent);
			}
		});
	}

	@OnClick(R.id.rl_search)
	private void search(View v) {
		Intent intent = new Intent();
		ActivityJumper.jump("shop.StoreShopSearchActivity", getContext(), intent, true, requestCode);
	}

	@OnClick(R.id.rl_newshop)
	private void newshop(View v) {
		// Overwrites the order value stored by the spinner; the next spinner choice writes its own
		// value back.
		params.put("order", "10");
		pblt.pullRefreshing();
	}

	private void initType() {
		bar_top_ok = this.findViewById(R.id.bar_top_ok);
		bar_top_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The type screen requests types for this store when this is non-empty and
				// otherwise reads a goodstype extra.
				intent.putExtra("merchantid", merchantid); // 传递商铺ID以过滤商品类型
				ActivityJumper.jump("shop.StoreShopTypeActivity", getContext(), intent, true, requestCode);
			}
		});
	}

	@OnClick(R.id.rl_filter)
	private void filter(View v) {
		Intent intent = new Intent();
		// Prefills the filter screen with the current bounds; a bound never set is sent as an
		// empty string rather than "null".
		intent.putExtra("lower", params.get("lower") == null ? "" : params.get("lower") + "");
		intent.putExtra("upper", params.get("upper") == null ? "" : params.get("upper") + "");
		ActivityJumper.jump("shop.StoreShopFilterActivity", this, intent, true, requestCode);
	}

	public void resetData() {
		pblt.pullRefreshing();
	}

	private void initSalesOrderSpinner() {
		List<Map<String, Object>> list = LoadData.getSalesOrderType();
		salesOrderSpinner = new XfSpinner(getContext(),
				R.layout.pop_list3,
				R.layout.item_spinner_daf3,
				list,
				"name",
				btn_sales_order,
				getResources().getDrawable(R.drawable.ic_global_arrow_lan_fold_normal),
				getResources().getDrawable(R.drawable.ic_global_arrow_lan_unfold_normal));
		salesOrderSpinner.setWidth(AppAdaTool.getScreenW(getContext()));

		salesOrderSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The guard skips the refresh while pblt does not exist; onCreate builds pblt
				// before calling this method.
				if (pblt != null) {
					params.put("order", salesOrderSpinner.getSelected("id"));
					pblt.pullRefreshing();
				}
			}
		});
		salesOrderSpinner.setSelection(0);
		// Stores the first entry's id directly so the first load from resetData is already sorted
		// by it.
		params.put("order", salesOrderSpinner.getSelected("id"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case StoreShopSearchListActivity.requestCode:
			// Any result code other than these three leaves params and the list unchanged.
			switch (resultCode) {
			case StoreShopFilterActivity.resultCode:
				// Only the bounds are replaced; keyword, type and order stay as they were.
				params.put("lower", data.getStringExtra("lower"));
				params.put("upper", data.getStringExtra("upper"));
				pblt.pullRefreshing();
				break;
			case StoreShopTypeActivity.resultCode:
				// Picking a type clears the price bounds and keyword; the type screen's all row
				// returns id "", which stores an empty type.
				params.put("lower", "");
				params.put("upper", "");
				params.put("name", "");
				params.put("type", data.getStringExtra("id"));
				pblt.pullRefreshing();
				break;
			case StoreShopSearchActivity.resultCode:
				// Only the keyword changes; type, bounds and order are kept.
				params.put("name", data.getStringExtra("name"));
				pblt.pullRefreshing();
				break;
			}
			break;
		}
	}
}
