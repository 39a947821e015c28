/*
 * Lists all of the member's addresses and returns the tapped one to the caller. The list reloads
 * on every onResume through PullListTemp, whose reset hook posts getAllMemberAddress and fills the
 * adapter. The append and loading-stop hooks are empty, so the whole list comes from that one
 * request. An empty result opens the add page at most once per instance, and a tap returns the row
 * as JSON under result code 200.
 */
package com.velnerix.yishequ.page.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.view.pullrefresh.ui.PullToRefreshListView;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.PullListTemp;
import com.dravirex.xflibrary.tool.JsonTool;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.valfilter.shop.AddressDefaultVF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_shop_address_selected)
public class ShopAddressSelectedActivity extends HttpActivity{
	public final static int resultCode = 200; // 返回结果代码
	
	private Object verifyUserList;
	private PullListTemp<PullToRefreshListView, ListView> pblt;
	private XfSimpleAdapter xsa;
	/**
	 * Set to true the first time an empty list opens the add page and never cleared, so returning
	 * with the list still empty does not reopen it.
	 */
	private boolean addOpened;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here, rather than in onCreate, also picks up addresses added or edited on
		// other pages when the user comes back. onResume runs after onCreate, so initView has
		// already created pblt.
		resetData();
	}
	
	private void resetData() {
		pblt.pullRefreshing();
	}
	
	private void initView() {
		// Each put binds a map key from a row to a view in item_shop_address. f_default goes
		// through AddressDefaultVF instead of being shown as raw text.
		xsa = new XfSimpleAdapter(getContext(), new ArrayList<Map<String,Object>>(), R.layout.item_shop_address);
		xsa.put("f_default", R.id.tv_default, new AddressDefaultVF());
		xsa.put("f_detailaddress", R.id.tv_address);
		xsa.put("f_phone", R.id.tv_tele);
		xsa.put("f_consignee", R.id.tv_name);
		pblt = new PullListTemp<PullToRefreshListView, ListView>(this, xsa,false) {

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
		ListView listView = pblt.getListView();
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position indexes the adapter's data list directly. The returned JSON therefore
				// holds the server's keys, such as f_consignee and f_phone.
				data.putExtra("obj", JsonTool.objToJson(xsa.getDatas().get(position)));
				// A caller must compare against this class's resultCode (200), not RESULT_OK, to
				// detect a chosen address.
				setResult(ShopAddressSelectedActivity.resultCode, data);
				finish();
			}
		});
	}
	
	private void reqResetData() {
		Map<String,Object> mapParams = ApiRequestParamFactory.instance.getParams("getAllMemberAddress");
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getAllMemberAddress"), mapParams, new RequestMapCallBack(getContext()){
			@Override
			public void onHandleSuccess(Map<String, Object> data) {
				List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("data");
				xsa.reset(list);
				// refreshComplete is called on both success and failure so the pull indicator
				// always stops.
				pblt.refreshComplete();
				// A null or empty result opens the add page right away, once, so that backing out of
				// it leaves the user on this page.
				if((list == null || list.size() == 0) && !addOpened) {
					addOpened = true;
					ActivityJumper.jump("my.ShopAddressAddActivity", ShopAddressSelectedActivity.this.getContext());
				}
			}
			@Override
			public void onHandleFailure(Map<String, Object> data) {
				pblt.refreshComplete();
			}
		});
	}
	
	@OnClick(R.id.btn_add)
	private void btn_add(View v) {
		// Opens the address list page by name through ActivityJumper. This is a different target
		// from the add page used when the list is empty.
		ActivityJumper.jump("my.ShopAddressListActivity", getContext());
	}
}
