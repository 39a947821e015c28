/*
 * Robolectric tests that drive the my-orders screens and order detail screens, with the owner
 * logged in before each test. order() makes an order through the API and moves it to a state
 * through Backend calls. tab() then opens MyOrderActivity on one tab, and list() finds that tab's
 * ListView by its fragment's "state" argument. row(), buttons() and press() read and tap a row's
 * order buttons, and yes() confirms the dialog a button opens. Each action is checked twice: on
 * the row already shown, and again on a freshly opened 全部 tab.
 */
package com.velnerix.yishequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dravirex.view.pullrefresh.ui.PullToRefreshBase;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;

import com.velnerix.yishequ.page.my.MyNewOrderInfoActivity;
import com.velnerix.yishequ.page.my.MyOrderActivity;
import com.velnerix.yishequ.page.my.MyOrderEvaluationActivity;
import com.velnerix.yishequ.page.my.MyOrderFragment;
import com.velnerix.yishequ.page.my.MyOrderInfoActivity;
import com.velnerix.yishequ.page.my.MyOrderRefundActivity;
import com.velnerix.yishequ.page.my.MyOrderReturnGoodsActivity;
import com.velnerix.yishequ.page.shop.OrderPaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import yishequ.backend.Backend;

/** Jobs 85–96: my orders by state, their details, and what the user does with an order in each state. */
public class OrderTest extends JobTest {

	/**
	 * Runs before each test; the API calls in order() and the screens opened below all act as this
	 * owner.
	 */
	@Before
	public void owner() {
		login(OWNER, PASSWORD);
	}

