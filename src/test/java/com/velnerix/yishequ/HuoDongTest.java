/*
 * Exercises the community activity screens: the list with its three tabs, the detail, the sign-up
 * form, the launch and edit form, and the cancel screen. Tests log in with as or login, open the
 * list or a detail, and read rows by building them from the adapter with row and column, so the
 * assertions see adapter data rather than the rows laid out on screen. Times are entered through
 * the picker dialog by when, and pictures through the album result by photo. Each sent form is
 * checked by the screen finishing with a toast, and then by the list or detail reloading.
 */
package com.velnerix.yishequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.dravirex.view.pullrefresh.ui.PullToRefreshListView;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.velnerix.yishequ.page.common.WebActivity;
import com.velnerix.yishequ.page.huodong.HuoDongAddActivity;
import com.velnerix.yishequ.page.huodong.HuoDongDelActivity;
import com.velnerix.yishequ.page.huodong.HuoDongInfoActivity;
import com.velnerix.yishequ.page.huodong.HuoDongJoinActivity;
import com.velnerix.yishequ.page.huodong.HuoDongListActivity;
import com.velnerix.yishequ.page.huodong.HuoDongMyJoinFragment;
import com.velnerix.yishequ.page.huodong.HuoDongMyReleaseFragment;
import com.velnerix.yishequ.page.huodong.HuoDongNewestFragment;
import com.velnerix.yishequ.service.login.UserManage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import yishequ.backend.Backend;

/** Jobs 32–40: community activities (browse, detail, sign up, launch, edit, cancel) and the checks of their forms. */
public class HuoDongTest extends JobTest {
	/**
	 * A second account, used where someone other than the organiser has to act.
	 */
	private static final String TENANT = "13800000003", TENANT_PWD = "tenant123";
	/**
	 * Tab indexes. page uses each one both for the child of menu_group it clicks and for the
	 * fragment class it waits for, in the same order.
	 */
	private static final int NEWEST = 0, JOINED = 1, LAUNCHED = 2;

	/**
	 * A fresh folder for each test, holding the picture files that photo writes.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Opens the list from the home tab's entry. The newest tab must hold exactly three activities,
	 * in this order and with these states.
	 */
	@Test
	public void newestActivitiesFromTheHomeTab() throws Exception {
		login(OWNER, PASSWORD);
		MainActivity main = start(MainActivity.class);
		waitUntil("首页", () -> main.findViewById(R.id.ll_hdzjl) != null);
		click(main, R.id.ll_hdzjl);
		Activity list = next(main);
		assertTrue(list instanceof HuoDongListActivity);
		ListView newest = page(list, NEWEST);
		waitUntil("newest", () -> newest.getAdapter().getCount() == 3);
		// 旧物交换集市 awaits review and 翠湖广场舞 is in another village
		assertEquals(Arrays.asList("春季植树活动", "小区羽毛球友谊赛", "周末亲子烘焙"), column(newest, R.id.tv_activityname));
		assertEquals(Arrays.asList("已结束", "报名中", "报名中"), column(newest, R.id.tv_state));
		// Row 2 opens the detail of 周末亲子烘焙.
		pick(newest, 2);
		Activity info = next(list);
		assertTrue(info instanceof HuoDongInfoActivity);
		waitUntil("detail", () -> "周末亲子烘焙".equals(text(info, R.id.tv_activityname)));
	}

	/**
	 * This user has signed up for one activity. After switching tabs away and back and destroying
	 * the screen, the receivers count must return to its earlier value.
	 */
	@Test
	public void activitiesISignedUpFor() throws Exception {
		as(OWNER, PASSWORD);
		int before = receivers();
		ActivityController<HuoDongListActivity> list = Robolectric.buildActivity(HuoDongListActivity.class).setup();
		ListView joined = page(list.get(), JOINED);
		waitUntil("joined", () -> joined.getAdapter().getCount() == 1);
		assertEquals("春季植树活动", column(joined, R.id.tv_activityname).get(0));
		assertEquals("已结束", column(joined, R.id.tv_state).get(0));
		page(list.get(), LAUNCHED); // the newest tab's view goes
		page(list.get(), NEWEST); // and comes again
		list.pause().stop().destroy();
		assertEquals(before, receivers());
	}

