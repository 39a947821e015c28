/*
 * Lists the signed-in user's posts through PullListPageHTemp, which sends getIsayByUser page by
 * page. The adapter's columns are bound to views by value filters. onCreate wires the adapter, the
 * paging template and the tap handler, registers the delete receiver, and only then starts the
 * first refresh. The receiver lives from onCreate to onDestroy and removes a deleted post locally
 * by its id instead of reloading the list.
 */
package com.velnerix.yishequ.page.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.dravirex.view.pullrefresh.ui.PullToRefreshListView;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.analysis.impl.DataMapAnalysis;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.temp.pull.http.PullListPageHTemp;
import com.dravirex.xflibrary.temp.pull.page.PageParamMap;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.valfilter.bbs.BBSContextListVF;
import com.velnerix.yishequ.valfilter.bbs.BBSImageVF;
import com.velnerix.yishequ.valfilter.bbs.BBSTypeVF;
import com.velnerix.yishequ.valfilter.bbs.CommentCountVF;
import com.velnerix.yishequ.valfilter.bbs.HeaderVF;
import com.velnerix.yishequ.valfilter.bbs.NicknameVF;
import com.velnerix.yishequ.valfilter.bbs.PraiseCountVF;
import com.velnerix.yishequ.valfilter.common.CreateTimeVF;

/**
 * 我的帖子: the user's own posts (getIsayByUser), shown with the feed's rows and paged like the
 * feed (6 rows per page). A tap opens the post; a post deleted there leaves the list.
 */
@ContentView(R.layout.act_my_bbs_list)
public class MyBbsListActivity extends HttpActivity {
	private XfSimpleAdapter xsa;
	private PullListPageHTemp<PullToRefreshListView, ListView> pblt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();

		// Each put binds one data key to a view through a filter that formats it; the keys are the
		// server's field names, for example "support" fills the praise count.
		xsa = new XfSimpleAdapter(getContext(), R.layout.item_bbs_list);
		xsa.put("nickname", R.id.nickname, new NicknameVF());
		xsa.put("avatar", R.id.header, new HeaderVF());
		xsa.put("created", R.id.createtime, new CreateTimeVF());
		xsa.put("type", R.id.type, new BBSTypeVF());
		xsa.put("content", R.id.content, new BBSContextListVF());
		xsa.put("picurl", R.id.bbsimglist, new BBSImageVF(R.id.bbsimglist, R.id.bbsimg));
		xsa.put("contentnum", R.id.msg_count, new CommentCountVF());
		xsa.put("support", R.id.praise_count, new PraiseCountVF(false));

		// 6 rows are requested per page, and the paging values are sent under the parameter names
		// "rows" and "page".
		pblt = new PullListPageHTemp<PullToRefreshListView, ListView>(this, xsa, httpNoCache, ApiRequestParamFactory.instance,
				"getIsayByUser", null, new PageParamMap(6, 1, "rows", "page"), new DataMapAnalysis());
		pblt.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The id is passed as a String; "" + turns a missing id into "null".
				intent.putExtra("id", "" + xsa.getDatas().get(position).get("id"));
				ActivityJumper.jump("bbs.BBSInfoActivity", getContext(), intent);
			}
		});
		// Registered before the first load, so a delete broadcast is seen at any time while the
		// screen exists; the action string must match the sender's.
		registerReceiver(bbsDelSuccess, new IntentFilter("com.velnerix.yishequ.BBS_DEL_SUCCESS"));
		pblt.pullRefreshing();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(bbsDelSuccess);
	}

	/**
	 * Initialised along with the instance, so it already exists when onCreate registers it.
	 */
	private BroadcastReceiver bbsDelSuccess = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Asks the adapter to drop the row whose "id" matches the broadcast's id; no request
			// is sent.
			xsa.del("id", intent.getStringExtra("id"));
		}
	};
}
