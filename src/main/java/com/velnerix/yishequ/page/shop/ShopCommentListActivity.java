/*
 * Shows a pull-to-refresh, paged list of comments for one goods item. The item id comes from the
 * intent. initView builds an adapter that maps comment fields to row views and a paging template
 * that posts "getGoodsComment" with that id, using "rows" and "page" as the paging parameter names
 * and GetShopCommentAnalysis to read the responses. onCreate then calls resetData, which triggers
 * a refresh to load the list; this only works after initView has created the template.
 */
package com.velnerix.yishequ.page.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.dravirex.view.pullrefresh.ui.PullToRefreshListView;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.temp.pull.PullListTemp;
import com.dravirex.xflibrary.temp.pull.http.PullListPageHTemp;
import com.dravirex.xflibrary.temp.pull.page.PageParamMap;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.analysis.GetShopCommentAnalysis;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.valfilter.common.CreateTimeVF;
import com.velnerix.yishequ.valfilter.shop.HeaderVF;

import java.util.HashMap;
import java.util.Map;

/**
 * Class: 宝贝评论列表Activity
 */
@ContentView(R.layout.act_comment_list)
public class ShopCommentListActivity extends HttpActivity {

	/**
	 * Null if the caller did not pass "goodsid", since getStringExtra returns null for a missing
	 * key.
	 */
	private String goodsid;
	/**
	 * Created in initView; it owns the list view and the paging requests.
	 */
	private PullListTemp<PullToRefreshListView, ListView> pblt;
	private XfSimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		goodsid = getIntent().getStringExtra("goodsid");

		BarTool.create(getContext()).back();

		initView();

		resetData();
	}

	/**
	 * initView
	 */
	private void initView() {
		// Built without data; the paging template supplies the rows.
		adapter = new XfSimpleAdapter(getContext(), R.layout.item_shop_comment);
		// 设置显示的视图值变换
		adapter.put("avatar", R.id.header, new HeaderVF());
		adapter.put("nickname", R.id.nickname);
		adapter.put("content", R.id.content);
		adapter.put("created", R.id.create, new CreateTimeVF());

		Map<String, Object> params = new HashMap<>();
		// Fixed filter included in every page request.
		params.put("goodsid", goodsid);

		// Joins the adapter, HTTP client, API factory and the "getGoodsComment" name, with "rows"
		// and "page" as the paging keys.
		pblt = new PullListPageHTemp<PullToRefreshListView, ListView>(this, adapter, httpNoCache,
				ApiRequestParamFactory.instance, "getGoodsComment", params, new PageParamMap(8, 1, "rows", "page"),
				new GetShopCommentAnalysis());
		// The list view comes from the template rather than from the layout injection.
		ListView listView = pblt.getListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * 重新加载数据
	 */
	private void resetData() {
		// Needs pblt, so it must run after initView.
		pblt.pullRefreshing();
	}

}
