/*
 * Drives the repair, complaint and health-service screens through Robolectric, each test signing
 * in as one of the seeded users and working the app the way a user taps it. tabs() must run first:
 * tile() and entry() then open screens from the 物业 grid or the 我的 tab, and next() hands back the
 * screen that was started. rows(), row(), find() and open() locate lists, rows and detail screens
 * inside view trees. Most helpers poll with waitUntil because lists, slots and uploads fill in
 * asynchronously. Tests that submit and then reopen a list rely on the seeded rows their
 * assertions name.
 */
package com.velnerix.yishequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravirex.xflibrary.view.WheelView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.velnerix.yishequ.page.my.ComplainActivity;
import com.velnerix.yishequ.page.my.ComplainLookActivity;
import com.velnerix.yishequ.page.my.FixActivity;
import com.velnerix.yishequ.page.my.FixLookActivity;
import com.velnerix.yishequ.page.my.HealthyConsultantActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Jobs 97–110: repairs, complaints and health services (物业 tiles and 我的 entries). */
@Config(qualifiers = "h1600dp") // a tall screen shows every row of the lists
public class ServiceTest extends JobTest {
	/** Seeded: 孙会员, health member of 翠湖小区 (no online repair or complaint there); 赵新人, frozen member. */
	private static final String MEMBER = "13800000006", MEMBER_PWD = "health123", FROZEN = "13800000004", FROZEN_PWD = "newbie123";
	/**
	 * View ids of the two 我的 entries that open the repair and complaint list screens; entry()
	 * clicks them and rows() then picks a state tab.
	 */
	private static final int REPAIRS = R.id.v_wdbx, COMPLAINTS = R.id.v_wdts;

	/**
	 * Holds the picture files addPhoto() writes, and JUnit removes them after each test;
	 * uploadFails() deletes one early so that its upload fails.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Picks public repair and the material option, attaches a photo and takes the wheel row below
	 * the default slot, then finds the new repair in the pending tab and checks that its detail
	 * repeats the type, the slot and an uploaded picture.
	 */
	@Test
	public void submitRepairWithPhotoAndSlot() throws Exception {
		MainActivity main = tabs(OWNER, PASSWORD);
		Activity fix = tile(main, 3);
		assertTrue(fix instanceof FixActivity);
		// The time row only gets a click listener once the service times are there, and a click
		// before that would open no slot dialog for getLatestDialog() to return.
		waitUntil("service times", () -> fix.findViewById(R.id.ll_fix_time).hasOnClickListeners());
		click(fix, R.id.rbtn_public);
		click(fix, R.id.rbtn_material);
		type(fix, R.id.msg, "2栋电梯门关不上");
		addPhoto(fix);
		click(fix, R.id.ll_fix_time);
		Dialog slots = ShadowDialog.getLatestDialog();
		tapRowBelow((WheelView) slots.findViewById(R.id.wheel_time));
		slots.findViewById(R.id.btn_ok).performClick();
		String slot = text(fix, R.id.tv_fix_time);
		// The pattern fixes the 10:00-12:00 slot but accepts any date, so the test does not depend
		// on the day it runs.
		assertTrue(slot, slot.matches("\\d{4}-\\d\\d-\\d\\d 10:00-12:00"));
		click(fix, R.id.btn);
		waitUntil("repair sent", fix::isFinishing);
		assertEquals("提交成功", shown());

		Activity info = open(rows(entry(main, REPAIRS), 1), "2栋电梯门关不上");
		assertEquals("报修类型：公共报修", text(info, R.id.tv_type));
		assertEquals("预约时间：" + slot, text(info, R.id.tv_createdtime));
		assertTrue(picture(info).contains("/upload/bbs/"));
	}

	/**
	 * Tab 0 lists every repair and tab 1 only pending ones. A pending row has an empty button bar,
	 * and find() rather than row() checks the finished repair's absence, because row() would keep
	 * waiting for it.
	 */
	@Test
	public void myRepairsByState() throws Exception {
		Activity look = entry(tabs(OWNER, PASSWORD), REPAIRS);
		ListView all = rows(look, 0);
		assertNotNull(row(all, "厨房水龙头漏水。"));
		ListView pending = rows(look, 1);
		View lift = row(pending, "1栋电梯按钮失灵。");
		assertEquals(0, ((ViewGroup) lift.findViewById(R.id.btnlist)).getChildCount());
		assertNull(find(pending, "厨房水龙头漏水。"));
	}

