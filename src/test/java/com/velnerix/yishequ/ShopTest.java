/*
 * Drives the shop tab and the screens behind it: the merchant list, specials, goods search, store
 * pages, goods details, collections and the cart. Search, category and price-filter screens are
 * filled in and closed by the test, and answer() then hands their result to the screen that
 * started them, which reloads its goods grid. shows() and rows() compare what a grid or list holds
 * by building each adapter row. store(), goods() and shopTab() sign the owner in and wait for a
 * loaded screen, so tests start from data already shown.
 */
package com.velnerix.yishequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravirex.view.pullrefresh.ui.PullToRefreshBase;
import com.velnerix.yishequ.page.shop.ShopCommentListActivity;
import com.velnerix.yishequ.page.shop.ShopInfoActivity;
import com.velnerix.yishequ.page.shop.ShopSearchActivity;
import com.velnerix.yishequ.page.shop.ShopSearchListActivity;
import com.velnerix.yishequ.page.shop.ShopSpecialActivity;
import com.velnerix.yishequ.page.shop.ShopingCartActivity;
import com.velnerix.yishequ.page.shop.StoreAllShopFragment;
import com.velnerix.yishequ.page.shop.StoreBriefActivity;
import com.velnerix.yishequ.page.shop.StoreListActivity;
import com.velnerix.yishequ.page.shop.StoreNewShopFragment;
import com.velnerix.yishequ.page.shop.StoreShopSearchActivity;
import com.velnerix.yishequ.page.shop.StoreShopSearchListActivity;
import com.velnerix.yishequ.service.login.UserManage;
import com.velnerix.yishequ.view.AdViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pro.dorsavex.freepager.library.view.core.VerticalPager;

/** Jobs 41–56: the shop (店小二) tab, specials, search, stores, goods, collections and the cart. */
public class ShopTest extends JobTest {

