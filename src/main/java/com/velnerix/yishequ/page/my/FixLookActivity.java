/*
 * Shows the user's repair requests in five tabs, one MyFixFragment per tab: all, pending, in
 * progress, awaiting evaluation and my evaluations. Each fragment receives a "state" argument from
 * "0" to "4", in tab order. The adapter is set on the ViewPager, the SmartTabLayout is bound to
 * that pager, and the pager then opens at item.
 */
package com.velnerix.yishequ.page.my;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lidroid.xutils.view.annotation.ContentView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.FragmentActivityBase;
import com.velnerix.yishequ.R;

/**
 * 查看我的报修
 */
@ContentView(R.layout.act_fix_look)
public class FixLookActivity extends FragmentActivityBase {

	/**
	 * Index of the first tab shown; at the field default of 0, the pager opens on "全部".
	 */
	private int item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BarTool.create(getContext()).back();

		init();
	}

	private void init() {

		
		// The tab order here sets each fragment's state string: the fourth tab, for example, gets
		// "3".
		FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
				FragmentPagerItems.with(this).
						add("全部", MyFixFragment.class, new Bundler().putString("state", "0").get()).
						add("待处理", MyFixFragment.class, new Bundler().putString("state", "1").get()).
						add("处理中", MyFixFragment.class, new Bundler().putString("state", "2").get()).
						add("待评价", MyFixFragment.class, new Bundler().putString("state", "3").get()).
						add("我的评价", MyFixFragment.class, new Bundler().putString("state", "4").get()).
						create());

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);

		SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
		// SmartTabLayout builds its tabs from the pager's adapter, so setAdapter has to come
		// first.
		viewPagerTab.setViewPager(viewPager);

		viewPager.setCurrentItem(item);

	}
}
