/*
 * Hosts three tabs, newest, my joined and my launched, as fragments in a ViewPager. A
 * RadioViewGroup built from the menu buttons keeps buttons and pages in step and starts on the
 * first tab. The menu bar is hidden for tourists and checked again on every resume. The add button
 * opens the launch screen only for logged-in users.
 */
package com.velnerix.yishequ.page.huodong;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.FragmentActivityBase;
import com.dravirex.xflibrary.tool.RadioViewGroup;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.service.AuthorityManage;

@ContentView(R.layout.act_huodong_list)
public class HuoDongListActivity extends FragmentActivityBase {
	private RadioViewGroup rvg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Done in onResume so the menu follows a login made while another screen was on top.
		if (AuthorityManage.isTourist()) {
			findViewById(R.id.ll_menu).setVisibility(View.GONE);
		}else{
			findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
		}
	}
	
	private void init(){
		// Tab order here sets the page indices that the menu buttons switch between.
		FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
				FragmentPagerItems.with(this)
				.add("最新活动", HuoDongNewestFragment.class)
				.add("我报名的", HuoDongMyJoinFragment.class)
				.add("我发起的", HuoDongMyReleaseFragment.class)
				.create());
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		
		// viewpager切换管理
		rvg = new RadioViewGroup(getContext(), true);
		// The clickable tab buttons are taken from the children of menu_group.
		rvg.putByViewGroup((ViewGroup) findViewById(R.id.menu_group));
		rvg.setViewPager(viewPager);
		// Starts on index 0, the newest-activities tab.
		rvg.selected(0);
	}
	
	@OnClick(R.id.btn_ok)
	private void ok(View v) {
		// Tourists tapping the button get no reaction.
		if(!AuthorityManage.isTourist(getContext())){
			ActivityJumper.jump("huodong.HuoDongAddActivity", getContext());
		}
	}
}
