/*
 * Hosts five pages of MyNewOrderFragment under a tab strip. Each page gets a "state" string
 * argument from "0" to "4" in tab order, and the "item" extra picks the page shown first.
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

@ContentView(R.layout.act_my_order)
public class MyOrderActivity extends FragmentActivityBase {
    private int item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page index to open; without the extra it is 0, the first tab.
        item = getIntent().getIntExtra("item", 0);

        BarTool.create(getContext())
                .back();

        init();
    }

    private void init() {
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("全部", MyNewOrderFragment.class, new Bundler().putString("state", "0").get())
                .add("待付款", MyNewOrderFragment.class, new Bundler().putString("state", "1").get())
                .add("待发货", MyNewOrderFragment.class, new Bundler().putString("state", "2").get())
                .add("待收货", MyNewOrderFragment.class, new Bundler().putString("state", "3").get())
                .add("待评价", MyNewOrderFragment.class, new Bundler().putString("state", "4").get())
                .create());

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        // Binds the tab strip to the pager after the adapter is set, so the strip can build one
        // tab per page.
        viewPagerTab.setViewPager(viewPager);

        // Called after binding so the strip shows the selected page. For example, item 3 opens the
        // fourth tab, whose fragment gets state "3".
        viewPager.setCurrentItem(item);
    }
}
