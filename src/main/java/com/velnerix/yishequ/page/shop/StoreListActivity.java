/*
 * Hosts a merchant's store with two tabs, all goods and new goods, and routes its type, search and
 * brief buttons. Both tab fragments read merchantid from this activity's intent, so the caller's
 * extra reaches them without being passed on. The type and search screens share requestCode, and
 * onActivityResult tells them apart by result code, then opens the search list with the merchant
 * and either a type id or a search name.
 */
package com.velnerix.yishequ.page.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.FragmentActivityBase;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ActivityJumper;

@ContentView(R.layout.act_store_list)
public class StoreListActivity extends FragmentActivityBase {

    /**
     * Taken from the starting intent and forwarded to every screen opened from here.
     */
    private String merchantid;

    /**
     * Shared by the type and search screens; it differs from StoreAllShopFragment's filter code of
     * 100.
     */
    public static final int requestCode = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        merchantid = getIntent().getStringExtra("merchantid");

        BarTool.create(getContext()).back();

        init();
    }

    private void init() {
        // Tab titles and fragment classes are paired in order; the pager adapter creates the
        // fragments.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add("全部宝贝", StoreAllShopFragment.class)
                        .add("新品上架", StoreNewShopFragment.class)
                        .create());
        ViewPager viewPager = (ViewPager)findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        SmartTabLayout viewPagerTab = (SmartTabLayout)findViewById(R.id.viewpagertab);
        viewPagerTab.setViewPager(viewPager);
    }

    /**
     * Both the type button and the bar title open the type picker.
     */
    @OnClick(value = {R.id.btn_type, R.id.bar_top_title})
    private void type(View v) {
        Intent intent = new Intent();
        intent.putExtra("merchantid", merchantid);
        ActivityJumper.jump("shop.StoreShopTypeActivity", getContext(), intent, true, requestCode);
    }

    @OnClick(value = {R.id.btn_store_brief})
    private void brief(View v) {
        Intent intent = new Intent();
        intent.putExtra("merchantid", merchantid);
        ActivityJumper.jump("shop.StoreBriefActivity", getContext(), intent);
    }


    @OnClick(value = R.id.btn_search)
    private void search(View v) {
        // The search screen gets no merchant; merchantid is added when its result is forwarded.
        ActivityJumper.jump("shop.StoreShopSearchActivity", getContext(), new Intent(), true, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("requestCode:" + requestCode + ",resultCode:" + resultCode);

        if (requestCode == StoreListActivity.requestCode) {
            Intent intent;
            // Each case builds a fresh intent for StoreShopSearchListActivity; any other result
            // code does nothing.
            switch (resultCode) {
                case StoreShopTypeActivity.resultCode:
                    intent = new Intent();
                    intent.putExtra("merchantid", merchantid);
                    // The chosen type is passed on as "id".
                    intent.putExtra("id", data.getStringExtra("id"));
                    ActivityJumper.jump("shop.StoreShopSearchListActivity", getContext(), intent);
                    break;
                case StoreShopSearchActivity.resultCode:
                    // The search text is passed on as "name".
                    String name = data.getStringExtra("name");
                    intent = new Intent();
                    intent.putExtra("name", name);
                    intent.putExtra("merchantid", merchantid);
                    ActivityJumper.jump("shop.StoreShopSearchListActivity", getContext(), intent);
                    break;
            }
        }
    }
}