	/**
	 * Builds each list screen, lets it load and then runs it through pause, stop and destroy; the
	 * count from receivers() must be back to its earlier value, so anything these screens register
	 * has to be undone by the time they are destroyed.
	 */
	@Test
	public void closedRepairAndComplaintListsKeepNoReceivers() {
		login(OWNER, PASSWORD);
		int before = receivers();
		for (Class<? extends Activity> lists : Arrays.asList(FixLookActivity.class, ComplainLookActivity.class)) {
			ActivityController<? extends Activity> look = Robolectric.buildActivity(lists).setup();
			settle();
			look.pause().stop().destroy();
		}
		assertEquals(before, receivers());
	}

	/**
	 * The seeded finished repair in tab 0 shows personal type, its booked slot and the staff reply
	 * in the talk view.
	 */
	@Test
	public void repairDetailShowsProgress() throws Exception {
		Activity info = open(rows(entry(tabs(OWNER, PASSWORD), REPAIRS), 0), "厨房水龙头漏水。");
		assertEquals("报修类型：个人报修", text(info, R.id.tv_type));
		assertEquals("预约时间：2025-05-21 08:00-10:00", text(info, R.id.tv_createdtime));
		assertEquals("已更换水龙头阀芯。", text(info, R.id.talk));
	}

	/**
	 * Tab 3 holds repairs awaiting review. Once the evaluation is sent (this form sends with ok,
	 * the complaint one with btn), the same row loses its 评价 button, and a freshly opened tab 4
	 * shows it with 删除报修.
	 */
	@Test
	public void evaluateFinishedRepair() throws Exception {
		MainActivity main = tabs(OWNER, PASSWORD);
		Activity look = entry(main, REPAIRS);
		ListView toReview = rows(look, 3);
		Activity eval = press(look, row(toReview, "厨房水龙头漏水。"), "评价");
		type(eval, R.id.content, "师傅很专业");
		click(eval, R.id.ok);
		waitUntil("evaluated", eval::isFinishing);
		assertEquals("评价成功", shown());
		assertNull(button(row(toReview, "厨房水龙头漏水。"), "评价"));
		assertNotNull(button(row(rows(entry(main, REPAIRS), 4), "厨房水龙头漏水。"), "删除报修"));
	}

	/**
	 * After confirmDelete() a newly opened list screen's tab 0 must also lack the row, so the
	 * deletion has to reach the server and not only the adapter.
	 */
	@Test
	public void deleteEvaluatedRepair() throws Exception {
		MainActivity main = tabs(OWNER, PASSWORD);
		ListView done = rows(entry(main, REPAIRS), 4);
		confirmDelete(done, "楼道灯不亮。", "删除报修", "确认删除报修？");
		assertNull(find(rows(entry(main, REPAIRS), 0), "楼道灯不亮。"));
	}

	/**
	 * Choosing 保洁 and then 安全 checks that the category radio buttons switch back, and the detail
	 * must read 社区安全.
	 */
	@Test
	public void submitComplaintWithPhoto() throws Exception {
		MainActivity main = tabs(OWNER, PASSWORD);
		Activity complain = tile(main, 4);
		assertTrue(complain instanceof ComplainActivity);
		click(complain, R.id.rbtn_clean);
		click(complain, R.id.rbtn_safe); // back to the first category
		type(complain, R.id.msg, "夜里有陌生人翻墙");
		addPhoto(complain);
		click(complain, R.id.save);
		waitUntil("complaint sent", complain::isFinishing);
		assertEquals("提交成功", shown());

		Activity info = open(rows(entry(main, COMPLAINTS), 1), "夜里有陌生人翻墙");
		assertEquals("投诉类型：社区安全", text(info, R.id.tv_type));
		assertTrue(picture(info).contains("/upload/bbs/"));
	}

