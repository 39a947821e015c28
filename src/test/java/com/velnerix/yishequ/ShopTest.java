package com.velnerix.yishequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velnerix.yishequ.page.shop.ShopSpecialActivity;
import com.velnerix.yishequ.page.shop.StoreListActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 41–56: the shop (店小二) tab, specials, search, stores, goods, collections and the cart. */
public class ShopTest extends JobTest {

	@Test
	public void browseMerchantsAndTheirGoods() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		Fragment shop = shopTab();
		View root = shop.getView();
		AdapterView<?> merchants = root.findViewById(R.id.listview);
		waitUntil("merchants", () -> merchants.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("鲜果坊", "安心家政"), rows(merchants, R.id.sellername));
		View first = merchants.getAdapter().getView(0, null, merchants);
		assertEquals(Arrays.asList("红富士苹果", "海南香蕉", "缤纷果切盒"), rows(first.findViewById(R.id.horizontalListView), R.id.shopname));
		View banner = root.findViewById(R.id.roll_view_pager);
		waitUntil("banner", () -> banner.getVisibility() == View.VISIBLE);
		banner.performClick();
		assertTrue(next(shop.getActivity()) instanceof ShopSpecialActivity);
		merchants.performItemClick(null, 0, 0);
		Activity store = next(shop.getActivity());
		assertTrue(store instanceof StoreListActivity);
		assertEquals("1", store.getIntent().getStringExtra("merchantid"));
	}

	/** Logs the owner in, starts the app and opens the 店小二 tab. */
	private static Fragment shopTab() {
		login(OWNER, PASSWORD);
		MainActivity main = start(MainActivity.class);
		waitUntil("tabs", () -> main.getSupportFragmentManager().getFragments().size() > 0);
		click(main, R.id.btn_dianxiaoer);
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof ShopFragment && f.isVisible())
				return f;
		throw new AssertionError("no shop tab");
	}

	/** The text of view id in each row the list shows. */
	private static List<String> rows(AdapterView<?> list, int id) {
		List<String> out = new ArrayList<>();
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			out.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString());
		return out;
	}
}