	/**
	 * The merchant list holds two sellers, and the first one's row lists its three goods. The
	 * banner opens the specials, and tapping merchant 0 opens its store page with merchantid 1.
	 */
	@Test
	public void browseMerchantsAndTheirGoods() throws Exception {
		Fragment shop = shopTab();
		View root = shop.getView();
		AdapterView<?> merchants = root.findViewById(R.id.listview);
		waitUntil("merchants", () -> merchants.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("鲜果坊", "安心家政"), rows(merchants, R.id.sellername));
		// The row is built directly from the adapter, so its nested goods list is read whatever
		// the list lays out on screen.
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

	/**
	 * A price range of 15 to 100 drops the cheapest item, a name search replaces the range, and
	 * category 0 then narrows the list to one fruit.
	 */
	@Test
	public void specialOffersByPriceSearchAndCategory() throws Exception {
		login(OWNER, PASSWORD);
		Activity special = start(ShopSpecialActivity.class);
		View root = root(special);
		shows(root, "红富士苹果", "缤纷果切盒", "日常保洁2小时");
		priceRange(special, root, R.id.btn_filter, "15", "100");
		shows(root, "缤纷果切盒", "日常保洁2小时");
		click(special, R.id.iv_search);
		Activity search = next(special);
		assertTrue(search instanceof StoreShopSearchActivity);
		search(special, search, "果");
		assertEquals("果", text(special, R.id.tv_search));
		shows(root, "红富士苹果", "缤纷果切盒"); // a new name drops the price range
		category(special, R.id.btn_type, Arrays.asList("时令水果", "果切", "保洁服务"), 0);
		shows(root, "红富士苹果");
	}

	/**
	 * The shop tab's search box opens the general search screen; once it closes, the caller starts
	 * the result list for the typed name.
	 */
	@Test
	public void searchAllGoodsFromTheShopTab() throws Exception {
		Fragment shop = shopTab();
		Activity main = shop.getActivity();
		shop.getView().findViewById(R.id.search).performClick();
		Activity search = next(main);
		assertTrue(search instanceof ShopSearchActivity);
		search(main, search, "果");
		Activity list = next(main);
		assertTrue(list instanceof ShopSearchListActivity);
		shows(root(list), "红富士苹果", "缤纷果切盒");
	}

	/**
	 * An empty name lists all four goods. Sort position 3 relabels the button 价格从高到低 and orders by
	 * price, btn_new orders by newness, and position 1 gives the sales order.
	 */
	@Test
	public void sortGoodsAndShowNewestFirst() throws Exception {
		login(OWNER, PASSWORD);
		Activity list = start(ShopSearchListActivity.class, new Intent(context(), ShopSearchListActivity.class).putExtra("name", ""));
		View root = root(list);
		shows(root, "红富士苹果", "海南香蕉", "缤纷果切盒", "日常保洁2小时");
		sort(root, 3);
		assertEquals("价格从高到低", text(list, R.id.btn_sales_order));
		shows(root, "日常保洁2小时", "缤纷果切盒", "红富士苹果", "海南香蕉");
		click(list, R.id.btn_new);
		shows(root, "缤纷果切盒", "海南香蕉", "红富士苹果", "日常保洁2小时");
		sort(root, 1);
		shows(root, "海南香蕉", "红富士苹果", "缤纷果切盒", "日常保洁2小时");
	}

	/**
	 * A lower bound above the upper one is refused with a toast and the filter stays open; 10 to
	 * 20 keeps two goods.
	 */
	@Test
	public void filterGoodsByPrice() throws Exception {
		StoreListActivity store = store("1");
		View all = fragment(store, StoreAllShopFragment.class).getView();
		shows(all, "红富士苹果", "海南香蕉", "缤纷果切盒");
		all.findViewById(R.id.btn_filter).performClick();
		Activity filter = next(store);
		type(filter, R.id.et_lower, "20");
		type(filter, R.id.et_upper, "10");
		click(filter, R.id.rl_trigger);
		assertEquals("请填写正确的价格区间", toast());
		assertFalse(filter.isFinishing());
		type(filter, R.id.et_lower, "10");
		type(filter, R.id.et_upper, "20");
		click(filter, R.id.rl_trigger);
		answer(store, filter);
		shows(all, "红富士苹果", "缤纷果切盒");
		priceRange(store, all, R.id.btn_filter, "15", ""); // no upper bound
		shows(all, "缤纷果切盒");
	}

	/**
	 * The all-goods and new-arrivals fragments list the same three goods in opposite orders. A
	 * second store page is then built and destroyed, and the count from receivers() must return to
	 * its value before it.
	 */
	@Test
	public void storeShowsAllGoodsAndNewArrivals() throws Exception {
		StoreListActivity store = store("1");
		shows(fragment(store, StoreAllShopFragment.class).getView(), "红富士苹果", "海南香蕉", "缤纷果切盒");
		shows(fragment(store, StoreNewShopFragment.class).getView(), "缤纷果切盒", "海南香蕉", "红富士苹果");
		assertEquals(View.VISIBLE, store.findViewById(R.id.store_info).getVisibility());

		int before = receivers();
		ActivityController<StoreListActivity> again = Robolectric.buildActivity(StoreListActivity.class, store.getIntent()).setup();
		waitUntil("store", () -> again.get().findViewById(R.id.store_info).getVisibility() == View.VISIBLE);
		again.pause().stop().destroy();
		assertEquals(before, receivers());
	}

	/**
	 * Picking a category on a store page opens a separate goods list for that category instead of
	 * filtering in place.
	 */
	@Test
	public void storeGoodsByCategory() throws Exception {
		StoreListActivity store = store("1");
		category(store, R.id.btn_type, Arrays.asList("时令水果", "果切"), 1);
		Activity goods = next(store);
		assertTrue(goods instanceof StoreShopSearchListActivity);
		shows(root(goods), "缤纷果切盒");
	}

	@Test
	public void searchWithinAStore() throws Exception {
		StoreListActivity store = store("1");
		click(store, R.id.btn_search);
		Activity search = next(store);
		assertTrue(search instanceof StoreShopSearchActivity);
		// The top-bar button reads 取消 while the field is empty; search() checks that it turns into
		// 搜索 once text is typed.
		assertEquals("取消", text(search, R.id.bar_top_back));
		search(store, search, "香蕉");
		Activity goods = next(store);
		assertTrue(goods instanceof StoreShopSearchListActivity);
		shows(root(goods), "海南香蕉");
		category(goods, R.id.bar_top_ok, Arrays.asList("时令水果", "果切"), 1);
		shows(root(goods), "缤纷果切盒"); // a category replaces the name searched for
	}

	/**
	 * The profile fills in once loaded. A second profile screen is tapped before its data arrives,
	 * and no dial dialog may appear.
	 */
	@Test
	public void storeProfile() throws Exception {
		StoreListActivity store = store("1");
		click(store, R.id.btn_store_brief);
		Activity brief = next(store);
		assertTrue(brief instanceof StoreBriefActivity);
		waitUntil("profile", () -> text(brief, R.id.name).equals("鲜果坊"));
		assertEquals("每日新鲜水果，小区内一小时送达。", text(brief, R.id.introduction));
		assertEquals("阳光花园南门商铺3号", text(brief, R.id.address));
		assertEquals("0571-86660001", text(brief, R.id.phone));

		Activity loading = Robolectric.buildActivity(StoreBriefActivity.class, brief.getIntent()).setup().get();
		loading.findViewById(R.id.btn_phone).performClick(); // before its profile has loaded: no number to call yet
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Collecting on the store page shows up on the profile too, and uncollecting on the profile
	 * must change the store page, which stays open behind it, without reopening it.
	 */
	@Test
	public void collectAndUncollectAStore() throws Exception {
		StoreListActivity store = store("2");
		click(store, R.id.btn_collection);
		waitUntil("collected", () -> text(store, R.id.btn_collection).equals("取消收藏"));
		click(store, R.id.btn_store_brief);
		Activity brief = next(store);
		waitUntil("profile", () -> text(brief, R.id.name).equals("安心家政"));
		assertEquals("取消收藏", text(brief, R.id.btn_collection));
		click(brief, R.id.btn_collection);
		waitUntil("uncollected", () -> text(brief, R.id.btn_collection).equals("收藏"));
		waitUntil("store page told", () -> text(store, R.id.btn_collection).equals("收藏"));
	}

	/**
	 * The dial dialog names the store's number, and yes starts a direct call to it.
	 */
	@Test
	public void callAStore() throws Exception {
		StoreListActivity store = store("1");
		click(store, R.id.btn_callphone);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认拨号：0571-86660001", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(R.id.yes).performClick();
		Intent call = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-86660001", call.getDataString());
	}

	/**
	 * The detail shows price, fees, sales, notice, two ad images and the single review. Paging the
	 * vertical pager loads the goods' web page, and an unknown goods id closes the screen with a
	 * toast.
	 */
	@Test
	public void goodsDetailsAndTheGraphicPage() throws Exception {
		ShopInfoActivity info = goods("1");
		assertEquals("￥12.80", text(info, R.id.nprice));
		assertEquals("快递5.00元", text(info, R.id.expressfee));
		assertEquals("月销20笔", text(info, R.id.monthsell));
		assertEquals("满50元免配送费", text(info, R.id.notice));
		assertEquals(2, ((AdViewPager) info.findViewById(R.id.avp_ad)).getVp().getAdapter().getCount());
		waitUntil("first review", () -> text(info, R.id.pl_count).equals("宝贝评价(1)"));
		assertEquals("很甜，下次还买。", text(info, R.id.content));
		((VerticalPager) info.findViewById(R.id.verticalpager)).setCurrentPage(1);
		String page = shadowOf((android.webkit.WebView) info.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(page, page.startsWith("http") && page.endsWith("/goods/1.html"));

		Activity missing = start(ShopInfoActivity.class, goodsIntent("99"));
		waitUntil("closed", missing::isFinishing);
		assertTrue(ShadowToast.showedToast("数据请求失败!"));
	}

	/**
	 * Tapping the review bar lists every review; for goods 2, which has none, it only toasts.
	 */
	@Test
	public void allReviewsOfGoods() throws Exception {
		ShopInfoActivity info = goods("1");
		waitUntil("first review", () -> text(info, R.id.pl_count).equals("宝贝评价(1)"));
		click(info, R.id.ll_pl);
		Activity reviews = next(info);
		assertTrue(reviews instanceof ShopCommentListActivity);
		AdapterView<?> list = list(root(reviews));
		waitUntil("reviews", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("很甜，下次还买。"), rows(list, R.id.content));

		ShopInfoActivity none = goods("2");
		click(none, R.id.ll_pl);
		assertEquals("暂无评论!", toast());
	}

	/**
	 * A second page opened for the same goods shows the collected state, so the state comes from
	 * the server rather than the first page.
	 */
	@Test
	public void collectAndUncollectGoods() throws Exception {
		ShopInfoActivity info = goods("3");
		assertEquals("收藏", text(info, R.id.btn_collection));
		click(info, R.id.btn_collection);
		waitUntil("collected", () -> text(info, R.id.btn_collection).equals("取消收藏"));
		ShopInfoActivity again = goods("3");
		assertEquals("取消收藏", text(again, R.id.btn_collection));
		click(again, R.id.btn_collection);
		waitUntil("uncollected", () -> text(again, R.id.btn_collection).equals("收藏"));
	}

	@Test
	public void shareGoods() throws Exception {
		ShopInfoActivity info = goods("1");
		click(info, R.id.share);
		assertEquals("红富士苹果", shared(info));
	}

	/**
	 * Goods 2 can go in the cart, and a cart screen started afterwards lists it.
	 */
	@Test
	public void addGoodsToCart() throws Exception {
		ShopInfoActivity info = goods("2");
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_cart).getVisibility());
		click(info, R.id.cart);
		waitUntil("added", () -> "加入购物车成功".equals(toast()));
		Activity cart = start(ShopingCartActivity.class);
		waitUntil("cart", () -> texts(root(cart)).contains("海南香蕉"));
	}

	/**
	 * Goods 4 hides its cart button. A tourist who taps the cart gets the registration dialog and
	 * never the success toast.
	 */
	@Test
	public void cartRefusesServicesAndTourists() throws Exception {
		ShopInfoActivity service = goods("4");
		assertEquals(View.GONE, service.findViewById(R.id.btn_cart).getVisibility());

		UserManage.tourist_login(context());
		ShopInfoActivity info = start(ShopInfoActivity.class, goodsIntent("2"));
		waitUntil("details", () -> text(info, R.id.title).equals("海南香蕉"));
		click(info, R.id.cart);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("您当前是游客身份，成为注册用户后将获得该功能的使用权。"));
		assertFalse("加入购物车成功".equals(toast()));
	}