	/**
	 * Same state split as the repairs: the pending complaint has no buttons, and the handled one
	 * appears in tab 0 but not in tab 1.
	 */
	@Test
	public void myComplaintsByState() throws Exception {
		Activity look = entry(tabs(OWNER, PASSWORD), COMPLAINTS);
		assertNotNull(row(rows(look, 0), "3号楼楼道垃圾两天没清理。"));
		ListView pending = rows(look, 1);
		View gate = row(pending, "北门门禁经常失灵。");
		assertEquals(0, ((ViewGroup) gate.findViewById(R.id.btnlist)).getChildCount());
		assertNull(find(pending, "3号楼楼道垃圾两天没清理。"));
	}

	@Test
	public void complaintDetailShowsReply() throws Exception {
		Activity info = open(rows(entry(tabs(OWNER, PASSWORD), COMPLAINTS), 0), "3号楼楼道垃圾两天没清理。");
		assertEquals("投诉类型：社区保洁", text(info, R.id.tv_type));
		assertEquals("已安排保洁人员清理，并加强巡查。", text(info, R.id.talk));
	}

	/**
	 * Mirrors the repair evaluation from tab 3, with the second check made in tab 4 on the 删除投诉
	 * button.
	 */
	@Test
	public void evaluateHandledComplaint() throws Exception {
		MainActivity main = tabs(OWNER, PASSWORD);
		Activity look = entry(main, COMPLAINTS);
		ListView toReview = rows(look, 3);
		Activity eval = press(look, row(toReview, "3号楼楼道垃圾两天没清理。"), "评价");
		type(eval, R.id.content, "处理及时");
		click(eval, R.id.btn);
		waitUntil("evaluated", eval::isFinishing);
		assertEquals("评价成功", shown());
		assertNull(button(row(toReview, "3号楼楼道垃圾两天没清理。"), "评价"));
		assertNotNull(button(row(rows(entry(main, COMPLAINTS), 4), "3号楼楼道垃圾两天没清理。"), "删除投诉"));
	}

	@Test
	public void deleteEvaluatedComplaint() throws Exception {
		MainActivity main = tabs(OWNER, PASSWORD);
		ListView done = rows(entry(main, COMPLAINTS), 4);
		confirmDelete(done, "快递柜旁积水严重。", "删除投诉", "确认删除投诉？");
		assertNull(find(rows(entry(main, COMPLAINTS), 0), "快递柜旁积水严重。"));
	}

	/**
	 * The member's 健康生活 list shows the remaining uses and unit for each service, 不限 for an
	 * unlimited one, and the package end date in tv_time.
	 */
	@Test
	public void healthPackageShowsRemainingUses() throws Exception {
		Activity life = entry(tabs(MEMBER, MEMBER_PWD), R.id.v_jksh);
		ListView services = list(life);
		View checkup = row(services, R.id.servicename, "上门体检");
		assertEquals("3", text(checkup, R.id.servicenumber));
		assertEquals("次", text(checkup, R.id.unit));
		assertEquals("不限", text(row(services, R.id.servicename, "健康咨询"), R.id.servicenumber));
		assertEquals("2030-12-31", text(life, R.id.tv_time));
	}

