/*
 * Shows the goods types to choose from and hands the pick back to the caller under resultCode, as
 * an "id" extra that is empty for the all row. With a merchantid extra the list comes from a
 * getAllGoodsType POST; without one it is parsed from a JSON goodstype extra and no request is
 * made. The pull-scroll template drives loading through reset(), which forwards to reqResetData,
 * and loadingStop() cancels the request kept in sendGet.
 */
package com.velnerix.yishequ.page.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.HttpHandler;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.PullScrollTemp;
import com.dravirex.xflibrary.tool.JsonTool;
import com.dravirex.xflibrary.view.ListViewForScrollView;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;

import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_store_shop_type)
public class StoreShopTypeActivity extends HttpActivity {
	/**
	 * Passed to setResult below; StoreShopSearchListActivity handles it in onActivityResult.
	 */
	public static final int resultCode=200;
	private PullScrollTemp pst;
	private ListViewForScrollView listview;
	private XfSimpleAdapter xsa;
	private LinearLayout ll_all;
	/**
	 * Holds the request started by reqResetData so loadingStop can cancel it; null when none is
	 * held.
	 */
	private HttpHandler sendGet;
	private String merchantid;// 门店ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();
		// The "" default covers a missing key, and reqResetData treats "" the same as null: no
		// store, so no request.
		merchantid = this.getIntent().getExtras().getString("merchantid", ""); // 获取门店ID
		this.initView();
		this.resetData();
	}

	public void initView() {
		pst = new PullScrollTemp(this, R.layout.act_store_shop_type_psv, false) {
			@Override
			public void reset() {
				reqResetData();
			}

			// Left empty: the type list is loaded whole, with no further pages to append.
			@Override
			public void append() {
			}

			@Override
			public void loadingStop() {
				// Cancels only a request that is still held and not already cancelled, then drops
				// the reference so it is not cancelled twice.
				if (sendGet != null && !sendGet.getHttpHandler().isCancelled()) {
					sendGet.cancel();
					sendGet = null;
					System.gc();
				}
			}
		};
		listview = (ListViewForScrollView) pst.findViewById(R.id.listview);

		// Each row shows the map's f_typename value in R.id.name.
		xsa = new XfSimpleAdapter(getContext(), R.layout.item_store_shop_type, new String[] { "f_typename" }, new Integer[] { R.id.name });
		listview.setAdapter(xsa);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The id is turned into a string so the caller can read it with getStringExtra.
				intent.putExtra("id", "" + xsa.getDatas().get(position).get("id"));
				setResult(resultCode, intent);
				finish();
			}
		});

		ll_all = (LinearLayout) pst.findViewById(R.id.ll_all);
		ll_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// An empty id stands for all types; the list screen stores it as an empty type
				// filter.
				intent.putExtra("id", "");
				setResult(resultCode, intent);
				finish();
			}
		});

	}

	public void resetData() {
		pst.pullRefreshing();
	}

	@SuppressWarnings("unchecked")
	protected void reqResetData() {
		// 有门店ID时按门店请求商品类型，否则使用传入的商品类型列表
		if (merchantid == null || "".equals(merchantid)) {
			// No request runs on this path, so refreshComplete is called here directly to end the
			// refresh.
			List<Map<String, Object>> goodstype = JsonTool.jsonToObj(this.getIntent().getStringExtra("goodstype"), List.class);
			xsa.reset(goodstype);
			pst.refreshComplete();
			return;
		}
		// Starts from the factory's parameters for getAllGoodsType and adds the store id.
		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getAllGoodsType");
		mapParams.put("merchantid", merchantid);
		sendGet = httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getAllGoodsType"), mapParams, new RequestMapCallBack(getContext()) {
			@Override
			public void onHandleSuccess(Map<String, Object> data) {
				// The list under the response's "data" key replaces the adapter contents; on
				// failure the list stays as it was.
				xsa.reset((List<Map<String, Object>>) data.get("data"));
			}
			@Override
			public void onHandleFailure(Map<String, Object> data) {
			}
		}.addRequestMapCallBack(pst.requestCallBack.reset()));
	}
}
