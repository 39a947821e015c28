/*
 * Paged list of the activities the current user has joined, loaded from the "joinByUser" API
 * through a pull-to-refresh template. For tourists the view is inflated but no list is built and
 * no receivers are registered. Three receivers keep the rows current: add success reloads the
 * list, modify success merges a JSON change map into the row with the matching id, and delete
 * success removes that row. Tapping a row opens the detail screen with that row's id.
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
import com.velnerix.yishequ.service.AuthorityManage;
import com.velnerix.yishequ.valfilter.common.FormatTestVF;
import com.velnerix.yishequ.valfilter.huodong.HuoDongStateVF;
import com.velnerix.yishequ.valfilter.huodong.HuodongIconImageVF;

import java.util.HashMap;
import java.util.Map;

public class HuoDongMyJoinFragment extends FragmentBase{
    private XfSimpleAdapter adapter;
    private PullListPageHTemp<PullToRefreshListView, ListView> pblt;
    private HttpJsonUtils httpJsonUtils;
    /**
     * Handed to the template as its request parameters; nothing is added to it in this class.
     */
    private Map<String,Object> params=new HashMap<String,Object>();
    private BroadcastReceiver addReceiver, mifReceiver, delReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        super.onCreateView(inflater, container, savedInstanceState, R.layout.frm_huodong_list);  
        // Fetched before the tourist check, so it is set even when no list is built.
        httpJsonUtils=HttpJsonManage.get("NO_CACHE");
        //是否是游客
        if (!AuthorityManage.isTourist()) {
            // initView must come before initBroadcast, since the receivers use the adapter and
            // template it creates.
            initView();
            initBroadcast();
        } 
        return getViewRoot();  
    }  

	@Override
	public void onDestroyView() {
		// This pairs with the registrations in initBroadcast, which a tourist's view skips.
		if (addReceiver != null) {
			// All three are registered together in initBroadcast, so a non-null addReceiver stands
			// for all three.
			getActivity().unregisterReceiver(addReceiver);
			getActivity().unregisterReceiver(mifReceiver);
			getActivity().unregisterReceiver(delReceiver);
			addReceiver = null;
		}
		super.onDestroyView();
	}
	
	private void initBroadcast(){
		//监听活动发起成功
		addReceiver = new BroadcastReceiver() {
			// Any newly launched activity causes a full reload from the first page.
			@Override
			public void onReceive(Context context, Intent intent) {
				pblt.pullRefreshing();
			}
		};
		getActivity().registerReceiver(addReceiver, new IntentFilter("com.velnerix.yishequ.HUODONG_ADD_SUCCESS"));
		//监听活动修改成功
		mifReceiver = new BroadcastReceiver() {
			// The "obj" extra is a JSON string. It is decoded to a map and applied to the row
			// whose "id" equals the broadcast id, so no request is made.
			@Override
			public void onReceive(Context context, Intent intent) {
				String id=intent.getStringExtra("id");
				String obj=intent.getStringExtra("obj");
				Map<String,Object> changeData=JsonTool.jsonToObj(obj, Map.class);
				adapter.change("id", id, changeData);
			}
		};
		getActivity().registerReceiver(mifReceiver, new IntentFilter("com.velnerix.yishequ.HUODONG_MIF_SUCCESS"));
		//监听活动删除成功
		delReceiver = new BroadcastReceiver() {
			// Removes the row whose "id" matches, with no reload.
			@Override
			public void onReceive(Context context, Intent intent) {
				String id=intent.getStringExtra("id");
				adapter.del("id",id);
			}
		};
		getActivity().registerReceiver(delReceiver, new IntentFilter("com.velnerix.yishequ.HUODONG_DEL_SUCCESS"));
	}
	
	private void initView(){
		//定义一个Adapter
		adapter = new XfSimpleAdapter(getContext(), R.layout.item_huodong, 
				new String[] {"nickname"}, new Integer[] {R.id.nickname});
		// The constructor already binds nickname; the remaining fields are bound here, some
		// through value filters.
		adapter.put("picurl",R.id.iv_image, new HuodongIconImageVF());
		adapter.put("activityname", R.id.tv_activityname);
		adapter.put("state", R.id.tv_state,new HuoDongStateVF());
		adapter.put("starttime", R.id.tv_starttime);
		adapter.put("endtime", R.id.tv_endtime);
		adapter.put("applynum", R.id.tv_applynum,new FormatTestVF("已报名：%s人"));
		adapter.put("address", R.id.tv_address);
		//构建一个分页列表数据
		pblt=new PullListPageHTemp<PullToRefreshListView, ListView>(getViewRoot(), 
				adapter, httpJsonUtils, 
				ApiRequestParamFactory.instance, "joinByUser", params,
				new PageParamMap(8, 1, "rows", "page"),
				new DataMapAnalysis());
		// The template above pages through "joinByUser" using the "rows" and "page" request keys,
		// starting from the values 8 and 1.
		ListView listview= pblt.getListView();
		// Pauses image loading while the list scrolls or flings.
		listview.setOnScrollListener(new PauseOnScrollListener( 
				BitmapHelper.getBitmapUtils(), true, true));
		//listview列表点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id goes through +"" because the detail screen reads it with
				// getStringExtra.
				Intent intent=new Intent();
				intent.putExtra("id",adapter.getDatas().get(position).get("id")+"");
				ActivityJumper.jump("huodong.HuoDongInfoActivity",getContext(),intent);
			}
		});
		//初始化数据
		pblt.pullRefreshing();
	}
}
