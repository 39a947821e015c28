/*
 * Shows the user's complaints as five tabs, each a MyComplainFragment that gets a "state" string
 * argument. The tabs are: all, pending, in progress, awaiting evaluation and the user's own
 * evaluations. The pager adapter is attached to a ViewPager and then to a SmartTabLayout strip.
 * The "item" intent extra chooses the tab that opens first.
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

@ContentView(R.layout.act_complain_look)
public class ComplainLookActivity extends FragmentActivityBase
{

    /**
     * Zero-based tab index, 0 (the all tab) when the extra is missing. For example, 3 opens the
     * awaiting-evaluation tab.
     */
    private int item;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState); 
        BarTool.create(getContext()).back();
        item=getIntent().getIntExtra("item", 0);
        init();
    }

    private void init()
    {
        // Tab position and state value match one to one: index n carries state "n". So item 2
        // opens the tab whose fragment gets state "2".
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems
                        .with(this)
                        .add("全部", MyComplainFragment.class,
                                new Bundler().putString("state", "0").get())
                        .add("待处理", MyComplainFragment.class,
                                new Bundler().putString("state", "1").get())
                        .add("处理中", MyComplainFragment.class,
                                new Bundler().putString("state", "2").get())
                        .add("待评价", MyComplainFragment.class,
                                new Bundler().putString("state", "3").get())
                        .add("我的评价", MyComplainFragment.class,
                                new Bundler().putString("state", "4").get())
                        .create());

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        viewPagerTab.setViewPager(viewPager);
        // The page is selected last, once the adapter and the tab strip are both attached to the
        // pager.
        viewPager.setCurrentItem(item);
    }
}
