package com.velnerix.yishequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravirex.xflibrary.tool.AppInfoTool;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.page.common.WebActivity;
import com.velnerix.yishequ.page.msg.MsgListActivity;
import com.velnerix.yishequ.page.my.SetActivity;
import com.velnerix.yishequ.page.shop.StoreBriefActivity;
import com.velnerix.yishequ.page.user.ForgetPwdActivity;
import com.velnerix.yishequ.page.user.LoginActivity;
import com.velnerix.yishequ.page.user.RegisterActivity;
import com.velnerix.yishequ.service.login.UserManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import yishequ.backend.Backend;

/** Jobs 1–10: start, login, tourist, register, agreement, password reset, logout, exit. */
public class StartTest extends JobTest {

	@Test
	public void startWithoutSavedLoginOpensLoginThenTabs() throws Exception {
		MainActivity main = start(MainActivity.class);
		Activity login = next(main);
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.username, OWNER);
		type(login, R.id.password, PASSWORD);
		click(login, R.id.login);
		waitUntil("tabs", () -> main.findViewById(R.id.fl_content) != null
				&& main.getSupportFragmentManager().getFragments().size() > 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_main).getVisibility());
		assertTrue(UserManage.getLoginUser().getId() > 0);
		// later requests carry the token that this login got, not a fixed phone id
		assertEquals(UserManage.getToken(), ApiRequestParamFactory.instance.<Map<String, Object>>getParams("myMain").get("token"));
	}

	/** Jobs 1 and 2: the saved login is used without a login screen; the splash closes 2 s after the tabs, and the update check (no update) shows nothing. */
	@Test
	public void startWithSavedLoginBuildsTabsAndChecksUpdate() throws Exception {
		login(OWNER, PASSWORD);
		forgetUser();
		MainActivity main = start(MainActivity.class);
		waitUntil("tabs", () -> tabs(main));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		Dialog splash = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof WelcomeDialog).findFirst().get();
		assertTrue(splash.isShowing());
		waitUntil("village title", () -> "阳光花园".equals(mainTitle(main)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertEquals("张业主", UserManage.getLoginUser().getNickname());
	}

	/** Job 1: the closed app screen, with its 店小二 and 我的 tabs shown once, leaves none of their receivers behind. */
	@Test
	public void closedAppLeavesNoReceivers() throws Exception {
		login(OWNER, PASSWORD);
		int before = receivers();
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil("tabs", () -> tabs(app.get()));
		for (String tab : new String[] { "shop", "my" }) {
			click(app.get(), tab.equals("shop") ? R.id.btn_dianxiaoer : R.id.btn_my);
			assertTrue(tab, app.get().getSupportFragmentManager().findFragmentByTag(tab).isVisible());
		}
		app.pause().stop().destroy();
		assertEquals(before, receivers());
	}

	/** Job 1: the saved password was changed elsewhere; the start ends on the login screen and goes on after a login. */
	@Test
	public void startWithOutdatedSavedPasswordEndsOnLoginScreen() throws Exception {
		login("13800000002", "family123");
		backend("sendCode", "mobile=13800000002");
		backend("forgotPassword", "mobile=13800000002&newpassword=family456&code=" + Backend.lastCode("13800000002"));
		forgetUser();
		MainActivity main = start(MainActivity.class);
		waitUntil("login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertTrue(ShadowToast.showedToast("密码错误"));
		Activity login = next(main);
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.password, "family456");
		click(login, R.id.login);
		waitUntil("tabs", () -> tabs(main));
		assertTrue(login.isFinishing());
	}

	/** Job 1: the village and post-type lists fail to load (the server is down); the app goes on with those saved before. */
	@Test
	public void startGoesOnWithSavedListsWhenTheirLoadFails() throws Exception {
		MainActivity first = tourist();
		waitUntil("tabs", () -> tabs(first));
		Field ip = ApiRequestParamFactory.class.getDeclaredField("IP");
		ip.setAccessible(true);
		ip.set(null, Backend.start() + "/down");
		try {
			MainActivity main = tourist();
			waitUntil("tabs", () -> tabs(main));
			assertEquals("阳光花园", mainTitle(main));
		} finally {
			ip.set(null, Backend.start());
		}
	}

	/** Job 3: the validators' messages, and a password the backend refuses. */
	@Test
	public void loginRefusesBadPhoneShortPasswordAndWrongPassword() throws Exception {
		Activity login = start(LoginActivity.class);
		MaterialEditText phone = login.findViewById(R.id.username), pwd = login.findViewById(R.id.password);
		click(login, R.id.login);
		assertEquals("请输入手机号", "" + phone.getError());
		type(login, R.id.username, "17012345678");
		click(login, R.id.login);
		assertEquals("请输入正确的手机号", "" + phone.getError());
		type(login, R.id.username, OWNER);
		type(login, R.id.password, "12345");
		click(login, R.id.login);
		assertEquals("请输入6-16位的密码", "" + pwd.getError());
		type(login, R.id.password, "wrong123");
		click(login, R.id.login);
		waitUntil("refused", () -> "登录失败".equals(toast()));
		assertTrue(ShadowToast.showedToast("密码错误"));
		assertFalse(login.isFinishing());
		assertEquals(null, UserManage.getLoginUser());
	}

	/** Job 4: enter as a tourist; 我的 and a request the backend refuses a tourist (errorCode 2) show the tourist dialog. */
	@Test
	public void touristBrowsesAndIsStoppedAtGuardedActions() throws Exception {
		MainActivity main = start(MainActivity.class);
		Activity login = next(main);
		click(login, R.id.tourist_login);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("您当前是游客身份只能浏览不能互动、购买、投诉报修等操作.", dialogText(notice, R.id.title));
		notice.findViewById(R.id.yes).performClick();
		waitUntil("tabs", () -> tabs(main));
		assertTrue(login.isFinishing());

		click(main, R.id.btn_my);
		Dialog guard = ShadowDialog.getLatestDialog();
		assertTrue(guard.isShowing());
		assertEquals("您当前是游客身份，成为注册用户后将获得该功能的使用权。", dialogText(guard, R.id.title));
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("my") != null
				&& main.getSupportFragmentManager().findFragmentByTag("my").isVisible());
		guard.findViewById(R.id.yes2).performClick();
		assertEquals(RegisterActivity.class.getName(), opened(main));

		Intent brief = new Intent(context(), StoreBriefActivity.class).putExtra("merchantid", "1");
		Activity store = start(StoreBriefActivity.class, brief);
		click(store, R.id.btn_collection);
		waitUntil("tourist dialog", () -> ShadowDialog.getLatestDialog() != guard && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("您当前是游客身份，成为注册用户后将获得该功能的使用权。", dialogText(ShadowDialog.getLatestDialog(), R.id.title));
	}

	/** Job 5: SMS code with the countdown, the terms check, register, then the automatic login. */
	@Test
	public void registerWithSmsCodeThenLogsIn() throws Exception {
		Activity login = start(LoginActivity.class);
		click(login, R.id.register);
		Activity reg = next(login);
		type(reg, R.id.username, "13800000077");
		click(reg, R.id.btn_code);
		waitUntil("code sent", () -> Backend.lastCode("13800000077") != null);
		settle();
		TextView btn = reg.findViewById(R.id.btn_code);
		assertFalse(btn.isEnabled());
		assertTrue(btn.getText().toString(), btn.getText().toString().matches("\\s*\\d+秒后重新获取\\s*"));
		type(reg, R.id.code, Backend.lastCode("13800000077"));
		type(reg, R.id.password, "newbie77");
		click(reg, R.id.btn_ok);
		assertEquals("请先同意用户条款", toast());
		click(reg, R.id.cb_user_terms);
		click(reg, R.id.btn_ok);
		waitUntil("registered and logged in", () -> reg.isFinishing());
		assertEquals("13800000077", UserManage.getLoginUser().getMobile());
		assertTrue(login.isFinishing());
	}

	/** Jobs 5 and 7: the backend refuses a code for a registered (register) or unknown (reset) number, and a wrong code. */
	@Test
	public void smsCodeRefusals() throws Exception {
		Activity reg = start(RegisterActivity.class);
		type(reg, R.id.username, OWNER);
		click(reg, R.id.btn_code);
		waitUntil("refused", () -> "该手机号已注册".equals(toast()));
		assertTrue(reg.findViewById(R.id.btn_code).isEnabled());
		type(reg, R.id.username, "13800000078");
		type(reg, R.id.password, "newbie78");
		click(reg, R.id.cb_user_terms);
		click(reg, R.id.btn_ok);
		assertEquals("请输入验证码", "" + ((MaterialEditText) reg.findViewById(R.id.code)).getError());
		type(reg, R.id.code, "000000x");
		click(reg, R.id.btn_ok);
		waitUntil("wrong code", () -> "注册失败".equals(toast()));
		assertTrue(ShadowToast.showedToast("验证码错误"));
		assertFalse(reg.isFinishing());

		Activity forget = start(ForgetPwdActivity.class);
		type(forget, R.id.username, "13800000079");
		click(forget, R.id.btn_code);
		waitUntil("unknown number", () -> "该手机号未注册".equals(toast()));
		assertTrue(forget.findViewById(R.id.btn_code).isEnabled());
		assertEquals(null, Backend.lastCode("13800000079"));
	}

	/** Job 6: the terms link of the register screen opens the agreement page the backend serves. */
	@Test
	public void userAgreementOpensInWebScreen() throws Exception {
		Activity reg = start(RegisterActivity.class);
		click(reg, R.id.tv_user_terms);
		Activity web = next(reg);
		assertTrue(web instanceof WebActivity);
		assertEquals("用户条款", text(web, R.id.bar_top_title));
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(System.getProperty("yishequ.server") + "/upload/user_agreement.html", url);
		assertTrue(get(url).contains("用户协议"));
	}

	/** Job 7: reset a forgotten password by SMS code; the new password logs in. */
	@Test
	public void resetForgottenPassword() throws Exception {
		Activity login = start(LoginActivity.class);
		click(login, R.id.forget_password);
		Activity forget = next(login);
		type(forget, R.id.username, "13800000003");
		click(forget, R.id.btn_code);
		waitUntil("code sent", () -> Backend.lastCode("13800000003") != null);
		settle();
		assertFalse(forget.findViewById(R.id.btn_code).isEnabled());
		type(forget, R.id.code, Backend.lastCode("13800000003"));
		type(forget, R.id.password, "tenant456");
		click(forget, R.id.btn_ok);
		waitUntil("reset", () -> forget.isFinishing());
		login("13800000003", "tenant456");
		assertEquals("王租客", UserManage.getLoginUser().getNickname());
	}

	/** Job 8: 退出登录 in settings opens the login screen, and the next start does not log in by itself. */
	@Test
	public void logoutFromSettings() throws Exception {
		login(OWNER, PASSWORD);
		Activity set = start(SetActivity.class);
		click(set, R.id.btn_off);
		assertTrue(set.isFinishing());
		assertEquals(LoginActivity.class.getName(), opened(set));
		MainActivity main = start(MainActivity.class);
		assertEquals(LoginActivity.class.getName(), opened(main));
	}

	/** Job 8: the session is over (the account logged in on another phone): errorCode 1 logs out and opens the login screen. */
	@Test
	public void sessionOverLogsOutToLoginScreen() throws Exception {
		login(OWNER, PASSWORD);
		backend("login", "mobile=" + OWNER + "&password=" + PASSWORD + "&m_id=another-phone");
		Activity msgs = start(MsgListActivity.class);
		waitUntil("session over", () -> "用户登录超时请重新登录".equals(toast()));
		assertEquals(LoginActivity.class.getName(), opened(msgs));
		MainActivity main = start(MainActivity.class);
		assertEquals(LoginActivity.class.getName(), opened(main));
	}

	/** Job 9: back leaves another tab for 首页; then two presses leave the app, on the tabs and on the login screen. */
	@Test
	public void doubleBackLeavesTheApp() throws Exception {
		login(OWNER, PASSWORD);
		MainActivity main = start(MainActivity.class);
		waitUntil("tabs", () -> tabs(main));
		click(main, R.id.btn_home);
		back(main);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("main").isVisible());
		assertFalse(main.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		back(main);
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());

		forgetBackPress();
		Activity login = start(LoginActivity.class);
		back(login);
		assertFalse(login.isFinishing());
		back(login);
		assertTrue(login.isFinishing());
	}

	/** Job 10: a push of type -10 carries the id of the phone the account logged in on; only another phone's id logs this one out. */
	@Test
	public void loginOnAnotherPhoneLogsThisOneOut() throws Exception {
		login(OWNER, PASSWORD);
		MainActivity main = start(MainActivity.class);
		waitUntil("tabs", () -> tabs(main));
		push("-10", AppInfoTool.getPhoneIMEI(context()));
		assertFalse(main.isFinishing());
		push("-10", "another-phone");
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), opened(main));
		assertEquals(LoginActivity.class.getName(), opened(start(MainActivity.class)));
	}

	private static boolean tabs(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("main") != null
				&& main.getSupportFragmentManager().findFragmentByTag("main").isVisible();
	}

	private static String mainTitle(MainActivity main) {
		View v = main.getSupportFragmentManager().findFragmentByTag("main").getView();
		return v == null ? null : ((TextView) v.findViewById(R.id.bar_top_title)).getText().toString();
	}

	private static String dialogText(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The class of the screen the activity started last. */
	private static String opened(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
	}

	/** The broadcast the push service sends for a custom message. */
	private static void push(String type, String id) {
		Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.velnerix.yishequ")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"f_dtype\":\"" + type + "\",\"f_targetid\":\"" + id + "\"}");
		context().sendBroadcast(i);
		settle();
	}

	/** A call to the backend from outside this app (another phone). */
	private static String backend(String name, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("yishequ.server") + "/yishequ/api/" + name + ".html").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		String answer = read(c);
		assertTrue(answer, answer.contains("\"errorCode\":\"0\""));
		return answer;
	}

	private static String get(String url) throws Exception {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	private static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
