/*
 * Checks the 首页 and 物业 tabs of MainActivity. Each test builds the app with main, switches tabs
 * with tab, taps the 物业 grid with tile, and then follows the screen or dialog that results. main
 * waits until the logged-in user matches before starting MainActivity, and fragment looks tabs up
 * by class among the fragments that have a live view. Calls are checked by confirming the dial
 * dialog and reading the started ACTION_CALL intent, and the fee page is fetched over HTTP to read
 * what the backend served.
 */
package com.velnerix.yishequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.velnerix.yishequ.page.bbs.BBSAddActivity;
import com.velnerix.yishequ.page.common.WebActivity;
import com.velnerix.yishequ.page.home.PayActivity;
import com.velnerix.yishequ.page.msg.MsgContentListActivity;
import com.velnerix.yishequ.page.my.HouseDetailsActivity;
import com.velnerix.yishequ.page.my.TeleNumberAllActivity;
import com.velnerix.yishequ.page.my.VerifyActivity;
import com.velnerix.yishequ.page.shop.OrderPaymentActivity;
import com.velnerix.yishequ.page.user.LoginActivity;
import com.velnerix.yishequ.service.login.UserManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import yishequ.backend.Backend;

/** Jobs 11–18: the 首页 and 物业 tabs (village, ads, community messages, property services) and their gates. */
public class HomeTest extends JobTest {
	/**
	 * Positions in the 物业 grid, passed to tile and item.
	 */
	private static final int PRAISE = 0, CALL = 1, PHONEBOOK = 2, REPAIR = 3, PAY = 5, HOTLINE = 6;

	/**
	 * Picking the second entry of the title's popup selects village "2", retitles the tab, and
	 * reloads both the feed and the ads.
	 */
	@Test
	public void switchVillageReloadsFeedAndAds() throws Exception {
		MainActivity main = main(OWNER, PASSWORD);
		View home = tab(main, R.id.btn_main);
		waitUntil("阳光花园 feed", () -> shows(home, "谁家有梯子可以借用一下？周六还回来。"));
		assertEquals("阳光花园", ((TextView) home.findViewById(R.id.bar_top_title)).getText().toString());
		home.findViewById(R.id.bar_top_title).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		item((ListView) pop.getContentView().findViewById(R.id.listview), 1);
		assertEquals("2", MyApp.VILLAGE_SELECTED);
		assertEquals("翠湖小区", ((TextView) home.findViewById(R.id.bar_top_title)).getText().toString());
		waitUntil("翠湖小区 feed and ad", () -> !shows(home, "谁家有梯子可以借用一下？周六还回来。")
				&& shows(home.findViewById(R.id.slider), "翠湖便利店24小时营业"));
	}