	/** Logs the owner in, starts the app and opens the 店小二 tab. */
	private static Fragment shopTab() {
		login(OWNER, PASSWORD);
		MainActivity main = start(MainActivity.class);
		// Waits for the tab fragments before clicking the 店小二 button, which needs them in place.
		waitUntil("tabs", () -> main.getSupportFragmentManager().getFragments().size() > 0);
		click(main, R.id.btn_dianxiaoer);
		Fragment shop = fragment(main, ShopFragment.class);
		assertTrue(shop.isVisible());
		return shop;
	}

	/** A merchant's store page as the owner opens it from the shop tab. */
	private static StoreListActivity store(String merchantid) {
		login(OWNER, PASSWORD);
		StoreListActivity store = start(StoreListActivity.class, new Intent(context(), StoreListActivity.class).putExtra("merchantid", merchantid));
		// The store_info block only becomes visible once the merchant's data has loaded.
		waitUntil("store", () -> store.findViewById(R.id.store_info).getVisibility() == View.VISIBLE);
		return store;
	}

	/** A goods page as the owner opens it from a goods tile, once its details are shown. */
	private static ShopInfoActivity goods(String goodsid) {
		// Logs in only when nobody is, so a second call in the same test keeps the current
		// session.
		if (UserManage.getLoginUser() == null)
			login(OWNER, PASSWORD);
		ShopInfoActivity info = start(ShopInfoActivity.class, goodsIntent(goodsid));
		// The bottom menu only becomes visible once the goods details have loaded.
		waitUntil("details", () -> info.findViewById(R.id.bottom_menu).getVisibility() == View.VISIBLE);
		return info;
	}

