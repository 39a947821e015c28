package com.velnerix.yishequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.velnerix.yishequ.page.user.LoginActivity;
import com.velnerix.yishequ.service.login.UserManage;

import org.junit.Test;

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
	}
}