	/** A row awaiting review (state 0) opens the edit form (job 39); any other opens the detail. */
	@Test
	public void activitiesILaunched() throws Exception {
		Activity list = list(OWNER, PASSWORD);
		ListView launched = page(list, LAUNCHED);
		waitUntil("launched", () -> column(launched, R.id.tv_activityname).contains("周末亲子烘焙"));
		int row = column(launched, R.id.tv_activityname).indexOf("周末亲子烘焙");
		assertEquals("报名中", column(launched, R.id.tv_state).get(row));
		// Another launched row is awaiting review and shows 待审核.
		assertTrue(column(launched, R.id.tv_state).contains("待审核"));
		pick(launched, row);
		Activity info = next(list);
		assertTrue(info instanceof HuoDongInfoActivity);
		// The detail is opened with the activity's id as a string extra, here "1".
		assertEquals("1", info.getIntent().getStringExtra("id"));
	}

	/** A neighbour calls the organiser; the organiser calls a joiner. The join button follows the state. */
	@Test
	public void detailJoinersAndCalls() throws Exception {
		// As the tenant, activity 1 is open for sign-up, the joiner's mobile button is hidden, and
		// the organiser can be called.
		login(TENANT, TENANT_PWD);
		Activity info = detail("1");
		assertEquals("报名中", text(info, R.id.tv_state));
		assertEquals("张业主", text(info, R.id.tv_promoter));
		assertEquals("限制人数:10人", text(info, R.id.tv_xzrs));
		assertEquals("报名", text(info, R.id.btn_ok));
		assertTrue(info.findViewById(R.id.btn_ok).isEnabled());
		View joiner = row((ListView) info.findViewById(R.id.listview), 0);
		assertEquals("李家属", ((TextView) joiner.findViewById(R.id.nickname)).getText().toString());
		assertEquals(View.GONE, joiner.findViewById(R.id.iv_mobile).getVisibility());
		info.findViewById(R.id.iv_phone).performClick();
		assertCall(info, "13800000001");

		// Activity 4 has ended, so its button reads 已结束 and is disabled.
		Activity ended = detail("4");
		assertEquals("已结束", text(ended, R.id.btn_ok));
		assertFalse(ended.findViewById(R.id.btn_ok).isEnabled());

		// As the organiser, the call and join buttons are gone, and each joiner can be called
		// instead.
		as(OWNER, PASSWORD);
		Activity mine = detail("1");
		assertEquals(View.GONE, mine.findViewById(R.id.iv_phone).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.btn_ok).getVisibility());
		View row = row((ListView) mine.findViewById(R.id.listview), 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_mobile).getVisibility());
		row.findViewById(R.id.iv_mobile).performClick();
		assertCall(mine, "13800000002");

		// on a slow network a sign-up elsewhere reloads the page while it opens: the first detail is dropped,
		// its joiner list answers
		Activity opening = Robolectric.buildActivity(HuoDongInfoActivity.class, mine.getIntent()).setup().get();
		opening.findViewById(R.id.btn_ok).performClick(); // 报名 before the detail is there
		// The library's private static EXECUTOR is read by reflection and given a task that waits
		// on the latch for up to five seconds, so work handed to it can be held up while the latch
		// is closed.
		Field executor = HttpJsonUtils.class.getDeclaredField("EXECUTOR");
		executor.setAccessible(true);
		CountDownLatch slow = new CountDownLatch(1);
		((ExecutorService) executor.get(null)).execute(() -> { try { slow.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { } });
		// The join broadcast arrives while the first load is still running. 600 ms of main-looper
		// time let it be handled before the latch opens.
		context().sendBroadcast(new Intent("com.velnerix.yishequ.HUODONG_JOIN_SUCCESS"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		slow.countDown();
		ListView joiners = (ListView) opening.findViewById(R.id.listview);
		// The screen must end up with its detail, its joiner list and the organiser's view of the
		// joiners, and the early tap must have started nothing.
		waitUntil("reloaded", () -> joiners.getAdapter() != null && !text(opening, R.id.tv_activityname).isEmpty()
				&& row(joiners, 0).findViewById(R.id.iv_mobile).getVisibility() == View.VISIBLE);
		assertNull(shadowOf(opening).getNextStartedActivity());
	}

	@Test
	public void disclaimerPage() throws Exception {
		login(TENANT, TENANT_PWD);
		Activity info = detail("1");
		click(info, R.id.userterms);
		Activity web = next(info);
		assertTrue(web instanceof WebActivity);
		assertEquals("免责条款", text(web, R.id.bar_top_title));
		assertEquals(Backend.start() + "/upload/activity_agreement.html",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void signUp() throws Exception {
		// Signs up two people. After 报名成功, the detail reloads to show 已报名, disabled, with the new
		// joiner as the only row.
		login(TENANT, TENANT_PWD);
		Activity info = detail("2");
		click(info, R.id.btn_ok);
		Activity join = next(info);
		assertTrue(join instanceof HuoDongJoinActivity);
		((Checkable) join.findViewById(R.id.cb_huodong_terms)).setChecked(true);
		type(join, R.id.et_lxrxm, "王小明");
		type(join, R.id.et_bmrs, "2");
		type(join, R.id.et_lxrsj, TENANT);
		type(join, R.id.et_bznr, "带球拍");
		click(join, R.id.bar_top_ok);
		waitUntil("joined", join::isFinishing);
		assertEquals("报名成功", said());
		waitUntil("detail reloaded", () -> "已报名".equals(text(info, R.id.btn_ok))
				&& ((ListView) info.findViewById(R.id.listview)).getAdapter().getCount() == 1);
		assertFalse(info.findViewById(R.id.btn_ok).isEnabled());
		assertEquals("已报名2人", text(info, R.id.tv_ybm));
		View joiner = row((ListView) info.findViewById(R.id.listview), 0);
		assertEquals("王小明", ((TextView) joiner.findViewById(R.id.nickname)).getText().toString());
	}

	@Test
	public void launchAnActivity() throws Exception {
		// Launching adds an activity that awaits review, and its row opens the form again with the
		// saved limit and picture.
		Activity list = list(OWNER, PASSWORD);
		ListView launched = page(list, LAUNCHED);
		click(list, R.id.btn_ok);
		Activity add = next(list);
		assertTrue(add instanceof HuoDongAddActivity);
		fill(add, "楼道大扫除");
		((Checkable) add.findViewById(R.id.sw_xzbmrs)).setChecked(true);
		assertEquals(View.VISIBLE, add.findViewById(R.id.ll_rs).getVisibility());
		type(add, R.id.et_rs, "20");
		photo(add);
		click(add, R.id.sure);
		waitUntil("launched", add::isFinishing);
		assertEquals("发布活动成功", toast());
		waitUntil("my list shows it", () -> column(launched, R.id.tv_activityname).contains("楼道大扫除"));
		int row = column(launched, R.id.tv_activityname).indexOf("楼道大扫除");
		assertEquals("待审核", column(launched, R.id.tv_state).get(row));
		// A start entered as 上午 9:30 on 2030-09-01 is stored as 09:30:00.
		assertEquals("2030-09-01 09:30:00", column(launched, R.id.tv_starttime).get(row));
		pick(launched, row); // awaiting review: opens the form again, with the saved limit and picture
		Activity again = next(list);
		assertEquals("20", text(again, R.id.et_rs));
		AdapterView<?> grid = (AdapterView<?>) again.findViewById(R.id.gridview_image);
		// A grid count of 2 matches what photo leaves after adding one picture, so the saved
		// picture has come back.
		waitUntil("its picture", () -> grid.getCount() == 2);
	}

	/**
	 * Edits the title of an activity awaiting review. The launched row must change, and the change
	 * must hold in a newly opened list screen.
	 */
	@Test
	public void editMyActivityAwaitingReview() throws Exception {
		Activity list = list(OWNER, PASSWORD);
		ListView launched = page(list, LAUNCHED);
		waitUntil("launched", () -> column(launched, R.id.tv_activityname).contains("旧物交换集市"));
		pick(launched, column(launched, R.id.tv_activityname).indexOf("旧物交换集市"));
		Activity edit = next(list);
		assertTrue(edit instanceof HuoDongAddActivity);
		assertEquals("修改活动", text(edit, R.id.bar_top_title));
		assertEquals("阳光花园中心广场", text(edit, R.id.et_dd));
		assertEquals("30", text(edit, R.id.et_rs));
		AdapterView<?> grid = (AdapterView<?>) edit.findViewById(R.id.gridview_image);
		waitUntil("its picture", () -> grid.getCount() == 2);
		type(edit, R.id.et_zt, "旧物交换集市（改期）");
		click(edit, R.id.sure);
		waitUntil("saved", edit::isFinishing);
		waitUntil("row changed", () -> column(launched, R.id.tv_activityname).contains("旧物交换集市（改期）"));
		ListView again = page(list(OWNER, PASSWORD), LAUNCHED);
		waitUntil("reopened list", () -> column(again, R.id.tv_activityname).contains("旧物交换集市（改期）"));
	}

	/**
	 * The back key asks first, and "no" keeps the screen open. An empty reason is refused. With a
	 * reason, the activity leaves the list and stays gone in a new list screen.
	 */
	@Test
	public void cancelMyActivityWithAReason() throws Exception {
		Activity list = list("13800000006", "health123");
		ListView launched = page(list, LAUNCHED);
		waitUntil("launched", () -> column(launched, R.id.tv_activityname).equals(Arrays.asList("翠湖广场舞")));
		row(launched, 0).findViewById(R.id.ibtn_del).performClick();
		Activity del = next(list);
		assertTrue(del instanceof HuoDongDelActivity);
		backKeyAsks(del);
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		click(del, R.id.btn_ok);
		assertEquals("请填写删除原因", toast());
		type(del, R.id.et_del_cause, "场地维修");
		click(del, R.id.btn_ok);
		waitUntil("cancelled", del::isFinishing);
		assertEquals("删除成功", said());
		waitUntil("row removed", () -> launched.getAdapter().getCount() == 0);
		ListView again = page(list("13800000006", "health123"), LAUNCHED);
		// A count of 0 would also hold before loading, so settle lets the new list load before the
		// count is read.
		settle();
		assertEquals(0, again.getAdapter().getCount());
	}

	/** Each check of the launch form, in the order the form makes them. */
	@Test
	public void launchFormChecks() throws Exception {
		login(OWNER, PASSWORD);
		Activity add = start(HuoDongAddActivity.class);
		// The three arrays are read together by index. Step 0 sends the empty form, and each later
		// step types values[i] into fields[i] and expects errors[i]. At i = 3 the phone field gets
		// 12345 and is refused as not a mobile number. At i = 4 it gets OWNER, and the form moves
		// on to the missing detail.
		int[] fields = { 0, R.id.et_zt, R.id.et_dd, R.id.et_lxrsj, R.id.et_lxrsj, R.id.et_hdxq };
		String[] values = { null, "主题", "会所", "12345", OWNER, "详情" };
		String[] errors = { "请填写主题", "请填写地点", "请填写联系人电话", "请输入正确的手机号", "请填写活动详情", "请填写开始时间" };
		for (int i = 0; i < errors.length; i++) {
			if (i > 0)
				type(add, fields[i], values[i]);
			click(add, R.id.sure);
			assertEquals(errors[i], toast());
		}
		// The time checks start here: a start of 下午 9:30 on 2030-09-01 makes the form ask for the
		// end time.
		when(add, R.id.et_kssj, 2030, 9, 1, 1, 9, 30);
		click(add, R.id.sure);
		assertEquals("请填写结束时间", toast());
		when(add, R.id.et_jssj, 2030, 9, 1, 1, 11, 0);
		click(add, R.id.sure);
		assertEquals("请填写报名结束时间", toast());
		// A deadline in 2020 is in the past, 2030-09-02 falls after the start, and 2030-08-30 is
		// accepted.
		when(add, R.id.et_bmjzsj, 2020, 1, 1, 0, 8, 0);
		click(add, R.id.sure);
		assertEquals("报名截止时间必须大于当前时间", toast());
		when(add, R.id.et_bmjzsj, 2030, 9, 2, 0, 8, 0);
		click(add, R.id.sure);
		assertEquals("报名截止时间必须小于开始时间", toast());
		when(add, R.id.et_bmjzsj, 2030, 8, 30, 0, 8, 0);
		// An end of 上午 8:00 on the same day comes before the 下午 9:30 start. Setting it back to 下午
		// 11:00 leaves only the missing picture.
		when(add, R.id.et_jssj, 2030, 9, 1, 0, 8, 0);
		click(add, R.id.sure);
		assertEquals("开始时间必须小于结束时间", toast());
		when(add, R.id.et_jssj, 2030, 9, 1, 1, 11, 0);
		click(add, R.id.sure);
		assertEquals("请添加图片", toast());
		assertFalse(add.isFinishing());
		photo(add);
		// The grid's first item is the picture's path. Deleting the file makes its upload fail,
		// which must close the loading dialog with 发布活动失败.
		assertTrue(new File((String) ((AdapterView<?>) add.findViewById(R.id.gridview_image)).getItemAtPosition(0)).delete());
		click(add, R.id.sure); // its upload fails
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil("upload failed", () -> !loading.isShowing());
		assertEquals("发布活动失败", toast());
		// The unsent form still asks before going back.
		backKeyAsks(add);
	}

	/** The sign-up form wants the terms ticked and a name; the backend refuses more people than the limit allows. */
	@Test
	public void signUpFormChecks() throws Exception {
		// The terms come first, then the name. Twenty people is more than activity 1's limit of
		// 10, so the backend refuses.
		login(TENANT, TENANT_PWD);
		Activity join = start(HuoDongJoinActivity.class, new Intent(context(), HuoDongJoinActivity.class).putExtra("id", "1"));
		click(join, R.id.bar_top_ok);
		assertEquals("请先同意免责条款", toast());
		((Checkable) join.findViewById(R.id.cb_huodong_terms)).setChecked(true);
		click(join, R.id.bar_top_ok);
		assertEquals("请填写联系人姓名", toast());
		type(join, R.id.et_lxrxm, "王小明");
		type(join, R.id.et_bmrs, "20");
		click(join, R.id.bar_top_ok);
		waitUntil("refusal", () -> "报名失败".equals(toast()));
		assertFalse(join.isFinishing());
	}

	/** Tourists browse: no tabs bar, and launching or signing up meets the login dialog. */
	@Test
	public void touristOnlyBrowses() throws Exception {
		// The tourist state is set before the list opens. The tab bar is gone, and both launching
		// and signing up only raise the tourist dialog.
		tourist();
		settle();
		Activity list = start(HuoDongListActivity.class);
		assertEquals(View.GONE, list.findViewById(R.id.ll_menu).getVisibility());
		click(list, R.id.btn_ok);
		assertTrue(dialogShows("您当前是游客身份"));
		Activity info = detail("1");
		click(info, R.id.btn_ok);
		assertTrue(dialogShows("您当前是游客身份"));
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- helpers

	private static Activity list(String mobile, String password) {
		as(mobile, password);
		return start(HuoDongListActivity.class);
	}

	/** Logs in, also as a second user in one test. */
	private static void as(String mobile, String password) {
		login(mobile, password);
		// Waits until the logged-in user's mobile matches, because a login that replaces an
		// earlier one in the same test may finish later.
		waitUntil("login of " + mobile, () -> mobile.equals(UserManage.getLoginUser().getMobile()));
	}

	/** The detail screen as the lists open it. */
	private static Activity detail(String id) {
		Activity info = start(HuoDongInfoActivity.class, new Intent(context(), HuoDongInfoActivity.class).putExtra("id", id));
		// The detail counts as loaded when the name is shown and the joiner list has an adapter.
		waitUntil("detail " + id, () -> !text(info, R.id.tv_activityname).isEmpty()
				&& ((ListView) info.findViewById(R.id.listview)).getAdapter() != null);
		return info;
	}

	/** Switches the list screen to a tab (最新活动, 我报名的, 我发起的) and returns that tab's list. */
	private static ListView page(Activity list, int index) {
		((ViewGroup) list.findViewById(R.id.menu_group)).getChildAt(index).performClick();
		Class<?> cls = Arrays.asList(HuoDongNewestFragment.class, HuoDongMyJoinFragment.class, HuoDongMyReleaseFragment.class).get(index);
		// Waits for the fragment's view, which is created after the tab switch. The returned list
		// is the refreshable view inside the pull-to-refresh wrapper.
		waitUntil("tab " + index, () -> fragment((FragmentActivity) list, cls) != null);
		return ((PullToRefreshListView) fragment((FragmentActivity) list, cls).getView().findViewById(R.id.list)).getRefreshableView();
	}

	private static Fragment fragment(FragmentActivity a, Class<?> cls) {
		List<Fragment> all = a.getSupportFragmentManager().getFragments();
		// A null list is treated as empty, and fragments without a view are skipped.
		for (Fragment f : all == null ? new ArrayList<Fragment>() : all)
			if (cls.isInstance(f) && f.getView() != null)
				return f;
		return null;
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row on each call with no view to reuse, so it reflects the adapter's
		// current data whether or not the row is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> column(ListView list, int id) {
		// One entry per adapter row, in order, holding the text of the view with this id.
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			l.add(((TextView) row(list, i).findViewById(id)).getText().toString());
		return l;
	}

	private static void pick(AdapterView<?> list, int position) {
		// The adapter's id for the position is passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position, list.getAdapter().getItemId(position));
		settle();
	}

	/** Fills the launch form's texts and times (through the date-time picker). */
	private static void fill(Activity add, String title) {
		type(add, R.id.et_zt, title);
		type(add, R.id.et_dd, "1栋楼道");
		type(add, R.id.et_lxrsj, OWNER);
		type(add, R.id.et_hdxq, "大家一起打扫楼道。");
		// Start at 上午 9:30 and end at 上午 11:00 on 2030-09-01, with sign-up closing at 下午 6:00 on
		// 2030-08-30. These times pass every time check.
		when(add, R.id.et_kssj, 2030, 9, 1, 0, 9, 30);
		when(add, R.id.et_jssj, 2030, 9, 1, 0, 11, 0);
		when(add, R.id.et_bmjzsj, 2030, 8, 30, 1, 6, 0);
	}

	/** Taps a time field and sets date, 上午/下午 (0/1), hour (1-12) and minute in its picker. */
	private static void when(Activity add, int field, int year, int month, int day, int pm, int hour, int minute) {
		click(add, field);
		// The picker is the latest dialog. DatePicker months count from 0, so month 9 is set as 8.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.date)).updateDate(year, month - 1, day);
		((NumberPicker) d.findViewById(R.id.amPm2)).setValue(pm);
		((NumberPicker) d.findViewById(R.id.hour2)).setValue(hour);
		((NumberPicker) d.findViewById(R.id.minute)).setValue(minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the field take the picked time before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds one picture through the album dialog; the album itself answers with a small file. */
	private void photo(Activity add) throws Exception {
		AdapterView<?> grid = (AdapterView<?>) add.findViewById(R.id.gridview_image);
		// Taps the grid's last cell, which opens the album dialog.
		pick(grid, grid.getCount() - 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		Intent album = shadowOf(add).getNextStartedActivity();
		// Each call gets a unique name, because newFile fails on a name already used in the
		// folder. The file is a copy of a PNG.
		File f = tmp.newFile("hd" + System.nanoTime() + ".png");
		Files.copy(Paths.get("stubs/backend/placeholder.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Returns the album result with the file's path in selectedDataList, as the album would.
		shadowOf(add).receiveResult(album, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("selectedDataList", new ArrayList<>(Arrays.asList(f.getPath()))));
		settle();
		assertEquals(2, grid.getCount());
	}

	/** The latest toast's text, also of the app's icon toasts (a custom TextView). */
	private static String said() {
		Toast t = ShadowToast.getLatestToast();
		// A toast whose view is a TextView is read from that view; otherwise toast() is used.
		return t != null && t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : toast();
	}

	private static void assertCall(Activity from, String number) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Unlike the HomeTest version, this does not check that the dialog is showing before
		// confirming it.
		assertEquals("确认拨号：" + number, ((TextView) d.findViewById(R.id.title)).getText().toString());
		d.findViewById(R.id.yes).performClick();
		Intent call = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
	}

	private static boolean dialogShows(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		ArrayList<View> found = new ArrayList<>();
		d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The result requires the dialog to have been showing, and dismissing it afterwards keeps
		// it from lingering into the next check.
		boolean shown = d.isShowing() && !found.isEmpty();
		d.dismiss();
		return shown;
	}
}