	/**
	 * Booking goes through a 确认预约？ dialog, and after the success toast a newly opened list must
	 * show 4 uses for the booked service.
	 */
	@Test
	public void bookHealthService() throws Exception {
		MainActivity main = tabs(MEMBER, MEMBER_PWD);
		Activity life = entry(main, R.id.v_jksh);
		row(list(life), R.id.servicename, "康复理疗").findViewById(R.id.btn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认预约？", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
		confirm.findViewById(R.id.yes).performClick();
		waitUntil("booked", () -> "预约成功".equals(shown()));
		assertEquals("4", text(row(list(entry(main, R.id.v_jksh)), R.id.servicename, "康复理疗"), R.id.servicenumber));
	}

	@Test
	public void frozenMemberIsOfferedTheHotline() throws Exception {
		hotline(FROZEN, FROZEN_PWD, "您的会员已被冻结，您可通过壹社区热线:0571-88880001咨询");
	}

	/**
	 * Health data is sent as text plus one photo; the consultant screen closes with the success
	 * toast.
	 */
	@Test
	public void sendHealthDataToConsultant() throws Exception {
		Activity consult = entry(tabs(MEMBER, MEMBER_PWD), R.id.v_jkgw);
		assertTrue(consult instanceof HealthyConsultantActivity);
		type(consult, R.id.msg, "血压 130/85，最近睡眠不好");
		addPhoto(consult);
		click(consult, R.id.save);
		waitUntil("health data sent", consult::isFinishing);
		assertEquals("提交成功", shown());
	}

	/**
	 * Each form refuses a send and stays open: the repair form without content and then without a
	 * slot, the complaint form with only spaces, and the consultant form with neither text nor a
	 * picture.
	 */
	@Test
	public void formsRefuseMissingInput() throws Exception {
		login(OWNER, PASSWORD);
		Activity fix = start(FixActivity.class);
		click(fix, R.id.btn);
		assertEquals("请填写报修的具体内容", shown());
		type(fix, R.id.msg, "水管漏水");
		waitUntil("service times", () -> fix.findViewById(R.id.ll_fix_time).hasOnClickListeners());
		click(fix, R.id.btn);
		assertEquals("请选择预约时间", shown());

		Activity complain = start(ComplainActivity.class);
		type(complain, R.id.msg, "   ");
		click(complain, R.id.save);
		assertEquals("请填写您的想法", shown());

		Activity consult = start(HealthyConsultantActivity.class);
		click(consult, R.id.save);
		assertEquals("请填写您的健康数据或添加图片", shown());
		assertTrue(!fix.isFinishing() && !complain.isFinishing() && !consult.isFinishing());
	}

	@Test
	public void backKeyAsksBeforeLeavingAForm() {
		login(OWNER, PASSWORD);
		for (Class<? extends Activity> form : Arrays.asList(FixActivity.class, ComplainActivity.class, HealthyConsultantActivity.class))
			backKeyAsks(start(form));
	}

	/**
	 * Each form first gets just enough to pass its checks (repair needs content and the default
	 * wheel slot confirmed with btn_ok, complaint needs content, the consultant form takes the
	 * picture alone) so the send reaches the failing upload.
	 */
	@Test
	public void failedPictureUploadIsReported() throws Exception {
		login(OWNER, PASSWORD);
		Activity fix = start(FixActivity.class);
		type(fix, R.id.msg, "水管漏水");
		waitUntil("service times", () -> fix.findViewById(R.id.ll_fix_time).hasOnClickListeners());
		click(fix, R.id.ll_fix_time);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		uploadFails(fix, R.id.btn);
		Activity complain = start(ComplainActivity.class);
		type(complain, R.id.msg, "路灯坏了");
		uploadFails(complain, R.id.save);
		uploadFails(start(HealthyConsultantActivity.class), R.id.save);
	}

	/**
	 * In the member's village tiles 3 and 4 only toast, so tile() returns null instead of a
	 * screen.
	 */
	@Test
	public void villageWithoutOnlineServicesRefusesRepairAndComplaint() throws Exception {
		MainActivity main = tabs(MEMBER, MEMBER_PWD);
		assertNull(tile(main, 3));
		assertEquals("本小区暂未开通在线报修", shown());
		assertNull(tile(main, 4));
		assertEquals("本小区暂未开通在线投诉", shown());
	}

	// ------------------------------------------------------------------ helpers

	/** Logs in and starts the app until its tabs are built. */
	private static MainActivity tabs(String mobile, String password) {
		login(mobile, password);
		MainActivity main = start(MainActivity.class);
		// Later clicks on the tab buttons need the tab fragments in place, so this waits until the
		// fragment manager holds at least one.
		waitUntil("tabs", () -> main.getSupportFragmentManager().getFragments().size() > 0);
		return main;
	}

	/** Taps tile i of the 物业 tab; the screen it opens, or null when it only toasts. */
	private static Activity tile(MainActivity main, int i) throws Exception {
		// Clearing the toasts makes shown() report only a toast caused by this tap; a leftover
		// toast would end the wait below at once and make the tile look refused.
		ShadowToast.reset();
		click(main, R.id.btn_home);
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		// The grid fills asynchronously, and getChildAt(i) returns null until child i exists.
		waitUntil("tiles", () -> grid.getChildCount() > i);
		grid.performItemClick(grid.getChildAt(i), i, i);
		waitUntil("tile " + i, () -> shadowOf(main).peekNextStartedActivity() != null || shown() != null);
		// A toast means the tile refused to open anything; for example tile 3 in a village without
		// online repair returns null.
		return shown() == null ? next(main) : null;
	}

	/** Opens an entry of the 我的 tab. */
	private static Activity entry(MainActivity main, int id) throws Exception {
		// Switches to the 我的 tab first, because the entry views are clicked inside it, and returns
		// the screen the entry starts.
		click(main, R.id.btn_my);
		click(main, id);
		return next(main);
	}

	/** Taps a state tab (0 全部 … 4 我的评价) of 我的报修/我的投诉; its list once loaded. */
	private static ListView rows(Activity look, int tab) {
		((SmartTabLayout) look.findViewById(R.id.viewpagertab)).getTabAt(tab).performClick();
		// The pager adapter keeps one fragment per state tab; the wait below checks getPage for
		// null before reading the fragment's view.
		FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) ((ViewPager) look.findViewById(R.id.viewpager)).getAdapter();
		// A one-element array lets the lambda store the list it found, since a lambda can only
		// capture effectively final locals.
		ListView[] found = new ListView[1];
		// The wait needs the page, a ListView inside its view and at least one shown row, so a
		// state tab with no rows never passes it.
		waitUntil("tab " + tab, () -> pages.getPage(tab) != null && (found[0] = listIn(pages.getPage(tab).getView())) != null
				&& found[0].getChildCount() > 0);
		return found[0];
	}

