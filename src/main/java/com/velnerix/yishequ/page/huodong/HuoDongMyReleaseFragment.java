/*
 * Lists the activities returned page by page by the "launchByUser" request and keeps the rows in
 * step with add, modify and delete broadcasts. onCreateView builds the HTTP helper first, then the
 * adapter and pull-to-refresh template in initView, then the receivers, which onDestroyView
 * unregisters. The adapter's row maps are the shared state: receivers reload the list, or patch or
 * remove rows by their "id" value. Item clicks read those rows to choose between the edit screen
 * and the detail screen.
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
import com.velnerix.yishequ.valfilter.huodong.HuodongDelVF;
import com.velnerix.yishequ.valfilter.huodong.HuodongIconImageVF;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 我发布的活动列表Fragment
 * </pre>
 */
public class HuoDongMyReleaseFragment extends FragmentBase
{	
	/**
	 * Pull-to-refresh paging template built over the list view; initView and the add receiver call
	 * pullRefreshing on it to reload the list.
	 */
	private PullListPageHTemp<PullToRefreshListView, ListView> pblt;
	private XfSimpleAdapter adapter;
	/**
	 * Extra parameters handed to the template for every list request; this class never puts
	 * anything into it.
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
		// Must be assigned before initView, which passes it into the template constructor.
		httpJsonUtils = HttpJsonManage.get("NO_CACHE");
		// initView runs before initBroadcast so pblt and adapter already exist when any receiver
		// can fire.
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
		// On an add, the whole list is reloaded instead of a row being inserted.
		addReceiver = new BroadcastReceiver() {		
			@Override
			public void onReceive(Context context, Intent intent)
			{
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
				// The "obj" extra carries the edited row as JSON; it is parsed into a map and
				// handed to adapter.change for the row whose "id" equals the "id" extra, so an id
				// of "12" touches only the row with id 12.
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
				// Removes the row whose "id" matches; the newest-activities list registers for the
				// same action and gets the same broadcast.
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
		// Hands each row's id to the delete button through HuodongDelVF, the one binding this list
		// has beyond the newest-activities list.
		adapter.put("id", R.id.ibtn_del, new HuodongDelVF()); 
		
		// "launchByUser" is the key ApiRequestParamFactory uses for this request; paging values go
		// out under the "rows" and "page" keys, and DataMapAnalysis reads the reply.
		pblt = new PullListPageHTemp<PullToRefreshListView, ListView>(
				getViewRoot(), 
				adapter, 
				httpJsonUtils, 
				ApiRequestParamFactory.instance, 
				"launchByUser", 
				params, 
				new PageParamMap(8, 1, "rows", "page"), 
				new DataMapAnalysis()
		);

		ListView listview = pblt.getListView();
		// Pauses image loading while the list is scrolled or flung, so thumbnails load once
		// scrolling settles.
		listview.setOnScrollListener(new PauseOnScrollListener(BitmapHelper.getBitmapUtils(), true, true));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Prefixing "" turns any state value into text; a state of 0 gives "0" and opens
				// the editor, while a missing state gives "null" and goes to the detail screen.
				String state = "" + adapter.getDatas().get(position).get("state");
				if ("0".equals(state)) {
					Intent intent = new Intent();
					// Sends "op" as "mif" plus the row's id and the whole row as JSON, the same
					// "id" and "obj" extras the modify receiver parses.
					intent.putExtra("op", "mif");
					intent.putExtra("id", "" + adapter.getDatas().get(position).get("id"));
					intent.putExtra("obj", JsonTool.objToJson(adapter.getDatas().get(position)));
					ActivityJumper.jump("huodong.HuoDongAddActivity", getContext(), intent);
				}else {
					Intent intent = new Intent();
					intent.putExtra("id", "" + adapter.getDatas().get(position).get("id"));
					ActivityJumper.jump("huodong.HuoDongInfoActivity", getContext(), intent);
				}
			}
		});

		// Starts the first load once the adapter and click handler are in place.
		pblt.pullRefreshing();
	}
	
}
