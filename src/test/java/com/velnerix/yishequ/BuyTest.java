/*
 * Drives the buying screens through their real views under Robolectric, each test logging in first
 * and starting a screen with the intent extras the app itself uses. The confirm and cart helpers
 * hand a screen back only after a view that appears once loading ends has become visible, so every
 * assertion reads loaded data. Rows are found by their text with row, taps go through pick and
 * tapBelow, and back hands the result of a screen started for a result to its caller. What was
 * sent is checked by reopening the order list with newestOrder and reading the newest order's
 * detail.
 */
package com.velnerix.yishequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dravirex.view.pullrefresh.ui.PullToRefreshBase;

import com.velnerix.yishequ.manage.BroadcastSender;
import com.velnerix.yishequ.page.my.MyOrderActivity;
import com.velnerix.yishequ.page.my.ShopAddressAddActivity;
import com.velnerix.yishequ.page.my.ShopAddressSelectedActivity;
import com.velnerix.yishequ.page.shop.OrderConfirmActivity;
import com.velnerix.yishequ.page.shop.OrderConfirmMoreActivity;
import com.velnerix.yishequ.page.shop.OrderPaymentActivity;
import com.velnerix.yishequ.page.shop.ShopingCartActivity;
import com.velnerix.yishequ.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import yishequ.backend.Backend;

/** Jobs 57–63: buy now, the cart and its checkout, the delivery address, the invoice, paying by Alipay and WeChat. */
public class BuyTest extends JobTest {