	private static ListView list(Activity a) {
		// Searches the whole content view, for screens with a single list that have no tabs.
		return listIn(a.findViewById(android.R.id.content));
	}

	private static ListView listIn(View v) {
		// Depth first: a ListView is returned as it is, otherwise the children are searched in
		// order and the first list found wins; null when none is there.
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = listIn(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	private static View row(ListView list, String content) {
		// Matches rows on the tv_content text, as in the repair and complaint lists.
		return row(list, R.id.tv_content, content);
	}

	/** Waits for the row whose view id shows the text. */
	private static View row(ListView list, int id, String text) {
		// Keeps calling find() until the row appears and returns the row view from the check that
		// passed.
		View[] found = new View[1];
		waitUntil("row " + text, () -> (found[0] = find(list, id, text)) != null);
		return found[0];
	}

	private static View find(ListView list, String content) {
		// Settles once and checks once, so unlike row() it can report that a row is absent by
		// returning null.
		settle();
		return find(list, R.id.tv_content, content);
	}

	private static View find(ListView list, int id, String text) {
		// ListView children are only the rows laid out on screen, so a row scrolled out of view is
		// not found; the whole text must match, and the first matching row is returned.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
				return list.getChildAt(i);
		}
		return null;
	}

	/** Opens a row's detail screen. */
	private static Activity open(ListView list, String content) throws Exception {
		View r = row(list, content);
		// The position comes from the row view and the item id from the adapter, so
		// performItemClick passes what a real tap would.
		int position = list.getPositionForView(r);
		list.performItemClick(r, position, list.getItemIdAtPosition(position));
		Activity info = next((Activity) list.getContext());
		// The detail screen loads after it starts, and an empty tv_content means its data is not
		// there yet.
		waitUntil("detail", () -> text(info, R.id.tv_content).length() > 0);
		return info;
	}

	private static Button button(View row, String label) {
		// Every child of btnlist is cast to Button; null means no button has that label.
		ViewGroup buttons = (ViewGroup) row.findViewById(R.id.btnlist);
		for (int i = 0; i < buttons.getChildCount(); i++)
			if (label.equals(((Button) buttons.getChildAt(i)).getText().toString()))
				return (Button) buttons.getChildAt(i);
		return null;
	}

	/** Presses a row's button and returns the screen it opens. */
	private static Activity press(Activity look, View row, String label) throws Exception {
		Button b = button(row, label);
		// The label doubles as the assertion message, so a missing button names itself.
		assertNotNull(label, b);
		b.performClick();
		settle();
		return next(look);
	}

	/** Presses a row's delete button: "no" in the dialog keeps the row, "yes" deletes it from the list. */
	private static void confirmDelete(ListView list, String content, String label, String question) {
		// First answers no: the dialog must close and the row remain. Then it presses the button
		// again, answers yes and waits for 删除成功, after which the row must be gone from the same
		// list.
		button(row(list, content), label).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) confirm.findViewById(R.id.title)).getText().toString());
		confirm.findViewById(R.id.no).performClick();
		assertTrue(!confirm.isShowing() && find(list, content) != null);
		button(row(list, content), label).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitUntil("deleted", () -> "删除成功".equals(shown()));
		assertNull(find(list, content));
	}

	/** The first picture URL of a detail screen. */
	@SuppressWarnings("unchecked")
	private static String picture(Activity info) {
		AdapterView<?> pics = (AdapterView<?>) info.findViewById(R.id.horizontalListView);
		// Exactly one picture is expected; the adapter items are maps holding the URL under
		// "image", and the "" + concatenation turns a missing value into the string "null" rather
		// than failing later on contains.
		assertEquals(1, pics.getAdapter().getCount());
		return "" + ((java.util.Map<String, Object>) pics.getAdapter().getItem(0)).get("image");
	}

	/** Taps the add tile, picks 相册 and returns a small real picture as the album does; its file. */
	private File addPhoto(Activity form) throws Exception {
		GridView grid = (GridView) form.findViewById(R.id.gridview_image);
		waitUntil("add tile", () -> grid.getChildCount() > 0);
		// The add tile is the last cell of the picture grid.
		View add = grid.getChildAt(grid.getChildCount() - 1);
		grid.performItemClick(add, grid.getChildCount() - 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		Intent album = shadowOf(form).getNextStartedActivity();
		// The nanoTime name keeps repeated calls from colliding, since newFile fails on a file
		// that already exists; the copied placeholder makes it a real picture.
		File pic = tmp.newFile("photo" + System.nanoTime() + ".png");
		Files.write(pic.toPath(), Files.readAllBytes(Paths.get("stubs/backend/placeholder.png")));
		// The album's reply is faked with the list of chosen paths in selectedDataList and
		// delivered through the shadow as a RESULT_OK result to the intent the form started.
		Intent picked = new Intent().putStringArrayListExtra("selectedDataList", new ArrayList<>(Collections.singletonList(pic.getPath())));
		shadowOf(form).receiveResult(album, Activity.RESULT_OK, picked);
		settle();
		// One picked photo leaves two grid items: the photo and the add tile.
		assertEquals(2, grid.getAdapter().getCount());
		return pic;
	}

	/** Sends the form with a picture whose file is gone: the upload fails, and the form says so and stays. */
	private void uploadFails(Activity form, int send) throws Exception {
		// Clearing the toasts first means the 提交失败 awaited below comes from this send.
		ShadowToast.reset();
		assertTrue(addPhoto(form).delete());
		click(form, send);
		waitUntil("upload failure", () -> "提交失败".equals(shown()));
		// Both the latest dialog and the form must still be open, so the failure leaves the user
		// on the form.
		assertFalse(ShadowDialog.getLatestDialog().isShowing() || form.isFinishing());
	}

	/** Taps the row under the selected one of a wheel. */
	private static void tapRowBelow(WheelView wheel) {
		// Touches 40dp below the wheel's centre; for example a 200px wheel at density 2 gives y =
		// 100 + 80 = 180. A down and an up 50ms apart at the same point form one tap.
		float y = wheel.getHeight() / 2f + 40 * wheel.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** 健康生活 for a user who is no member: the dialog names the hotline, 确认 dials it. */
	private static void hotline(String mobile, String password, String notice) throws Exception {
		MainActivity main = tabs(mobile, password);
		click(main, R.id.btn_my);
		// Settling after switching to the 我的 tab lets it finish before v_jksh is clicked.
		settle();
		click(main, R.id.v_jksh);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(notice, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(R.id.yes).performClick();
		// 确认 must start a call to the hotline at once, with ACTION_CALL rather than the dialer.
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-88880001", call.getDataString());
	}

}
