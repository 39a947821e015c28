/*
 * Robolectric tests that drive the address, collection and settings screens through the app's
 * request client, logged in as a seed user. as() logs a user in and waits for the login.
 * openList() then opens the address list the way the app does and keeps its controller in list.
 * tap() and back() need that controller, so openList must come first in any test that uses them.
 * Screens opened from the list are caught with next(). Changes made there show in the list only
 * after back() resumes it.
 */
package com.velnerix.yishequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.dravirex.view.pullrefresh.ui.PullToRefreshBase;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.page.my.CollectionShopListActivity;
import com.velnerix.yishequ.page.my.CollectionStoreListActivity;
import com.velnerix.yishequ.page.my.SetActivity;
import com.velnerix.yishequ.page.my.ShopAddressAddActivity;
import com.velnerix.yishequ.page.my.ShopAddressListActivity;
import com.velnerix.yishequ.page.my.ShopAddressMifActivity;
import com.velnerix.yishequ.service.login.UserManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Jobs 78–84: shipping addresses, collected goods and collected stores. Each address test works on its own seed user (OWNER's
 * address is only edited in its text; NEWBIE adds one; MEMBER gets two; FAMILY one that is deleted), so order does not matter.
 */
public class AddressTest extends JobTest {
	/**
	 * Mobiles of the seed users; each user's password is given where it is used.
	 */
	private static final String FAMILY = "13800000002", NEWBIE = "13800000004", MEMBER = "13800000006";

	/**
	 * Set by openList; tap() and back() act on it.
	 */
	private ActivityController<ShopAddressListActivity> list;

	@Test
	public void addressesAreListed() throws Exception {
		AbsListView rows = openList(OWNER, PASSWORD);
		// OWNER's seed data has exactly one address, and it is the default.
		assertEquals(1, rows.getCount());
		View row = rows.getChildAt(0);
		assertEquals("张伟", text(row, R.id.tv_name));
		assertEquals(OWNER, text(row, R.id.tv_tele));
		assertTrue(row.findViewById(R.id.tv_default).isShown());
	}

	@Test
	public void addressIsAdded() throws Exception {
		AbsListView rows = openList(NEWBIE, "newbie123");
		// NEWBIE starts with no address; once one is added, the test expects it to be shown as the
		// default.
		assertEquals(0, rows.getCount());
		click(list.get(), R.id.btn_add);
		Activity add = next(list.get());
		type(add, R.id.me_name, "赵新人");
		type(add, R.id.me_tele, "13800000004");
		type(add, R.id.me_address, "翠湖小区1栋101室");
		click(add, R.id.btn_save);
		// The form closes only after a successful save, so its finishing marks the end of the
		// request.
		waitUntil("saved", add::isFinishing);
		assertTrue(shown("保存成功"));
		back();
		// getCount counts the adapter's rows, not only the ones laid out on screen.
		waitUntil("listed", () -> rows.getCount() == 1);
		assertEquals("翠湖小区1栋101室", text(rows.getChildAt(0), R.id.tv_address));
		assertTrue(rows.getChildAt(0).findViewById(R.id.tv_default).isShown());
	}

	@Test
	public void addressIsEdited() throws Exception {
		AbsListView rows = openList(OWNER, PASSWORD);
		Activity manage = tap(rows, "张伟");
		assertEquals("阳光花园1栋101室", text(manage, R.id.tv_address));
		click(manage, R.id.btn_alter);
		Activity edit = next(manage);
		assertEquals("张伟", text(edit, R.id.me_name));
		type(edit, R.id.me_address, "阳光花园1栋101室（东门）");
		click(edit, R.id.btn_save);
		waitUntil("saved", edit::isFinishing);
		assertTrue(shown("保存成功"));
		// The management screen is still open under the finished form; closing it before back()
		// leaves the list on top.
		manage.finish();
		back();
		// Waits for the new text as well, since the old row may still be shown until the reload
		// lands.
		waitUntil("listed", () -> rows.getChildCount() == 1 && "阳光花园1栋101室（东门）".equals(text(rows.getChildAt(0), R.id.tv_address)));
	}