	@Test
	public void adsShowOnBothTabsAndOpenTheirPage() throws Exception {
		MainActivity main = main(OWNER, PASSWORD);
		View home = tab(main, R.id.btn_main);
		View slider = home.findViewById(R.id.slider);
		waitUntil("首页 ads", () -> shows(slider, "鲜果坊开业大酬宾"));
		// Two seconds of main-looper time let the slider's timed work run, and the slider must
		// still be showing afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, slider.getVisibility());
		clickText(slider, "鲜果坊开业大酬宾");
		Activity web = next(main);
		assertTrue(web instanceof WebActivity);
		assertEquals("鲜果坊开业大酬宾", text(web, R.id.bar_top_title));
		// The ad's page address is the backend's base address followed by /goods/1.html.
		assertEquals(Backend.start() + "/goods/1.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		View estate = tab(main, R.id.btn_home);
		waitUntil("物业 ads", () -> shows(estate.findViewById(R.id.slider), "社区活动报名中"));
		clickText(estate.findViewById(R.id.slider), "社区活动报名中"); // no page behind this ad
		// Nothing is started, because that ad has no page.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** An ad whose page has a secure (https) address opens it as well. */
	@Test
	public void adWithSecureAddressOpensItsPage() throws Exception {
		// Rewrites the current slide's bundle so that its detailurl uses https, then taps the
		// slide. WebActivity must start with exactly that address.
		MainActivity main = main(OWNER, PASSWORD);
		SliderLayout slider = tab(main, R.id.btn_home).findViewById(R.id.slider);
		waitUntil("物业 ads", () -> shows(slider, "社区活动报名中"));
		BaseSliderView ad = slider.getCurrentSlider();
		String page = Backend.start().replace("http://", "https://") + "/goods/1.html";
		ad.getBundle().putString("detailurl", page);
		clickText(slider, ad.getDescription());
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(page, web.getStringExtra("detailurl"));
	}

	@Test
	public void unreadCommunityMessagesOpen() throws Exception {
		MainActivity main = main(OWNER, PASSWORD);
		View home = tab(main, R.id.btn_main);
		TextView count = (TextView) home.findViewById(R.id.tv_msg_count);
		// The unread count appears once the messages have loaded, and it must read 1.
		waitUntil("message count", () -> count.getVisibility() == View.VISIBLE);
		assertEquals("1", count.getText().toString());
		home.findViewById(R.id.ll_msg).performClick();
		Activity msgs = next(main);
		assertTrue(msgs instanceof MsgContentListActivity);
		assertEquals("社区消息", text(msgs, R.id.bar_top_title));
		waitUntil("community messages", () -> shows(msgs.getWindow().getDecorView(), "停水通知"));
	}

	@Test
	public void praiseThePropertyOpensThePraisePost() throws Exception {
		MainActivity main = main(OWNER, PASSWORD);
		tile(main, PRAISE);
		Activity add = next(main);
		assertTrue(add instanceof BBSAddActivity);
		assertEquals("bywy", add.getIntent().getStringExtra("op"));
		assertEquals("表扬物业", text(add, R.id.bar_top_title));
	}

	@Test
	public void callThePropertyOffice() throws Exception {
		MainActivity main = main(OWNER, PASSWORD);
		tile(main, CALL);
		assertCall(main, "0571-88880002");
	}

	@Test
	public void phoneBookListsAndCallsNumbers() throws Exception {
		MainActivity main = main(OWNER, PASSWORD);
		tile(main, PHONEBOOK);
		Activity book = next(main);
		assertTrue(book instanceof TeleNumberAllActivity);
		ListView list = (ListView) book.findViewById(R.id.listView);
		// Waits for all three numbers. Row 1 is built from the adapter, and its phone button dials
		// that entry's number.
		waitUntil("phone book", () -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("保安值班室", ((TextView) row.findViewById(R.id.shopname)).getText().toString());
		row.findViewById(R.id.phone).performClick();
		assertCall(book, "0571-88880003");
	}

	@Test
	public void callTheNeighbourhoodHotline() throws Exception {
		MainActivity main = main(OWNER, PASSWORD);
		tile(main, HOTLINE);
		assertCall(main, "0571-88880001");
	}

	@Test
	public void payThePropertyFeeOpensThePayment() throws Exception {
		MainActivity main = main(OWNER, PASSWORD);
		tile(main, PAY);
		Activity pay = next(main);
		assertTrue(pay instanceof PayActivity);
		WebView web = (WebView) pay.findViewById(R.id.webview);
		String page = get(shadowOf(web).getLastLoadedUrl());
		assertTrue(page, page.contains("120.00"));
		// Captures the whole href value of the first link that contains type=pay.
		Matcher link = Pattern.compile("href=\"([^\"]*type=pay[^\"]*)\"").matcher(page);
		assertTrue(page, link.find());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)); // the user taps 立即缴费
		Activity payment = next(pay);
		assertTrue(payment instanceof OrderPaymentActivity);
		// That link opens OrderPaymentActivity with op set to pay and an order id that starts with
		// WY.
		assertEquals("pay", payment.getIntent().getStringExtra("op"));
		assertTrue(payment.getIntent().getStringExtra("orderid").startsWith("WY"));
		// a link with an empty parameter opens it too
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1) + "&from=");
		assertTrue(next(pay).getIntent().getStringExtra("orderid").startsWith("WY"));

