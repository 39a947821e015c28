package com.velnerix.yishequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.page.user.LoginActivity;
import com.velnerix.yishequ.service.login.UserManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import yishequ.backend.Backend;

/** The rules of the in-house library that every job rests on: how the answer's errorCode decides success. */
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
}