	@Test
	public void defaultAddressIsChosen() throws Exception {
		// Both addresses are stored before the list opens, so the list loads them together.
		as(MEMBER, "health123");
		address("孙丽", "翠湖小区3栋301室");
		address("孙丽单位", "文一路100号");
		AbsListView rows = openList(MEMBER, "health123");
		waitUntil("rows", () -> rows.getChildCount() == 2);
		Activity manage = tap(rows, "孙丽");
		// ll_default is hidden for the address that already is the default (the first one added)
		// and shown for the other.
		assertFalse(manage.findViewById(R.id.ll_default).isShown());
		manage = tap(rows, "孙丽单位");
		assertTrue(manage.findViewById(R.id.ll_default).isShown());
		click(manage, R.id.btn_default);
		assertEquals("确认设置为默认地址？", dialogTitle());
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		// A copy, because manage is reassigned above and a lambda can only capture a variable that
		// is effectively final.
		Activity m = manage;
		waitUntil("set", m::isFinishing);
		assertTrue(shown("设置成功"));
		back();
		// Waits for the order as well as the count: the new default is expected in the first row.
		waitUntil("default first", () -> rows.getChildCount() == 2 && "孙丽单位".equals(text(rows.getChildAt(0), R.id.tv_name)));
		assertTrue(rows.getChildAt(0).findViewById(R.id.tv_default).isShown());
		assertFalse(rows.getChildAt(1).findViewById(R.id.tv_default).isShown());
	}

	@Test
	public void addressIsDeleted() throws Exception {
		as(FAMILY, "family123");
		address("李家属", "阳光花园1栋101室");
		AbsListView rows = openList(FAMILY, "family123");
		Activity manage = tap(rows, "李家属");
		click(manage, R.id.tv_del);
		assertEquals("确认删除地址？", dialogTitle());
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitUntil("deleted", manage::isFinishing);
		assertTrue(shown("删除成功"));
		back();
		// A count of 0 means the adapter is empty, not just that no row is drawn.
		waitUntil("gone", () -> rows.getCount() == 0);
	}

	@Test
	public void addressFormsCheckEveryField() throws Exception {
		as(OWNER, PASSWORD);
		Activity add = start(ShopAddressAddActivity.class);
		// Starts the edit form directly, with an address's fields as extras, as if editing an
		// existing address.
		Intent intent = new Intent(context(), ShopAddressMifActivity.class).putExtra("addressid", "1").putExtra("f_default", "1")
				.putExtra("f_detailaddress", "阳光花园1栋101室").putExtra("f_phone", OWNER).putExtra("f_consignee", "张伟");
		Activity edit = start(ShopAddressMifActivity.class, intent);
		for (Activity form : new Activity[] { add, edit }) {
			// A single space counts as a missing name. The checks run name, then phone, then
			// address, and each save reports only the first missing field.
			type(form, R.id.me_name, " ");
			type(form, R.id.me_tele, "");
			type(form, R.id.me_address, "");
			click(form, R.id.btn_save);
			assertEquals("请填写您的姓名", ShadowToast.getTextOfLatestToast());
			type(form, R.id.me_name, "张伟");
			click(form, R.id.btn_save);
			assertEquals("请填写您的电话", ShadowToast.getTextOfLatestToast());
			type(form, R.id.me_tele, OWNER);
			click(form, R.id.btn_save);
			assertEquals("请填写您的地址", ShadowToast.getTextOfLatestToast());
			// With any field missing, the form stays open.
			assertFalse(form.isFinishing());
		}
		// The refused attempts saved nothing: OWNER still has one address.
		assertEquals(1, openList(OWNER, PASSWORD).getCount());
	}

	@Test
	public void backKeyAsksBeforeLeavingAnAddressForm() {
		// The add form and the edit form both ask before being left with back.
		for (Class<? extends Activity> form : Arrays.asList(ShopAddressAddActivity.class, ShopAddressMifActivity.class))
			backKeyAsks(start(form));
	}

	@Test
	public void collectedGoodsAreRemoved() throws Exception {
		as(OWNER, PASSWORD);
		Activity goods = start(CollectionShopListActivity.class);
		AbsListView grid = listOf(goods);
		// OWNER's seed data has one collected item.
		waitUntil("goods", () -> grid.getChildCount() == 1);
		assertEquals("海南香蕉", text(grid.getChildAt(0), R.id.shopname));
		removeChecked(goods, grid);
		waitUntil("removed", () -> grid.getCount() == 0);
		// A new screen checks that the removal reached the server, not just the local list. A
		// fixed pause is used because waiting for zero rows would pass before the load ends.
		AbsListView again = listOf(start(CollectionShopListActivity.class));
		pass(600);
		assertEquals(0, again.getCount());
	}