		// A second PayActivity runs from create to destroy, and afterwards the receivers count
		// must be back at its earlier value.
		int before = receivers();
		Robolectric.buildActivity(PayActivity.class, pay.getIntent()).setup().pause().stop().destroy();
		assertEquals(before, receivers());
	}

	/** The user leaves the app before the server answers a tap on 报修: the answer opens nothing. */
	@Test
	public void repairAnsweredAfterLeavingOpensNothing() throws Exception {
		// Taps 报修 and destroys the app at once, before settle lets any answer arrive, so nothing
		// may be started afterwards.
		login(OWNER, PASSWORD);
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = app.get();
		waitUntil("tabs", () -> fragment(main, MainFragment.class) != null);
		item((AdapterView<?>) tab(main, R.id.btn_home).findViewById(R.id.gridView), REPAIR);
		app.pause().stop().destroy();
		settle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Tourists meet the login/register dialog on the message entry and the 物业 tiles. */
	@Test
	public void touristIsSentToLoginOrRegister() throws Exception {
		// As a tourist, the message entry shows the tourist dialog. After that dialog is
		// dismissed, the hotline tile shows another whose yes button starts LoginActivity.
		MainActivity main = tourist();
		waitUntil("tabs", () -> fragment(main, MainFragment.class) != null);
		settle();
		tab(main, R.id.btn_main).findViewById(R.id.ll_msg).performClick();
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您当前是游客身份"));
		ShadowDialog.getLatestDialog().dismiss();
		tile(main, HOTLINE);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.yes).performClick();
		assertTrue(next(main) instanceof LoginActivity);
	}

	/** Unverified users are sent to verification, invited ones to their house; the hotline needs no verification. */
	@Test
	public void unverifiedAndInvitedUsersAreSentToVerify() throws Exception {
		// The CALL tile needs verification, and yes leads to VerifyActivity, while HOTLINE dials
		// at once. An invited user tapping PAY is sent to HouseDetailsActivity, which is checked
		// by exact class.
		MainActivity main = main("13800000004", "newbie123");
		tile(main, CALL);
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "此功能需要先通过身份验证"));
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertTrue(next(main) instanceof VerifyActivity);
		tile(main, HOTLINE);
		assertCall(main, "0571-88880001");

		MainActivity invited = main("13800000005", "invite123");
		tile(invited, PAY);
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertEquals(HouseDetailsActivity.class, next(invited).getClass());
	}

	/** 翠湖小区 has fee payment switched off (the backend refuses usepay) and no hotline. */
	@Test
	public void villageWithoutPaymentOrHotline() throws Exception {
		// The payment refusal comes after a server answer, so the test waits for it. The hotline
		// toast appears at once, and the office still dials this village's own number.
		MainActivity main = main("13800000006", "health123");
		tile(main, PAY);
		waitUntil("refusal", () -> "本小区暂未开通在线缴费".equals(toast()));
		assertNull(shadowOf(main).getNextStartedActivity());
		tile(main, HOTLINE);
		assertEquals("社区热线暂未开通", toast());
		tile(main, CALL);
		assertCall(main, "0571-88880012");
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in, then starts the app, which logs in again automatically, loads its data and builds the tabs. */
	private static MainActivity main(String mobile, String password) {
		// The wait below matters when a test calls main for a second user: the app starts only
		// after the logged-in user has switched.
		login(mobile, password);
		waitUntil("login of " + mobile, () -> mobile.equals(UserManage.getLoginUser().getMobile())); // also a second login
		MainActivity main = start(MainActivity.class);
		waitUntil("tabs", () -> fragment(main, MainFragment.class) != null);
		settle();
		return main;
	}

	private static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
		// A null fragment list is treated as empty, and fragments without a view are skipped, so
		// only a tab currently built is returned.
		for (Fragment f : main.getSupportFragmentManager().getFragments() == null ? new ArrayList<Fragment>()
				: main.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f) && f.getView() != null)
				return cls.cast(f);
		return null;
	}

	/** Clicks a tab button and returns the shown tab's view. */
	private static View tab(MainActivity main, int button) {
		click(main, button);
		// Only two tabs are mapped: btn_main goes to MainFragment, and any other button goes to
		// HomeFragment.
		Class<? extends Fragment> cls = button == R.id.btn_main ? MainFragment.class : HomeFragment.class;
		waitUntil("tab", () -> fragment(main, cls) != null);
		return fragment(main, cls).getView();
	}

	/** Taps a tile of the 物业 grid. */
	private static void tile(MainActivity main, int position) {
		View estate = tab(main, R.id.btn_home);
		item((AdapterView<?>) estate.findViewById(R.id.gridView), position);
		settle();
	}

	private static void item(AdapterView<?> list, int position) {
		// 100 ms of main-looper time first lets the grid lay out its children.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Uses the laid-out child when there is one: position 5 with first visible position 2 is
		// child 3. Otherwise a fresh view from the adapter is passed.
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		if (child == null)
			child = list.getAdapter().getView(position, null, (ViewGroup) list);
		// The adapter's own id for the position is passed as the row id.
		list.performItemClick(child, position, list.getAdapter().getItemId(position));
	}

	/** Confirms the call dialog and checks the dialled number. */
	private static void assertCall(Activity from, String number) {
		// Takes the latest dialog, so the tap just before must be the one that showed it.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("确认拨号：" + number, ((TextView) d.findViewById(R.id.title)).getText().toString());
		d.findViewById(R.id.yes).performClick();
		Intent call = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
	}

	/**
	 * Uses findViewsWithText, which on a TextView matches case-insensitively on containment, so
	 * part of a longer text also counts.
	 */
	private static boolean shows(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/** Clicks the nearest clickable ancestor of the view showing the text (a slide of the ad slider). */
	private static void clickText(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The text must be present, and the climb expects some ancestor to have a click listener.
		View v = found.get(0);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		settle();
	}

	private static String get(String url) throws Exception {
		// Reads the whole response as UTF-8, and try-with-resources closes the stream.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
