/*
 * Lists the newest activities returned page by page by the "getActivity" request and keeps the
 * list in step with add, modify and delete broadcasts. onCreateView builds the HTTP helper, then
 * the adapter and pull template in initView, then registers the receivers, which onDestroyView
 * unregisters. Rows are plain maps held by the adapter. The receivers reload the list or patch or
 * remove rows by "id", and a tap opens the detail screen for that row's id.
 */
package com.velnerix.yishequ.page.huodong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.dravirex.view.pullrefresh.ui.PullToRefreshListView;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.analysis.impl.DataMapAnalysis;
import com.dravirex.xflibrary.base.FragmentBase;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.temp.pull.http.PullListPageHTemp;
import com.dravirex.xflibrary.temp.pull.page.PageParamMap;
import com.dravirex.xflibrary.tool.JsonTool;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.helper.BitmapHelper;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.valfilter.common.FormatTestVF;
import com.velnerix.yishequ.valfilter.huodong.HuoDongStateVF;
import com.velnerix.yishequ.valfilter.huodong.HuodongIconImageVF;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 最新活动列表Fragment
 * </pre>
 */
public class HuoDongNewestFragment extends FragmentBase
{	
	private PullListPageHTemp<PullToRefreshListView, ListView> pblt;
	private XfSimpleAdapter adapter;
	/**
	 * Extra parameters given to the template for each list request; nothing is added to it here.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	private HttpJsonUtils httpJsonUtils;
	private BroadcastReceiver addReceiver, mifReceiver, delReceiver;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState, R.layout.frm_huodong_list);
		// Must be set before initView, since the template constructor receives it.
		httpJsonUtils = HttpJsonManage.get("NO_CACHE");
		// Building the list before the receivers means pblt and adapter are non-null by the time a
		// broadcast arrives.
		initView();
		initBroadcast();
		return getViewRoot();
	}

	@Override
	public void onDestroyView()
	{
		// This pairs with the registrations in initBroadcast, made each time the view is created.
		getActivity().unregisterReceiver(addReceiver);
		getActivity().unregisterReceiver(mifReceiver);
		getActivity().unregisterReceiver(delReceiver);
		super.onDestroyView();
	}
	
	private void initBroadcast(){
		addReceiver = new BroadcastReceiver() {		
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// An add reloads the whole list rather than inserting a row.
				pblt.pullRefreshing();
			}
		};
		getActivity().registerReceiver(addReceiver, new IntentFilter("com.velnerix.yishequ.HUODONG_ADD_SUCCESS"));

		mifReceiver = new BroadcastReceiver() {		
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String id = intent.getStringExtra("id");
				String obj = intent.getStringExtra("obj");
				// The "obj" extra is the changed row as JSON; after parsing, adapter.change
				// applies it to the row whose "id" equals the "id" extra.
				Map<String, Object> changeData = JsonTool.jsonToObj(obj, Map.class);
				adapter.change("id", id, changeData);
			}
		};
		getActivity().registerReceiver(mifReceiver, new IntentFilter("com.velnerix.yishequ.HUODONG_MIF_SUCCESS"));
		delReceiver = new BroadcastReceiver() {		
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String id = intent.getStringExtra("id");
				// Drops the row with the matching "id"; the same broadcast also reaches the
				// my-release list.
				adapter.del("id", id);
			}
		};
		getActivity().registerReceiver(delReceiver, new IntentFilter("com.velnerix.yishequ.HUODONG_DEL_SUCCESS"));
	}
	
	private void initView(){
		adapter = new XfSimpleAdapter(getContext(), R.layout.item_huodong, 
				new String[]{"nickname"}, new Integer[]{R.id.nickname});
		adapter.put("picurl", R.id.iv_image, new HuodongIconImageVF());
		adapter.put("activityname", R.id.tv_activityname);
		adapter.put("state", R.id.tv_state, new HuoDongStateVF());
		adapter.put("starttime", R.id.tv_starttime);
		adapter.put("endtime", R.id.tv_endtime);
		adapter.put("applynum", R.id.tv_applynum, new FormatTestVF("已报名：%s人"));
		adapter.put("address", R.id.tv_address);

		// "getActivity" here is the request key looked up in ApiRequestParamFactory, not
		// Fragment.getActivity; paging goes out under "rows" and "page".
		pblt = new PullListPageHTemp<PullToRefreshListView, ListView>(
				getViewRoot(), 
				adapter, 
				httpJsonUtils, 
				ApiRequestParamFactory.instance, 
				"getActivity", 
				params, 
				new PageParamMap(8, 1, "rows", "page"), 
				new DataMapAnalysis()
		);

		ListView listview = pblt.getListView();
		// Holds back image loading during scroll and fling so thumbnails load when the list stops.
		listview.setOnScrollListener(new PauseOnScrollListener(BitmapHelper.getBitmapUtils(), true, true));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				// The "" prefix turns the id into text, so a missing id is sent as "null".
				intent.putExtra("id", "" + adapter.getDatas().get(position).get("id"));
				ActivityJumper.jump("huodong.HuoDongInfoActivity", getContext(), intent);
			}
		});

		// First load, issued after the adapter and click handler are set.
		pblt.pullRefreshing();
	}
	
}
