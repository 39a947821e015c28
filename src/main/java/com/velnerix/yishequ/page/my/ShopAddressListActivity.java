/*
 * Lists the member's shipping addresses in a pull-to-refresh list. Each onResume calls
 * pblt.pullRefreshing. Its reset hook runs reqResetData, which fetches getAllMemberAddress and
 * replaces the adapter data, so the list reloads on return from the add or manage screens. Paging
 * is off: append and loadingStop do nothing. Tapping a row opens ShopAddressManageActivity with
 * that row's fields as string extras.
 */
package com.velnerix.yishequ.page.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.view.pullrefresh.ui.PullToRefreshListView;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.PullListTemp;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.valfilter.shop.AddressDefaultVF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_shop_address_manage)
public class ShopAddressListActivity extends HttpActivity {
	private ListView listView;

	private XfSimpleAdapter xsa;

	private PullListTemp<PullToRefreshListView, ListView> pblt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so this covers the first load; no separate initial
		// request is made.
		resetData();
	}

	private void resetData() {
		pblt.pullRefreshing();
	}

	private void initView() {
		// The adapter starts empty. Each put binds a data key to a view in item_shop_address, and
		// f_default is shown through AddressDefaultVF.
		xsa = new XfSimpleAdapter(getContext(), new ArrayList(), R.layout.item_shop_address);
		xsa.put("f_default", R.id.tv_default, new AddressDefaultVF());
		xsa.put("f_detailaddress", R.id.tv_address);
		xsa.put("f_phone", R.id.tv_tele);
		xsa.put("f_consignee", R.id.tv_name);
		pblt = new PullListTemp<PullToRefreshListView, ListView>(this, xsa, false) {
			@Override
			public void reset() {
				reqResetData();
			}

			@Override
			public void loadingStop() {
			}

			@Override
			public void append() {
			}
		};

		listView = pblt.getListView();
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getContext(), ShopAddressManageActivity.class);
				// The tapped position indexes the adapter data directly. "" + turns each value
				// into a string, and the row's id travels as addressid.
				intent.putExtra("addressid", "" + xsa.getDatas().get(position).get("id"));
				intent.putExtra("f_default", "" + xsa.getDatas().get(position).get("f_default"));
				intent.putExtra("f_detailaddress", "" + xsa.getDatas().get(position).get("f_detailaddress"));
				intent.putExtra("f_phone", "" + xsa.getDatas().get(position).get("f_phone"));
				intent.putExtra("f_consignee", "" + xsa.getDatas().get(position).get("f_consignee"));
				startActivity(intent);
			}
		});
	}

	private void reqResetData() {
		Map<String, Object> map = ApiRequestParamFactory.instance.getParams("getAllMemberAddress");
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getAllMemberAddress"), map, new RequestMapCallBack(getContext()) {
			@Override
			public void onHandleSuccess(Map<String, Object> map) {
				List<Map<String, Object>> datas = (List<Map<String, Object>>) map.get("data");
				// reset swaps in the server's data list, so deleted or added addresses show
				// without merging.
				xsa.reset(datas);
				LogUtils.d("size:" + xsa.getDatas().size());
				// refreshComplete is called on success and on failure, so the pull indicator stops
				// either way.
				pblt.refreshComplete();
			}

			@Override
			public void onHandleFailure(Map<String, Object> map) {
				pblt.refreshComplete();
			}

		});
	}

	@OnClick(R.id.btn_add)
	private void btn_add(View v) {
		// The added address appears when this screen resumes and onResume reloads the list.
		ActivityJumper.jump("my.ShopAddressAddActivity", getContext());
	}
}