	private static Intent goodsIntent(String goodsid) {
		return new Intent(context(), ShopInfoActivity.class).putExtra("goodsid", goodsid);
	}

	private static Fragment fragment(FragmentActivity a, Class<?> cls) {
		// Returns the first fragment of that class and fails the test naming the class when there
		// is none.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return f;
		throw new AssertionError("no " + cls.getSimpleName());
	}

	private static View root(Activity a) {
		// The decor view covers the whole window, so searches from it reach every view of the
		// screen.
		return a.getWindow().getDecorView();
	}

	/** Hands the result the finished screen set back to the screen that started it, as Android does. */
	private static void answer(Activity caller, Activity callee) {
		assertTrue("screen still open", callee.isFinishing());
		// The callee's own starting intent is passed so the caller's shadow can match it to the
		// request it made, together with the result code and data the callee set before finishing.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		settle();
	}

	/** Types a name into the search screen and presses its 搜索 button. */
	private static void search(Activity caller, Activity search, String name) {
		type(search, R.id.et_search, name);
		assertEquals("搜索", text(search, R.id.bar_top_back));
		click(search, R.id.bar_top_back);
		answer(caller, search);
	}

	/** Opens the category screen with the button, checks the categories it lists and picks one. */
	private static void category(Activity caller, int button, List<String> shown, int position) throws Exception {
		// Waits until the adapter holds exactly as many categories as expected, then compares
		// their names in order before tapping one by position.
		click(caller, button);
		Activity types = next(caller);
		AdapterView<?> list = types.findViewById(R.id.listview);
		waitUntil("categories", () -> list.getAdapter().getCount() == shown.size());
		assertEquals(shown, rows(list, R.id.name));
		list.performItemClick(null, position, 0);
		answer(caller, types);
	}