	/**
	 * Buys one unit of goods 1, raises it to two and pulls to refresh, so the chosen quantity must
	 * survive a reload of the form. The totals follow the delivery choice: two units cost 30.60
	 * with the default method and 25.60 once store pickup is picked, 5.00 less. The sent order is
	 * then read back to check each chosen field.
	 */
	@Test
	public void buyNowWithQuantityDeliveryTimeAndMessage() throws Exception {
		login(OWNER, PASSWORD);
		OrderConfirmActivity confirm = confirm("1", "0");
		click(confirm, R.id.btn_add);
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) confirm.findViewById(R.id.pull_scrollview);
		pull.doPullRefreshing(true, 0); // the user pulls the form down
		// The refresh flag drops when the reload is done, and settle then lets the answer's work
		// run before the fields are read.
		waitUntil("reloaded", () -> !pull.isPullRefreshing());
		settle();
		assertEquals("2", text(confirm, R.id.tv_num));
		assertEquals("共2件商品", text(confirm, R.id.tv_shopnum));
		assertEquals("30.60", text(confirm, R.id.tv_shop_price));
		click(confirm, R.id.ll_shsm);
		// The delivery methods open in a dialog, and position 1 is store pickup, as the label and
		// price asserted below confirm.
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview), 1);
		assertEquals("到店自提 免邮", text(confirm, R.id.tv_shsm));
		assertEquals("25.60", text(confirm, R.id.tv_shop_price));
		click(confirm, R.id.ll_delivery_time);
		Dialog times = ShadowDialog.getLatestDialog();
		tapBelow(times.findViewById(R.id.wheel_time));
		times.findViewById(R.id.btn_ok).performClick();
		// Only the slot's ending is asserted. The full text is kept so that it can be compared
		// with the stored order's delivery time.
		String when = text(confirm, R.id.tv_delivery_time);
		assertTrue(when, when.endsWith(" 14:00-18:00"));
		type(confirm, R.id.et_message, "请敲门");
		click(confirm, R.id.btn_confirm);
		// Sending closes the confirm screen and opens the payment screen, so finishing is the sign
		// that the order went through.
		waitUntil("order sent", confirm::isFinishing);
		assertTrue(next(confirm) instanceof OrderPaymentActivity);

		Activity info = newestOrder();
		assertEquals("待付款", text(info, R.id.state));
		assertEquals("25.60", text(info, R.id.tv_shopprice));
		assertEquals("配送方式：到店自提", text(info, R.id.tv_shsm));
		assertEquals("送货时间：" + when, text(info, R.id.tv_delivery_time));
		assertEquals("卖家留言：请敲门", text(info, R.id.tv_msg));
	}

	/**
	 * Changes the cart and then opens a second cart screen, so the last two asserts check what was
	 * stored, not only what the first screen shows.
	 */
	@Test
	public void cartChangeQuantityRemoveAndSelect() throws Exception {
		login(OWNER, PASSWORD);
		ShopingCartActivity cart = cart();
		View list = cart.findViewById(R.id.recyclerview);
		row(list, "鲜果坊").findViewById(R.id.btn_mif).performClick();
		settle();
		row(list, "红富士苹果").findViewById(R.id.btn_add).performClick();
		// The row is looked up again on each poll, because the list may rebuild its rows when the
		// server answers.
		waitUntil("count 3", () -> "3".equals(((TextView) row(list, "红富士苹果").findViewById(R.id.tv_num)).getText().toString()));
		row(list, "缤纷果切盒").findViewById(R.id.btn_del).performClick();
		waitUntil("removed", () -> row(list, "缤纷果切盒") == null);
		row(list, "红富士苹果").findViewById(R.id.cb_shop).performClick();
		// Only the apple row is ticked, so the button counts 1 and the total covers three apples:
		// 38.40, which is 12.80 each.
		assertEquals("结算(1)", text(cart, R.id.btn_checkout));
		assertEquals("38.40", text(cart, R.id.tv_shop_price));

		View again = cart().findViewById(R.id.recyclerview);
		assertEquals("x3", ((TextView) row(again, "红富士苹果").findViewById(R.id.tv_shopnum)).getText().toString());
		assertNull(row(again, "缤纷果切盒"));
	}

	/**
	 * Adds goods 2 and 5 through the API, ticks both and checks out. The two belong to different
	 * stores, so the multi-order confirm screen lists one order per store, with a combined total
	 * of 22.00.
	 */
	@Test
	public void checkOutSelectedCartItemsAsOneOrderPerStore() throws Exception {
		login(OWNER, PASSWORD);
		api("addGoodsInShopcart", "goodsid", 2);
		api("addGoodsInShopcart", "goodsid", 5);
		ShopingCartActivity cart = cart();
		View list = cart.findViewById(R.id.recyclerview);
		row(list, "海南香蕉").findViewById(R.id.cb_shop).performClick();
		row(list, "原味薯片").findViewById(R.id.cb_shop).performClick();
		click(cart, R.id.btn_checkout);
		// Checkout closes the cart at once and hands over to OrderConfirmMoreActivity.
		assertTrue(cart.isFinishing());
		OrderConfirmMoreActivity more = (OrderConfirmMoreActivity) next(cart);
		waitUntil("orders to confirm", () -> more.findViewById(R.id.ll_ok).getVisibility() == View.VISIBLE);
		assertEquals("22.00", text(more, R.id.tv_shop_price));
		View orders = more.findViewById(R.id.recyclerview);
		// The message is typed only into the 翠湖便利店 order's row, and the newest order's detail must
		// carry it.
		type(row(orders, "翠湖便利店"), R.id.et_message, "放门卫");
		click(more, R.id.pst_ok);
		waitUntil("orders sent", more::isFinishing);
		assertTrue(next(more) instanceof OrderPaymentActivity);

		Activity info = newestOrder();
		assertEquals("翠湖便利店", text(info, R.id.merchantname));
		assertEquals("卖家留言：放门卫", text(info, R.id.tv_msg));
		// Ordered goods must leave the cart, which is checked on a freshly opened cart screen.
		View left = cart().findViewById(R.id.recyclerview);
		assertNull(row(left, "海南香蕉"));
		assertNull(row(left, "原味薯片"));
	}

	/**
	 * Adds a second address through the API, picks it in the address list that the confirm form
	 * starts, and passes the result back. Both the form and the stored order must then use it.
	 */
	@Test
	public void pickAnotherDeliveryAddress() throws Exception {
		login(OWNER, PASSWORD);
		api("addMemberAddress", "consignee", "李四", "phone", "13900000022", "address", "阳光花园2栋201室");
		OrderConfirmActivity confirm = confirm("3", "0");
		click(confirm, R.id.ll_address);
		Activity select = next(confirm);
		ListView list = (ListView) ((PullToRefreshBase<?>) select.findViewById(R.id.list)).getRefreshableView();
		waitUntil("addresses", () -> row(list, "阳光花园2栋201室") != null);
		// The row is found by its text, and its adapter position is taken from the row view,
		// because the new address has no fixed place in the list.
		pick(list, list.getPositionForView(row(list, "阳光花园2栋201室")));
		// back also requires the picker to have finished on the tap.
		back(confirm, select);
		assertEquals("收货地址：阳光花园2栋201室", text(confirm, R.id.detailaddress));
		click(confirm, R.id.btn_confirm);
		waitUntil("order sent", confirm::isFinishing);
		assertEquals("收货人：李四", text(newestOrder(), R.id.consignee));
	}

	/**
	 * A user with no saved address: the picker starts the add form by itself. After the user
	 * returns without saving, resuming must not start the form a second time.
	 */
	@Test
	public void pickerWithoutAddressesOpensTheFormOnce() {
		login("13800000004", "newbie123");
		ActivityController<ShopAddressSelectedActivity> picker = Robolectric.buildActivity(ShopAddressSelectedActivity.class).setup();
		waitUntil("form", () -> shadowOf(picker.get()).peekNextStartedActivity() != null);
		assertEquals(ShopAddressAddActivity.class.getName(), shadowOf(picker.get()).getNextStartedActivity().getComponent().getClassName());
		picker.pause().resume(); // back from the form without saving
		// Gives any start that resuming schedules a second to show up before the queue is checked.
		pass(1000);
		// The form's start was already taken off the queue above, so anything found here would be
		// a new start.
		assertNull(shadowOf(picker.get()).getNextStartedActivity());
	}

	/**
	 * An invoice without a title is refused by a toast and keeps the invoice screen open. With a
	 * title the screen finishes, and its result fills the form's invoice field and then the stored
	 * order.
	 */
	@Test
	public void invoiceTitleIsRequiredAndGoesOnTheOrder() throws Exception {
		login(OWNER, PASSWORD);
		OrderConfirmActivity confirm = confirm("2", "0");
		click(confirm, R.id.btn_bill);
		Activity bill = next(confirm);
		click(bill, R.id.rbtn_bill_yes);
		click(bill, R.id.ok);
		assertEquals("请填写发票抬头", toast());
		assertFalse(bill.isFinishing());
		type(bill, R.id.et_name, "杭州某某公司");
		click(bill, R.id.ok);
		back(confirm, bill);
		assertEquals("杭州某某公司", text(confirm, R.id.tv_invoice));
		click(confirm, R.id.btn_confirm);
		waitUntil("order sent", confirm::isFinishing);
		assertEquals("发票信息：杭州某某公司", text(newestOrder(), R.id.tv_invoice));
	}

	/**
	 * With PayTask.answer at its default, the first attempt leaves the payment screen open and the
	 * order at 待付款.
	 */
	@Test
	public void payWithAlipayNotPaidThenPaid() throws Exception {
		login(OWNER, PASSWORD);
		OrderConfirmActivity confirm = confirm("3", "0");
		click(confirm, R.id.btn_confirm);
		waitUntil("order sent", confirm::isFinishing);
		Activity pay = next(confirm);
		String no = pay.getIntent().getStringExtra("orderid");
		pick((ListView) pay.findViewById(R.id.listview), 0);
		settle();
		assertFalse(pay.isFinishing());
		assertEquals("待付款", text(newestOrder(), R.id.state));

		String unpaid = PayTask.answer;
		// Swaps in an answer that the payment screen accepts as paid. The finally block restores
		// the old answer, because the field is static and every later test shares it.
		PayTask.answer = "resultStatus={9000};memo={};result={}";
		try {
			pick((ListView) pay.findViewById(R.id.listview), 0);
			waitUntil("paid", pay::isFinishing);
		} finally {
			PayTask.answer = unpaid;
		}
		// A successful payment announces PAY_SUCCESS by broadcast.
		assertTrue(broadcast(BroadcastSender.PAY_SUCCESS));
		// Backend.paid receives the order number read from the payment screen's intent, and only
		// then is the detail expected to show 待发货.
		Backend.paid(no);
		assertEquals("待发货", text(newestOrder(), R.id.state));
	}

	/**
	 * Without WeChat installed, the second method only shows a toast. Once a package named
	 * com.tencent.mm is registered with the shadow package manager, the intent the payment screen
	 * starts is replayed into WXPayEntryActivity.
	 */
	@Test
	public void payWithWeChatNeedsWeChatAndFollowsItsAnswer() throws Exception {
		login(OWNER, PASSWORD);
		Activity pay = start(OrderPaymentActivity.class, new Intent(context(), OrderPaymentActivity.class).putExtra("orderid", "20250520100001"));
		ListView methods = (ListView) pay.findViewById(R.id.listview);
		pick(methods, 1);
		assertEquals("您未安装微信,无法使用微信支付", toast());

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = weChat.packageName;
		shadowOf(context().getPackageManager()).installPackage(weChat);
		pick(methods, 1);
		waitUntil("WeChat's answer", () -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent answer = shadowOf(pay).getNextStartedActivity();
		// Replayed unchanged, the answer closes the entry screen with 支付已取消 and leaves the payment
		// screen open.
		assertTrue(start(WXPayEntryActivity.class, answer).isFinishing());
		assertEquals("支付已取消", toast());
		assertFalse(pay.isFinishing());
		// the answer WeChat gives after a payment
		start(WXPayEntryActivity.class, new Intent(answer).putExtra("_wxapi_baseresp_errcode", 0));
		// The same intent with error code 0 gives 支付成功 and closes the payment screen.
		assertEquals("支付成功", toast());
		assertTrue(pay.isFinishing());
	}

	/**
	 * A fresh user with no address. The minus button stops at 1, clearing the quantity restores 1,
	 * and both confirm screens refuse to send with 收货地址不能为空. Goods 4 with isservice "2" shows a
	 * form with the add button disabled and 期望预约时间, and an empty cart selection is refused.
	 */
	@Test
	public void confirmFormsNeedAnAddressAndKeepQuantitiesAboveZero() throws Exception {
		login("13800000004", "newbie123");
		api("addGoodsInShopcart", "goodsid", 2);
		OrderConfirmActivity confirm = confirm("1", "0");
		click(confirm, R.id.btn_minus);
		assertEquals("1", text(confirm, R.id.tv_num));
		type(confirm, R.id.tv_num, "");
		assertEquals("1", text(confirm, R.id.tv_num));
		click(confirm, R.id.btn_confirm);
		assertEquals("收货地址不能为空", toast());
		assertFalse(confirm.isFinishing());

		OrderConfirmActivity service = confirm("4", "2");
		assertFalse(service.findViewById(R.id.btn_add).isEnabled());
		assertEquals("期望预约时间", text(service, R.id.tv_delivery));

		ShopingCartActivity cart = cart();
		click(cart, R.id.btn_checkout);
		assertEquals("请选择需要购买的商品。", toast());
		assertFalse(cart.isFinishing());

		OrderConfirmMoreActivity more = start(OrderConfirmMoreActivity.class, new Intent(context(), OrderConfirmMoreActivity.class)
				.putExtra("goodsid", "2").putExtra("buynum", "1"));
		waitUntil("orders to confirm", () -> more.findViewById(R.id.ll_ok).getVisibility() == View.VISIBLE);
		click(more, R.id.pst_ok);
		assertEquals("收货地址不能为空", toast());
		assertFalse(more.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	/** The confirm form as ShopInfoActivity's "buy" starts it, once its four requests have answered. */
	private static OrderConfirmActivity confirm(String goodsid, String isservice) {
		OrderConfirmActivity a = start(OrderConfirmActivity.class, new Intent(context(), OrderConfirmActivity.class)
				.putExtra("goodsid", goodsid).putExtra("isservice", isservice));
		waitUntil("confirm form", () -> a.findViewById(R.id.ll_ok).getVisibility() == View.VISIBLE);
		return a;
	}

	/** The cart as ShopFragment's cart icon opens it, once loaded. */
	private static ShopingCartActivity cart() {
		ShopingCartActivity a = start(ShopingCartActivity.class);
		waitUntil("cart", () -> a.findViewById(R.id.ll_bottom_menu).getVisibility() == View.VISIBLE);
		return a;
	}

	/** Hands the result of a screen started for a result back to its caller, as Android does when it finishes. */
	private static void back(Activity caller, Activity child) {
		// Fails early if the child screen did not finish, so a refused form is never treated as a
		// returned result.
		assertTrue(child.isFinishing());
		// The caller gets the child's own start intent, result code and result data, and settle
		// lets the caller handle them before the asserts.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	/**
	 * Scans every broadcast recorded by the application's shadow and returns true on the first one
	 * with this action.
	 */
	private static boolean broadcast(String action) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(i.getAction()))
				return true;
		return false;
	}

	/**
	 * Sets the whole text in one step, with no key events.
	 */
	private static void type(View root, int id, String s) {
		((TextView) root.findViewById(id)).setText(s);
	}

	/** Opens 我的订单 (全部) as MyFragment does and the detail of its first (newest) order. */
	private static Activity newestOrder() throws Exception {
		// Item 0 opens the tab whose fragment holds state "0", and the wait covers that list
		// loading.
		MyOrderActivity orders = start(MyOrderActivity.class, new Intent(context(), MyOrderActivity.class).putExtra("item", 0));
		ListView list = orderList(orders, "0");
		waitUntil("orders", () -> list.getAdapter().getCount() > 0);
		pick(list, 0);
		Activity info = next(orders);
		// The detail counts as loaded once its state text is filled in.
		waitUntil("order detail", () -> !text(info, R.id.state).isEmpty());
		return info;
	}

	/** The list of the MyOrderActivity tab with this state. */
	private static ListView orderList(MyOrderActivity a, String state) {
		// Only fragments that have a view are considered, so a tab whose view has been destroyed
		// is skipped. If no tab matches, the test fails.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f.getView() != null && state.equals(f.getArguments().getString("state")))
				return (ListView) ((PullToRefreshBase<?>) f.getView().findViewById(R.id.list)).getRefreshableView();
		throw new AssertionError("no tab " + state);
	}

	/** Taps a row of a list as the user does. */
	private static void pick(ListView list, int position) {
		// The row view comes fresh from the adapter, and the position also serves as the id, so
		// the tap works even for a row that is not laid out.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	/** Taps the row below the selected one of a WheelView. */
	private static void tapBelow(View wheel) {
		// 5/6 of the height is the middle of the lowest third; for a 600-pixel wheel, y = 500.
		float y = wheel.getHeight() * 5f / 6;
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, make a tap rather than a drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** The row (direct child of a list) holding a text view with this text. */
	private static View row(View root, String text) {
		// On a matching TextView, climbs the parents until the next parent is an AdapterView or
		// RecyclerView, and returns that child as the row.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			View v = root;
			while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView) && !(v.getParent() instanceof RecyclerView))
				v = (View) v.getParent();
			// If the climb reaches the top without meeting a list, the parent is not a View and
			// null is returned. Text outside any list is thus never taken for a row, and the
			// search goes on in later siblings.
			return v.getParent() instanceof View ? v : null;
		}
		// Searches depth first, and the first match in child order wins.
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View r = row(((ViewGroup) root).getChildAt(i), text);
				if (r != null)
					return r;
			}
		return null;
	}
}
