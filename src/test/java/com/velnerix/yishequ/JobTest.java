package com.velnerix.yishequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.tool.ExitApp;
import com.lorrito.multiplechoicealbun.util.CommonDefine;
import com.velnerix.yishequ.page.user.LoginActivity;
import com.velnerix.yishequ.service.login.UserManage;
import com.google.gson.Gson;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import yishequ.backend.Backend;

/** Base of the job tests: one backend stand-in for the run, its seed state fresh for each test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	/** Seeded accounts (stubs/backend/seed.json). */
	protected static final String OWNER = "13800000001", PASSWORD = "owner123";

	@BeforeClass
	public static void backend() {
		Backend.start();
		Backend.reset();
	}

	@Before
	public void forgetUser() throws Exception {
		// UserManage and MyApp keep the user and village in statics, which outlive one test in Robolectric's sandbox.
		for (String name : new String[] { "loginUser", "token" }) {
			Field f = UserManage.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		MyApp.VILLAGE_SELECTED = "";
		forgetBackPress();
	}

	/** ExitApp keeps the (wall-clock) time of the last back press, which an earlier press may have set. */
	protected static void forgetBackPress() throws Exception {
		Field exitTime = ExitApp.class.getDeclaredField("exitTime");
		exitTime.setAccessible(true);
		exitTime.set(null, 0L);
	}

	/**
	 * The photo folder (CommonDefine) and FileProvider's roots stay in statics, but each test has its own external storage;
	 * the album's limit (CommonDefine.maxNum, 1 after picking an avatar) starts at 9 as on a new start.
	 */
	@Before
	public void forgetPhotoFolder() throws Exception {
		CommonDefine.FILE_PATH = Environment.getExternalStorageDirectory() + "/Photo_ZGN/";
		CommonDefine.maxNum = 9;
		new File(CommonDefine.FILE_PATH).mkdirs();
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/** Lets the requests of this test answer within it, before the next test starts. */
	@After
	public void drainRequests() throws Exception {
		Field executor = HttpJsonUtils.class.getDeclaredField("EXECUTOR");
		executor.setAccessible(true);
		for (int i = 0; i < 3; i++) { // an answer may send the next request
			((ExecutorService) executor.get(null)).submit(() -> { }).get();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, its clock moving on as real time does, until the condition holds (requests answer on other threads). */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets pending answers arrive for a short while. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 400;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs in through the app's own UserManage, as LoginActivity does. */
	protected static void login(String mobile, String password) {
		UserManage.login(context(), HttpJsonManage.get("NO_CACHE"), mobile, password, null);
		waitUntil("login", () -> UserManage.getLoginUser() != null && mobile.equals(UserManage.getLoginUser().getMobile()));
		settle(); // the LOGIN_SUCCESS broadcast is delivered before a screen starts
	}

	/** Starts the app with no saved user and enters as a tourist from the login screen it opens. */
	protected static MainActivity tourist() throws Exception {
		MainActivity main = start(MainActivity.class);
		Activity login = next(main);
		assertTrue(login instanceof LoginActivity);
		click(login, R.id.tourist_login);
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		return main;
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(context(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** Opens the screen that the given one started last, as Android would. */
	protected static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen was started", intent != null && intent.getComponent() != null);
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return start(cls, intent);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + Integer.toHexString(id), v != null);
		v.performClick();
		settle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** The text that the given screen handed to the phone's share sheet last. */
	protected static String shared(Activity from) {
		Intent chooser = shadowOf(from).getNextStartedActivity();
		assertTrue("no share sheet", chooser != null && Intent.ACTION_CHOOSER.equals(chooser.getAction()));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The latest toast's text, also for the app's icon toasts (a custom view). */
	protected static String shown() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : toast();
	}

	/** Whether a toast with this text was shown (plain or with the app's icon layout). */
	protected static boolean shown(String message) {
		if (ShadowToast.showedToast(message))
			return true;
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			if (t.getView() instanceof TextView && message.equals(((TextView) t.getView()).getText().toString()))
				return true;
		return false;
	}

	/** The title of the dialog in front. */
	protected static String dialogTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("no dialog", d != null && d.isShowing());
		return ((TextView) d.findViewById(R.id.title)).getText().toString();
	}

	/** How many broadcast receivers are registered now: a closed screen leaves none of its own behind. */
	protected static int receivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
	}

	/** The hardware back key, pressed and released. */
	protected static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** The hardware back key on a form asks whether to leave it, and the form stays. */
	protected static void backKeyAsks(Activity form) {
		back(form);
		assertFalse(form.getClass().getSimpleName(), form.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Lets the given time pass on the main thread. */
	protected static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** A backend call with the logged-in user's parameters, for what a test needs beforehand. */
	@SuppressWarnings("unchecked")
	protected static Map<String, Object> api(String name, Object... kv) throws Exception {
		Map<String, Object> p = ApiRequestParamFactory.instance.getParams(name);
		for (int i = 0; i < kv.length; i += 2)
			p.put((String) kv[i], kv[i + 1]);
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> e : p.entrySet())
			body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode("" + e.getValue(), "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(ApiRequestParamFactory.instance.getUrl(name)).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		Map<String, Object> r = new Gson().fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), Map.class);
		assertEquals(name + ": " + r.get("errorMsg"), "0", r.get("errorCode"));
		return r;
	}
}
