package com.velnerix.yishequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravirex.view.pullrefresh.ui.PullToRefreshListView;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.PullListTemp;
import com.dravirex.xflibrary.view.ListDataView;
import com.dravirex.xflibrary.view.WheelDataView;
import com.dravirex.xflibrary.view.WheelView;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.page.user.LoginActivity;
import com.velnerix.yishequ.service.login.UserManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.function.BiConsumer;

import yishequ.backend.Backend;

/** The rules of the in-house library that every job rests on: how the answer's errorCode decides success; its list template and date pickers. */
public class LibraryTest extends JobTest {

	/** Sends one request as the screens do and returns "success" or "failure" once the callback ran. */
	private static String send(Activity screen, String type) {
		final String[] outcome = new String[1];
		Map<String, Object> params = (Map<String, Object>) ApiRequestParamFactory.instance.getParams(type);
		HttpJsonManage.get("NO_CACHE").sendPost(ApiRequestParamFactory.instance.getUrl(type), params,
				new RequestMapCallBack(screen) {
					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						outcome[0] = "success";
					}

					@Override
					public void onHandleFailure(Map<String, Object> data) {
						outcome[0] = "failure";
					}
				});
		waitUntil(type, () -> outcome[0] != null);
		return outcome[0];
	}

	@Test
	public void errorCodeDecidesSuccessOrFailure() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		login(OWNER, PASSWORD);
		assertEquals("success", send(screen, "myMain"));

		// any other code: failure, and the server's message is shown
		UserManage.login(screen, HttpJsonManage.get("NO_CACHE"), OWNER, "wrong-password", null);
		waitUntil("wrong password refused", () -> toast() != null);
		assertTrue(toast().length() > 0);

		// 2: the tourist is told to log in or register
		UserManage.tourist_login(screen);
		assertEquals("failure", send(screen, "getShopcartList"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());

		// 1: the session is over: logged out and sent to the login screen
		login(OWNER, PASSWORD);
		Backend.reset();
		assertEquals("failure", send(screen, "getAllMemberAddress"));
		assertEquals("用户登录超时请重新登录", toast());
		Intent next = shadowOf(screen).getNextStartedActivity();
		while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()))
			next = shadowOf(screen).getNextStartedActivity();
		assertTrue(next != null);
	}

	/** The pull list template shows an adapter given after it was built. */
	@Test
	public void listTemplateShowsTheAdapterSetLater() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView pull = new PullToRefreshListView(screen);
		pull.setId(R.id.list);
		screen.setContentView(pull);
		PullListTemp<PullToRefreshListView, ListView> temp = new PullListTemp<PullToRefreshListView, ListView>(screen, new XfSimpleAdapter(screen, R.layout.item_grid_img)) {
			public void append() { }
			public void loadingStop() { }
			public void reset() { }
		};
		XfSimpleAdapter other = new XfSimpleAdapter(screen, R.layout.item_grid_img);
		temp.setAdapter(other);
		assertTrue(temp.getListView().getAdapter() == other);
	}

	/** Both date-time pickers offer hours 0..23 and minutes 0..59 within the from and to dates, and stop polling once detached. */
	@Test
	public void datePickersKeepToTheirRange() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ListDataView list = new ListDataView(screen);
		picker(screen, list, list::updateView);
		WheelDataView wheel = new WheelDataView(screen);
		picker(screen, wheel, wheel::updateView);
	}

	private static void picker(Activity screen, LinearLayout view, BiConsumer<String, String> updateView) {
		long timers = timers();
		screen.setContentView(view);
		updateView.accept("2016-03-05 14:30:00", "2016-03-05 18:45:00");
		WheelView hour = (WheelView) view.getChildAt(3), minute = (WheelView) view.getChildAt(4);
		assertEquals("18", drag(hour, -99));
		assertEquals("14", drag(hour, 99));
		drag(hour, -1); // 15 o'clock
		assertEquals("0", drag(minute, 99));
		assertEquals("59", drag(minute, -99));
		drag(hour, -99); // 18 o'clock
		assertEquals("45", drag(minute, -99));
		// updated again: choosing February keeps the 31st within it
		updateView.accept("2016-01-31 00:00:00", "2016-12-31 00:00:00");
		drag((WheelView) view.getChildAt(1), -1);
		assertEquals("29", drag((WheelView) view.getChildAt(2), -99));
		screen.setContentView(new View(screen));
		waitUntil("the picker's timer ends", () -> timers() <= timers);
	}

	/** Drags the wheel by rows (up, to later items, when negative), lets go and waits for the picker's refresh. */
	private static String drag(WheelView wheel, int rows) {
		float y = rows * 40 * wheel.getResources().getDisplayMetrics().density;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
		settle();
		settle();
		return wheel.getSeletedItem();
	}

	private static long timers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}
}
