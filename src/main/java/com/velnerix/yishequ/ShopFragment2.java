/*
 * Shows a paged, pull-to-refresh list of merchants from "getAllMerchant" under a rolling image
 * banner. onCreateView builds the list template, registers a receiver that refreshes the list on
 * each village-change broadcast, and triggers the first load. Taps on a merchant, the search box
 * or the cart open other screens through ActivityJumper. A search result returned under request
 * code 600 is forwarded to the search-results screen. The receiver is unregistered in
 * onDestroyView.
 */
package com.velnerix.yishequ;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.DynamicPagerAdapter;
import com.dravirex.view.pullrefresh.ui.PullToRefreshListView;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.analysis.impl.DataMapAnalysis;
import com.dravirex.xflibrary.base.FragmentBase;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.temp.pull.PullListTemp;
import com.dravirex.xflibrary.temp.pull.http.PullListPageHTemp;
import com.dravirex.xflibrary.temp.pull.page.PageParamMap;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.page.shop.ShopSearchActivity;
import com.velnerix.yishequ.valfilter.shop.ShopHorizontalVF;

import java.util.HashMap;
import java.util.Map;

/**
 * 商家fragment
 */
public class ShopFragment2 extends FragmentBase {
	/**
	 * Request code for the search launch; onActivityResult compares against it so that only
	 * results from that launch are handled.
	 */
	private static final int requestCode = 600;
	private View search;

	private PullListTemp<PullToRefreshListView, ListView> pblt;
	private XfSimpleAdapter adapter;
	private HttpJsonUtils httpJsonUtils;

	/**
	 * Reloads the list on every village-change broadcast; it is registered from initBradcase until
	 * onDestroyView.
	 */
	private BroadcastReceiver villageCangeBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			resetData();
		}
	};
	private RollPagerView mRollViewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState,
				R.layout.frm_shop);
		// This must be set before initView runs, because initView hands it to the list template as
		// its HTTP client.
		httpJsonUtils = HttpJsonManage.get("NO_CACHE");

		// Order matters here: initView creates pblt and resetData calls pblt.pullRefreshing, so
		// swapping these two calls would dereference a null field.
		initView();
		initBradcase();
		resetData(); // 页面初始化刷新数据
		initHotAv();
		return getViewRoot();
	}

	private void initHotAv() {
		mRollViewPager = findView(R.id.roll_view_pager);
		mRollViewPager.setAnimationDurtion(1000);
		mRollViewPager.setAdapter(new TestAdapter());
	}

	private void initView() {
		search = findView(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityJumper.jump("shop.ShopSearchActivity",
						ShopFragment2.this, new Intent(), true,
						requestCode);
			}
		});

		// Each row shows "merchantname" in the sellername view, and ShopHorizontalVF renders the
		// row's "goods" value into its horizontal list.
		adapter = new XfSimpleAdapter(getContext(), R.layout.item_seller,
				new String[] { "merchantname" }, new Integer[] { R.id.sellername });
		adapter.put("goods", R.id.horizontalListView,
				new ShopHorizontalVF(getContext()));
		Map<String, Object> params = new HashMap<String, Object>();
		// The template sends "getAllMerchant" through ApiRequestParamFactory with an empty params
		// map and paging from PageParamMap (8, 1, "rows", "page"). DataMapAnalysis parses each
		// response into the adapter's data.
		pblt = new PullListPageHTemp<PullToRefreshListView, ListView>(
				getViewRoot(), adapter, httpJsonUtils,
				ApiRequestParamFactory.instance, "getAllMerchant",
				params, new PageParamMap(8, 1, "rows", "page"),
				new DataMapAnalysis());
		ListView listView = pblt.getListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The clicked position indexes the adapter data directly. The string concatenation
				// turns the id into text, so a row without "merchantid" sends "null".
				intent.putExtra("merchantid", ""
						+ adapter.getDatas().get(position)
								.get("merchantid"));
				ActivityJumper.jump("shop.StoreListActivity", getContext(),
						intent);
			}
		});
		
		View bar_top_cart = findView(R.id.bar_top_cart);
		bar_top_cart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityJumper.jump("shop.ShopingCartActivity", getContext());
			}
		});
	}

	private void resetData() {
		pblt.pullRefreshing();
	}

	private void initBradcase() {
		getContext().registerReceiver(villageCangeBroadcast,
				new IntentFilter("com.velnerix.yishequ.VILLAGE_CHANGE"));
	}

	@Override
	public void onDestroyView() {
		// This pairs with the registration in initBradcase.
		getContext().unregisterReceiver(villageCangeBroadcast);
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the search launch is handled, and within it only ShopSearchActivity.resultCode;
		// every other result code is ignored.
		if (requestCode == ShopFragment2.requestCode) {
			switch (resultCode) {
			case ShopSearchActivity.resultCode:
				String name = data
						.getStringExtra("name");
				Intent intent = new Intent();
				intent.putExtra("name", name);
				ActivityJumper.jump("shop.ShopSearchListActivity",
						getContext(), intent);
				break;
			}
		}
	}

	/**
	 * Feeds the banner two fixed local drawables; getCount returns 2, so positions 0 and 1 index
	 * imgs.
	 */
	private class TestAdapter extends DynamicPagerAdapter {

		private int[] imgs = { R.drawable.ic_address_tag,
				R.drawable.i_loading_ysq };

		@Override
		public View getView(final ViewGroup container, final int position) {
			// Each call builds a new ImageView that fills the pager and crops the image to cover
			// it.
			ImageView view = new ImageView(container.getContext());
			view.setImageResource(imgs[position]);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return view;
		}

		@Override
		public int getCount() {
			return imgs.length;
		}
	}
}