	/** Opens the price filter with the list's button, enters the range and hands it back. */
	private static void priceRange(Activity caller, View root, int button, String lower, String upper) throws Exception {
		root.findViewById(button).performClick();
		Activity filter = next(caller);
		type(filter, R.id.et_lower, lower);
		type(filter, R.id.et_upper, upper);
		// rl_trigger sends the range; an empty bound is typed as an empty field.
		click(filter, R.id.rl_trigger);
		answer(caller, filter);
	}

	/** Picks entry position of the sort spinner (综合/销量/价格↑/价格↓). */
	private static void sort(View root, int position) {
		root.findViewById(R.id.btn_sales_order).performClick();
		// The sort menu is a PopupWindow, found as the application's latest one rather than
		// through the activity.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = pop.getContentView().findViewById(R.id.listview);
		// The row view is built by the adapter for the clicked position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	/** Waits until the goods grid under root shows exactly these goods, in this order. */
	private static void shows(View root, String... names) {
		AdapterView<?> grid = list(root);
		List<String> want = Arrays.asList(names);
		try {
			// On a timeout the AssertionError is caught and the comparison runs once more, so the
			// failure shows the wanted list against the actual one.
			waitUntil("goods " + want, () -> grid.getAdapter() != null && want.equals(rows(grid, R.id.shopname)));
		} catch (AssertionError e) {
			assertEquals(want, rows(grid, R.id.shopname));
		}
	}

	/** The list inside the pull-to-refresh view of a screen. */
	private static AdapterView<?> list(View root) {
		// R.id.list must be a pull-to-refresh view; its refreshable view is the AdapterView
		// inside.
		return (AdapterView<?>) ((PullToRefreshBase<?>) root.findViewById(R.id.list)).getRefreshableView();
	}

	/** The text of view id in each row the list shows. */
	private static List<String> rows(AdapterView<?> list, int id) {
		List<String> out = new ArrayList<>();
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			out.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString());
		return out;
	}

	/** Every text shown under root. */
	private static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		// Only views shown on screen count, and since buttons are TextViews their labels are
		// included; children are read depth first.
		if (root instanceof TextView && root.isShown())
			out.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) root).getChildAt(i)));
		return out;
	}
}