	@Test
	public void collectedStoresAreRemoved() throws Exception {
		as(OWNER, PASSWORD);
		Activity stores = start(CollectionStoreListActivity.class);
		AbsListView rows = listOf(stores);
		waitUntil("stores", () -> rows.getChildCount() == 1);
		assertEquals("鲜果坊", text(rows.getChildAt(0), R.id.sellername));
		removeChecked(stores, rows);
		waitUntil("removed", () -> rows.getCount() == 0);
		AbsListView again = listOf(start(CollectionStoreListActivity.class));
		pass(600);
		assertEquals(0, again.getCount());
	}

	// ---------------------------------------------------------------- helpers

	/** Edit mode, delete with nothing ticked (refused), then tick the first row and delete. */
	private static void removeChecked(Activity screen, AbsListView rows) {
		// Edit mode shows the delete bar and the row checkboxes.
		click(screen, R.id.btn_edit);
		pass(100);
		assertTrue(screen.findViewById(R.id.ll_del).isShown());
		click(screen, R.id.btn_del);
		// Both collection screens are expected to show the same refusal text.
		assertEquals("请选择要取消的商品", ShadowToast.getTextOfLatestToast());
		View box = rows.getChildAt(0).findViewById(R.id.select_pic_check);
		assertTrue("checkbox shown", box.isShown());
		box.performClick();
		click(screen, R.id.btn_del);
		// Gives the delete request time; callers then wait for the empty list.
		pass(600);
	}

	/** Opens 收货地址管理 from the settings screen, as the app does. */
	private AbsListView openList(String mobile, String password) throws Exception {
		as(mobile, password);
		Activity set = start(SetActivity.class);
		// Goes through the settings entry, so the list gets the same intent the app would start it
		// with.
		click(set, R.id.v_shdzgl);
		// Robolectric records the start instead of running it; the list is then built from that
		// intent and set up by hand, so the test holds its controller.
		Intent intent = shadowOf(set).getNextStartedActivity();
		list = Robolectric.buildActivity(ShopAddressListActivity.class, intent).setup();
		AbsListView rows = listOf(list.get());
		pass(600);
		// After the pause, also waits until the list has an adapter, so callers get a list that
		// can be counted.
		waitUntil("addresses", () -> rows.getAdapter() != null);
		return rows;
	}

	/** Comes back to the address list, which Android resumes. */
	private void back() {
		// Pausing and resuming is what the list goes through when a screen above it closes, and
		// the tests rely on the list loading again when it resumes.
		list.pause().resume();
		pass(600);
	}

	private Activity tap(AbsListView rows, String name) throws Exception {
		// Only rows laid out on screen are searched, and each row's position is also passed as its
		// id.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (name.equals(text(rows.getChildAt(i), R.id.tv_name))) {
				rows.performItemClick(rows.getChildAt(i), i, i);
				// Returns the screen that the row tap started.
				return next(list.get());
			}
		// If no row has that name, the test fails.
		throw new AssertionError("no row " + name);
	}

	/** Stores an address for the logged-in user through the app's own request client (test set-up). */
	private static void address(String consignee, String where) {
		// Needs a logged-in user, since the phone number is taken from it.
		Map<String, Object> params = (Map<String, Object>) ApiRequestParamFactory.instance.getParams("addMemberAddress");
		params.put("consignee", consignee);
		params.put("phone", UserManage.getLoginUser().getMobile());
		params.put("address", where);
		AtomicBoolean done = new AtomicBoolean();
		HttpJsonManage.get("NO_CACHE").sendPost(ApiRequestParamFactory.instance.getUrl("addMemberAddress"), params,
				new RequestMapCallBack(context()) {
					@Override
					public void onHandleSuccess(Map<String, Object> t) {
						// Only success sets the flag, so a failed request never lets the wait
						// pass.
						done.set(true);
					}

					@Override
					public void onHandleFailure(Map<String, Object> t) {
					}
				});
		waitUntil("address " + consignee, done::get);
	}

	private void as(String mobile, String password) throws Exception {
		forgetUser();
		UserManage.login(context(), HttpJsonManage.get("NO_CACHE"), mobile, password, null);
		// Compares the mobile rather than just checking for non-null, so the wait ends only once
		// this user is logged in.
		waitUntil("login " + mobile, () -> UserManage.getLoginUser() != null && mobile.equals(UserManage.getLoginUser().getMobile()));
	}

	private static AbsListView listOf(Activity a) {
		// R.id.list is a pull-to-refresh wrapper; the list itself is its refreshable view.
		return (AbsListView) ((PullToRefreshBase<?>) a.findViewById(R.id.list)).getRefreshableView();
	}
}