	@Test
	public void myOrdersByState() {
		MyOrderActivity orders = tab(1);
		ListView toPay = list(orders, 1);
		for (int i = 0; i < toPay.getAdapter().getCount(); i++)
			assertEquals("待付款", text(row(toPay, i), R.id.state));
		// The last row of 待付款 is checked against the order the backend is seeded with, not one
		// made here.
		View seeded = row(toPay, toPay.getAdapter().getCount() - 1);
		assertEquals("鲜果坊", text(seeded, R.id.merchantname));
		assertEquals("共3件商品", text(seeded, R.id.buynum));
		assertEquals("付款：￥24.50", text(seeded, R.id.price));

		((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(3);
		// Switching the pager may build the 待收货 fragment later, so list() can return null until
		// then; the condition checks for null before counting.
		waitUntil("待收货 tab", () -> list(orders, 3) != null && list(orders, 3).getAdapter().getCount() > 0);
		ListView toReceive = list(orders, 3);
		for (int i = 0; i < toReceive.getAdapter().getCount(); i++)
			assertEquals("待收货", text(row(toReceive, i), R.id.state));
	}

	@Test
	public void laterPagesCountTheirGoods() throws Exception {
		for (int i = 0; i < 9; i++) // more than a page of 8
			order("2", 2);
		MyOrderActivity orders = tab(2);
		ListView toShip = list(orders, 2);
		((PullToRefreshBase<?>) toShip.getParent().getParent()).doPullLoading(false, 0);
		waitUntil("second page", () -> toShip.getAdapter().getCount() > 8);
		// Rows from the second page must show their goods count like first-page rows do.
		for (int i = 0; i < toShip.getAdapter().getCount(); i++)
			assertTrue(text(row(toShip, i), R.id.buynum).matches("共\\d+件商品"));
	}

	@Test
	public void closedOrderScreensKeepNoReceivers() {
		// The receiver count taken here must come back unchanged after each screen is destroyed.
		int before = receivers();
		ActivityController<MyOrderActivity> orders = Robolectric.buildActivity(MyOrderActivity.class).setup();
		// A second MyOrderFragment with state "0" is added straight onto the content view, so a
		// fragment outside the pager also goes through destroy.
		Fragment old = new MyOrderFragment();
		old.setArguments(new Bundler().putString("state", "0").get());
		orders.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, old).commitNow();
		settle();
		orders.pause().stop().destroy();
		assertEquals(before, receivers());
		Intent intent = new Intent(context(), MyNewOrderInfoActivity.class).putExtra("orderid", "1");
		Robolectric.buildActivity(MyNewOrderInfoActivity.class, intent).setup().pause().stop().destroy();
		assertEquals(before, receivers());
	}

	@Test
	public void orderDetailFromTheList() throws Exception {
		order("2", 3);
		// detail() opens the first row of 待收货, which is the order just shipped by order("2", 3).
		Activity info = detail(tab(3), 3);
		assertEquals("待收货", text(info, R.id.state));
		// These are the visible buttons a 待收货 order gets on its detail screen.
		assertEquals(Arrays.asList("联系卖家", "申请退货", "确认收货"), buttons(info.findViewById(R.id.btnlist)));
		assertEquals("收货地址：阳光花园1栋101室", text(info, R.id.detailaddress));
		assertEquals("鲜果坊", text(info, R.id.merchantname));
		assertEquals("配送人员：陈师傅", text(info, R.id.tv_sender));
		View goods = info.findViewById(R.id.recyclerview);
		assertEquals("海南香蕉", text(goods, R.id.goodsname));
		assertEquals("x1", text(goods, R.id.tv_shopnum));
		assertEquals("11.50", text(info, R.id.tv_shopprice));
	}

	@Test
	public void olderOrderDetailFromAMessage() {
		// as MsgTypeJumpVF opens a message of type 31 (the seeded "订单已发货" names order 3)
		Activity info = start(MyOrderInfoActivity.class, new Intent(context(), MyOrderInfoActivity.class).putExtra("orderid", "3"));
		waitUntil("detail", () -> !text(info, R.id.goodsname).isEmpty());
		assertEquals("缤纷果切盒", text(info, R.id.goodsname));
		assertEquals("x1", text(info, R.id.tv_shopnum));
		assertEquals("配送人员：陈师傅", text(info, R.id.tv_sender));
		assertEquals("订单编号：20250527100003", text(info, R.id.tv_orderno));
	}

	@Test
	public void cancelAnUnpaidOrder() throws Exception {
		order("2", 1);
		MyOrderActivity orders = tab(1);
		// Row 0 is taken to be the order just made, so newer orders must be listed first.
		press(row(list(orders, 1), 0), "取消订单");
		assertEquals("确认取消订单？", text(ShadowDialog.getLatestDialog().findViewById(R.id.title)));
		yes("取消成功");
		// The row updates in place after the cancel, and a freshly loaded 全部 tab must agree.
		assertEquals("交易关闭", text(row(list(orders, 1), 0), R.id.state));
		assertEquals(Arrays.asList("删除订单"), buttons(row(list(orders, 1), 0)));
		assertEquals("交易关闭", text(row(list(tab(0), 0), 0), R.id.state));
	}

	@Test
	public void payAnUnpaidOrder() throws Exception {
		String id = order("2", 1);
		MyOrderActivity orders = tab(1);
		press(row(list(orders, 1), 0), "立即付款");
		Activity pay = next(orders);
		assertTrue(pay instanceof OrderPaymentActivity);
		assertEquals(id, pay.getIntent().getStringExtra("orderid"));
		// PayTask.answer is static and shared by every test, so it is swapped only inside try and
		// restored in finally.
		String unpaid = PayTask.answer;
		PayTask.answer = "resultStatus={9000};memo={};result={}";
		try {
			ListView methods = (ListView) pay.findViewById(R.id.listview);
			// Tapping the first payment method starts the payment; the screen finishing is taken
			// as the sign it succeeded.
			methods.performItemClick(methods.getChildAt(0), 0, 0);
			waitUntil("paid", pay::isFinishing);
		} finally {
			PayTask.answer = unpaid;
		}
		assertEquals("待发货", text(row(list(orders, 1), 0), R.id.state));
		// The backend is told of the payment here, as order() does for state 2, before the freshly
		// loaded 全部 tab is checked.
		Backend.paid(id);
		assertEquals("待发货", text(row(list(tab(0), 0), 0), R.id.state));
	}

	@Test
	public void remindTheSellerToShip() throws Exception {
		order("2", 2);
		press(row(list(tab(2), 2), 0), "提醒发货");
		waitUntil("reminded", () -> "提醒成功".equals(shown()));
	}

	@Test
	public void askForARefund() throws Exception {
		order("2", 2);
		MyOrderActivity orders = tab(2);
		press(row(list(orders, 2), 0), "申请退款");
		Activity refund = next(orders);
		assertTrue(refund instanceof MyOrderRefundActivity);
		type(refund, R.id.description, "不想要了");
		click(refund, R.id.btn_ok);
		waitUntil("refund asked", refund::isFinishing);
		assertEquals("申请成功", shown());
		// The refund request moves the row to 商户确认中 on this tab and in 全部.
		assertEquals("商户确认中", text(row(list(orders, 2), 0), R.id.state));
		assertEquals("商户确认中", text(row(list(tab(0), 0), 0), R.id.state));
	}

	@Test
	public void askToReturnTheGoods() throws Exception {
		order("2", 3);
		MyOrderActivity orders = tab(3);
		press(row(list(orders, 3), 0), "申请退货");
		Activity back = next(orders);
		assertTrue(back instanceof MyOrderReturnGoodsActivity);
		type(back, R.id.description, "坏了");
		click(back, R.id.btn_ok);
		waitUntil("return asked", back::isFinishing);
		assertEquals("待退货", text(row(list(orders, 3), 0), R.id.state));
		assertEquals("待退货", text(row(list(tab(0), 0), 0), R.id.state));
	}

	@Test
	public void confirmReceipt() throws Exception {
		String id = order("2", 3);
		MyOrderActivity orders = tab(3);
		press(row(list(orders, 3), 0), "确认收货");
		// Confirming receipt both relabels the row 待评价 and opens the evaluation screen for the
		// same orderid.
		yes("确认成功");
		assertEquals("待评价", text(row(list(orders, 3), 0), R.id.state));
		Activity review = next(orders);
		assertTrue(review instanceof MyOrderEvaluationActivity);
		assertEquals(id, review.getIntent().getStringExtra("orderid"));
		assertEquals("待评价", text(row(list(tab(4), 4), 0), R.id.state));
	}

	@Test
	public void reviewAnOrder() throws Exception {
		order("2", 4);
		MyOrderActivity orders = tab(4);
		press(row(list(orders, 4), 0), "评价");
		Activity review = next(orders);
		type(review, R.id.content, "香蕉很新鲜");
		click(review, R.id.bar_top_ok);
		waitUntil("reviewed", review::isFinishing);
		assertEquals("评价成功", shown());
		assertEquals("完成交易", text(row(list(orders, 4), 0), R.id.state));
		assertEquals("完成交易", text(row(list(tab(0), 0), 0), R.id.state));
	}

	@Test
	public void deleteAFinishedOrder() throws Exception {
		// Goods 5 belongs to 翠湖便利店; state 100 gives a finished order whose only button is 删除订单.
		order("5", 100);
		MyOrderActivity orders = tab(0);
		int before = list(orders, 0).getAdapter().getCount();
		assertEquals("翠湖便利店", text(row(list(orders, 0), 0), R.id.merchantname));
		press(row(list(orders, 0), 0), "删除订单");
		yes("删除成功");
		assertEquals(before - 1, list(orders, 0).getAdapter().getCount());
		// A reloaded 全部 tab must hold no 翠湖便利店 row, so no other order from that store may exist.
		ListView again = list(tab(0), 0);
		for (int i = 0; i < again.getAdapter().getCount(); i++)
			assertNotEquals("翠湖便利店", text(row(again, i), R.id.merchantname));
	}

	@Test
	public void callTheDeliveryPerson() throws Exception {
		order("2", 3);
		Activity info = detail(tab(3), 3);
		click(info, R.id.tv_senderphone);
		Dialog call = ShadowDialog.getLatestDialog();
		// The phone given to Backend.ship in order() is shown for confirmation; yes then starts an
		// ACTION_CALL with a tel: URI.
		assertEquals("确认拨号：13900000011", text(call.findViewById(R.id.title)));
		call.findViewById(R.id.yes).performClick();
		Intent dial = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900000011", dial.getDataString());
	}

	@Test
	public void orderButtonsFollowTheStateAndTheBackendsAnswer() throws Exception {
		int[] states = { 1, 2, 3, 4, 99, 100 };
		for (int s : states)
			order("2", s);
		order("4", 3);
		order("4", 100);
		String unpaid = order("2", 1);
		ListView all = list(tab(0), 0);
		// 全部 lists newest first, so the orders appear in reverse order of creation: row 0 is the
		// last unpaid order, 1 is goods 4 at state 100, 2 is goods 4 at state 3 (only 确认收货), 3 to
		// 7 are goods 2 at states 100, 99, 4, 3 and 2. The loop's state-1 order falls at row 8 and
		// is not checked.
		List<List<String>> expected = Arrays.asList(Arrays.asList("联系卖家", "取消订单", "立即付款"), Arrays.asList("删除订单"),
				Arrays.asList("确认收货"), Arrays.asList("删除订单"), Arrays.asList("删除订单"), Arrays.asList("联系卖家", "评价"),
				Arrays.asList("联系卖家", "申请退货", "确认收货"), Arrays.asList("联系卖家", "申请退款", "提醒发货"));
		List<String> labels = Arrays.asList("待付款", "完成交易", "待收货", "完成交易", "交易关闭", "待评价", "待收货", "待发货");
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(labels.get(i), text(row(all, i), R.id.state));
			// The label doubles as the failure message, so a mismatch names the row's state.
			assertEquals(labels.get(i), expected.get(i), buttons(row(all, i)));
		}

		Backend.paid(unpaid); // paid elsewhere since the list was loaded
		// The list still shows the order as unpaid, but the backend refuses the cancel; the row
		// must keep 待付款.
		press(row(all, 0), "取消订单");
		yes("取消失败");
		assertEquals("待付款", text(row(all, 0), R.id.state));
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * An order of the owner (goods 2: bananas; 4: a cleaning service; 5: crisps of 翠湖便利店) made beforehand and brought to a state: 1 bought, 2 paid
	 * (the payment service's notice), 3 shipped (the merchant), 4 received, 100 reviewed (a service: received), 99 cancelled.
	 */
	@SuppressWarnings("unchecked")
	private static String order(String goodsid, int state) throws Exception {
		// The order is placed through the API with address 1, no invoice and a fixed delivery
		// slot; only data.orderid is read from the answer.
		Map<String, Object> data = (Map<String, Object>) api("submitOrderByUser", "goodsid", goodsid, "memberaddress", 1, "invoice", 0,
				"invoicetitle", "不开发票", "sendtype", 1, "sendtime", "2030-01-01 09:00-12:00", "message", "").get("data");
		// The id is returned as a string because the screens receive it as the string extra
		// "orderid".
		String id = "" + ((Number) data.get("orderid")).intValue();
		// State 99 is cancelled while unpaid and returned at once, like state 1. Every other state
		// is paid; 3 and above are also shipped with the courier shown on the detail screens; 4
		// and above are confirmed. Only state 100 on goods other than 4 gets a comment, so ("4",
		// 100) stops after the confirmation.
		if (state == 99)
			api("cancelOrderByUser", "orderid", id);
		if (state == 99 || state == 1)
			return id;
		Backend.paid(id);
		if (state >= 3)
			Backend.ship(id, "陈师傅", "13900000011");
		if (state >= 4)
			api("confirmOrderByUser", "orderid", id);
		if (state == 100 && !goodsid.equals("4"))
			api("commentOrderByUser", "orderid", id, "content", "好");
		return id;
	}

	/** 我的订单 opened on a tab (0 全部 … 4 待评价) as MyFragment opens it, once that tab has loaded. */
	private static MyOrderActivity tab(int item) {
		MyOrderActivity a = start(MyOrderActivity.class, new Intent(context(), MyOrderActivity.class).putExtra("item", item));
		// The wait needs at least one row, so a tab with no orders never meets it.
		waitUntil("orders", () -> list(a, item) != null && list(a, item).getAdapter().getCount() > 0);
		return a;
	}

	/** The list of the tab with this state (null before the tab exists). */
	private static ListView list(MyOrderActivity a, int state) {
		// Only fragments with a built view are checked, and the tab number is compared as a string
		// against the "state" argument; every fragment here is assumed to carry arguments.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f.getView() != null && ("" + state).equals(f.getArguments().getString("state")))
				return (ListView) ((PullToRefreshBase<?>) f.getView().findViewById(R.id.list)).getRefreshableView();
		return null;
	}

	/** Row {@code i} of a list: the shown view, or for a row below the screen the view its adapter makes for it. */
	private static View row(ListView list, int i) {
		// Child index is the position minus the first visible one; for example, with row 2 first
		// on screen, row 5 is child 3. ViewGroup.getChildAt returns null outside the child range.
		View shown = list.getChildAt(i - list.getFirstVisiblePosition());
		// A row that is not on screen gets a fresh view from the adapter, built apart from the
		// list.
		return shown != null && i >= list.getFirstVisiblePosition() ? shown : list.getAdapter().getView(i, null, list);
	}

	/** Opens the first order of a tab as its row tap does. */
	private static Activity detail(MyOrderActivity orders, int tab) throws Exception {
		ListView l = list(orders, tab);
		// The tap goes to position 0 with the row's view, as a finger tap would.
		l.performItemClick(row(l, 0), 0, 0);
		Activity info = next(orders);
		assertTrue(info instanceof MyNewOrderInfoActivity);
		// The detail screen is returned only once its state text is filled in.
		waitUntil("detail", () -> !text(info, R.id.state).isEmpty());
		return info;
	}

	/** The texts of the shown order buttons. */
	private static List<String> buttons(View root) {
		ViewGroup btns = (ViewGroup) root.findViewById(R.id.btnlist);
		List<String> l = new ArrayList<>();
		// Only VISIBLE buttons are collected, in layout order; hidden ones are skipped.
		for (int i = 0; i < btns.getChildCount(); i++)
			if (btns.getChildAt(i).getVisibility() == View.VISIBLE)
				l.add(text(btns.getChildAt(i)));
		return l;
	}

	private static void press(View row, String button) {
		ViewGroup btns = (ViewGroup) row.findViewById(R.id.btnlist);
		// Buttons are matched by text alone; the error message lists the visible ones to show what
		// the row offered.
		for (int i = 0; i < btns.getChildCount(); i++)
			if (button.equals(text(btns.getChildAt(i)))) {
				btns.getChildAt(i).performClick();
				// Settling after the click lets the dialog or next screen appear before the caller
				// looks for it.
				settle();
				return;
			}
		throw new AssertionError("no button " + button + " in " + buttons(row));
	}

	/** Answers yes in the confirm dialog and waits for the toast of the answer. */
	private static void yes(String toast) {
		// The latest dialog is taken to be the confirm dialog the last press opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitUntil(toast, () -> toast.equals(shown()));
		settle();
	}

	private static String text(View v) {
		// The view must be a TextView, or the cast fails.
		return ((TextView) v).getText().toString();
	}
}
