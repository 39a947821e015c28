/*
 * Builds the shop screen: a search entry, a cart button, a banner pager loaded once from
 * getSpecialPicurl for the selected village, and a paged merchant list driven by a PullScrollTemp.
 * A pull refresh calls reqResetData, which starts a new page state and replaces the list. Loading
 * more calls reqAppendData, which requests the next page and appends it. sendGet keeps the latest
 * list request so that loadingStop can cancel it. A village change broadcast triggers a fresh
 * refresh, and a search result returned under requestCode opens the search list screen.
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

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.DynamicPagerAdapter;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.base.FragmentBase;
import com.dravirex.xflibrary.https.HttpHandler;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.PullScrollTemp;
import com.dravirex.xflibrary.temp.pull.page.PageParamMap;
import com.dravirex.xflibrary.view.ListViewForScrollView;
import com.velnerix.yishequ.helper.BitmapHelper;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.page.shop.ShopSearchActivity;
import com.velnerix.yishequ.service.AuthorityManage;
import com.velnerix.yishequ.valfilter.shop.ShopHorizontalVF;

import java.util.List;
import java.util.Map;

public class ShopFragment extends FragmentBase {
	private View search;
	private PullScrollTemp pst;
	private ListViewForScrollView listview;
	private XfSimpleAdapter xsa;
	private HttpJsonUtils httpJsonUtils;
	/**
	 * Request code for the search screen; onActivityResult acts only on results that carry this
	 * code.
	 */
	private static final int requestCode = 600;
	/**
	 * Handle of the latest merchant list request. Each reset or append replaces it, and it is
	 * cleared after cancellation.
	 */
	private HttpHandler sendGet;
	private RollPagerView mRollViewPager;
	/**
	 * Paging state. It is created only in reqResetData, so reqAppendData needs a reset to have run
	 * first.
	 */
	private PageParamMap pageParam;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState,
				R.layout.frm_shop);

		httpJsonUtils = HttpJsonManage.get("NO_CACHE");

		initView();

		// The receiver is registered before the first refresh, and initHotAv loads the banner
		// last. Because initHotAv runs only here, the banner is not reloaded on a village change;
		// only the list is.
		initBradcase();

		resetData();

		initHotAv();
		return getViewRoot();
	}

	private void initHotAv() {
		mRollViewPager = (RollPagerView) findView(R.id.roll_view_pager);
		// 设置切换动画时长
		mRollViewPager.setAnimationDurtion(1000);
		// 设置适配器
		Map<String, Object> mapParams = ApiRequestParamFactory.instance
				.getParams("getSpecialPicurl");
		// The banner request is scoped to the village that was selected when the fragment was
		// created.
		mapParams.put("villageid", MyApp.VILLAGE_SELECTED);
		httpJsonUtils.sendPost(ApiRequestParamFactory.instance
				.getUrl("getSpecialPicurl"), mapParams,
												 new RequestMapCallBack(getContext()) {

													 @Override
													 public void onHandleSuccess(Map<String, Object> data) {
														 List<Map<String, Object>> list = (List<Map<String, Object>>) data
																 .get("data");
														 // An empty list or a failed request hides the pager.
														 // A non-empty list shows it, with one page per
														 // entry.
														 if (list.size() > 0) {
															 mRollViewPager.setVisibility(View.VISIBLE);
															 mRollViewPager.setAdapter(new TestAdapter(list));
														 } else {
															 mRollViewPager.setVisibility(View.GONE);
														 }
													 }

													 @Override
													 public void onHandleFailure(Map<String, Object> data) {
														 mRollViewPager.setVisibility(View.GONE);
													 }
												 }
		);
		mRollViewPager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityJumper.jump("shop.ShopSpecialActivity",
						getContext());
			}
		});
	}

	private void initView() {
		search = (View) findView(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started for a result with requestCode, so the chosen search text comes back
				// through onActivityResult.
				ActivityJumper.jump("shop.ShopSearchActivity", ShopFragment.this,
						new Intent(), true, requestCode);
			}
		});
		pst = new PullScrollTemp(this, R.layout.frm_shop_psv, true) {

			@Override
			public void reset() {
				reqResetData();
			}

			@Override
			public void append() {
				reqAppendData();
			}

			@Override
			public void loadingStop() {
				// Cancels only a request that is still live, and nulls the handle so that a second
				// stop does nothing.
				if (sendGet != null && !sendGet.getHttpHandler().isCancelled()) {
					sendGet.cancel();
					sendGet = null;
					System.gc();
				}
			}
		};
		listview = (ListViewForScrollView) pst.findViewById(R.id.listview);
		// The xUtils listener pauses image loading while the list scrolls or flings.
		listview.setOnScrollListener(new PauseOnScrollListener(BitmapHelper
				.getBitmapUtils(), true, true));
		// Each row shows merchantname in sellername and hands its goods value to ShopHorizontalVF
		// for the horizontal list.
		xsa = new XfSimpleAdapter(getContext(), R.layout.item_seller,
								  new String[]{"merchantname"}, new Integer[]{R.id.sellername});
		xsa.put("goods", R.id.horizontalListView, new ShopHorizontalVF(
				getContext()));
		listview.setAdapter(xsa);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				// merchantid is read from the adapter data at the tapped position and sent as a
				// string.
				intent.putExtra("merchantid", xsa.getDatas().get(position)
						.get("merchantid")
						+ "");
				ActivityJumper.jump("shop.StoreListActivity", getContext(),
						intent);
			}
		});

		View bar_top_cart = (View) findView(R.id.bar_top_cart);
		bar_top_cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cart opens only when both checks pass; otherwise the tap does nothing here.
				if (AuthorityManage.isVillageDeng(getContext())) {
					if (!AuthorityManage.isTourist(getContext())) {
						ActivityJumper.jump("shop.ShopingCartActivity",
								getContext());
					}
				}

			}
		});
	}

	private void reqResetData() {
		// A new PageParamMap on every refresh makes later next() calls continue from this reset
		// rather than from an earlier position.
		pageParam = new PageParamMap(8, 1, "rows", "page");

		Map<String, Object> mapParams = ApiRequestParamFactory.instance
				.getParams("getAllMerchant");
		mapParams.putAll(pageParam.reset());
		sendGet = httpJsonUtils.sendPost(ApiRequestParamFactory.instance
				.getUrl("getAllMerchant"), mapParams,
										 new RequestMapCallBack(getContext()) {

											 @Override
											 public void onHandleSuccess(Map<String, Object> data) {
												 // Reset replaces all rows with the first page; the
												 // append path below adds later pages after them.
												 xsa
														 .reset((List<Map<String, Object>>) data
																 .get("data"));
											 }

											 @Override
											 public void onHandleFailure(Map<String, Object> data) {
											 }
										 }.addRequestMapCallBack(pst.requestCallBack.reset()));
	}

	private void reqAppendData() {

		Map<String, Object> mapParams = ApiRequestParamFactory.instance
				.getParams("getAllMerchant");
		mapParams.putAll(pageParam.next());
		sendGet = httpJsonUtils.sendPost(ApiRequestParamFactory.instance
				.getUrl("getAllMerchant"), mapParams,
										 new RequestMapCallBack(getContext()) {

											 @Override
											 public void onHandleSuccess(Map<String, Object> data) {
												 xsa
														 .append((List<Map<String, Object>>) data
																 .get("data"));
											 }

											 @Override
											 public void onHandleFailure(Map<String, Object> data) {
											 }
										 }.addRequestMapCallBack(pst.requestCallBack.append()));
	}

	private void resetData() {
		pst.pullRefreshing();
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

	private BroadcastReceiver villageCangeBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// A village change refreshes only the merchant list.
			resetData();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case ShopFragment.requestCode:
				switch (resultCode) {
					case ShopSearchActivity.resultCode:
						// Only the search screen's own resultCode is acted on; its name extra is
						// passed on to ShopSearchListActivity.
						String name = data.getStringExtra("name");
						Intent intent = new Intent();
						intent.putExtra("name", name);
						ActivityJumper.jump("shop.ShopSearchListActivity",
											getContext(), intent);
						break;

					default:
						break;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Banner pager adapter that creates one full-size, center-cropped ImageView per entry, loaded
	 * from that entry's f_picurl value. Tapping any page opens the same special screen as tapping
	 * the pager itself.
	 */
	private class TestAdapter extends DynamicPagerAdapter {
		private List<Map<String, Object>> datas;

		public TestAdapter(List<Map<String, Object>> datas) {
			this.datas = datas;
		}

		@Override
		public View getView(ViewGroup container, int position) {
			ImageView view = new ImageView(container.getContext());
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
												  ViewGroup.LayoutParams.MATCH_PARENT));
			BitmapHelper.getBitmapUtils().display(view,
												  datas.get(position).get("f_picurl") + "");
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityJumper.jump("shop.ShopSpecialActivity",
										getContext());
				}
			});
			return view;
		}

		@Override
		public int getCount() {
			// The page count follows the list given at construction.
			return datas.size();
		}
	}
}
