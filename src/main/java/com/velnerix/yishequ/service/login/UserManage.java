/*
 * Keeps the current user in static fields and persists it as JSON in the "UserManage" preference
 * file, alongside the stored credentials and the login and auto-login flags. login and autoLogin
 * post the stored or typed credentials to the "login" API. On success analysisUser parses the
 * response, picks the user, registers the push alias and saves the user. Broadcasts LOGIN_SUCCESS,
 * LOGIN_AUTO_SUCCESS or LOGIN_OFF tell other screens what changed. getLoginUser and getToken
 * restore the cache from preferences when it is empty, so they work after a process restart
 * without a new login.
 */
package com.velnerix.yishequ.service.login;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.dravirex.xflibrary.helper.PreferenceHelper;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.https.callback.IRequestCallBack;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.manage.AppManage;
import com.dravirex.xflibrary.tool.AppInfoTool;
import com.dravirex.xflibrary.tool.JsonTool;
import com.velnerix.yishequ.MyApp;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.ActivityJumper;

import java.util.List;
import java.util.Map;

public class UserManage {
	/**
	 * No instances; all state is static.
	 */
	private UserManage() {
	};

	private static final String FILENAME = "UserManage";

	public static final String USER_JSON = "USER_JSON";
	public static final String IS_AUTO_LOGIN = "ISAUTOLOGIN";
	public static final String USERNAME = "USERNAME";
	public static final String PASSWORD = "PASSWORD";
	public static final String IS_LOGIN = "IS_LOGIN";
	public static final String LOGIN_SUCCESS = "com.velnerix.yishequ.LOGIN_SUCCESS";
	public static final String LOGIN_AUTO_SUCCESS = "com.velnerix.yishequ.LOGIN_AUTO_SUCCESS";
	public static final String LOGIN_OFF = "com.velnerix.yishequ.LOGIN_OFF";

	/**
	 * In-memory copy of the saved user, restored from USER_JSON when null.
	 */
	private static User loginUser;
	/**
	 * Kept apart from loginUser; getToken fills it from the saved user when it is null.
	 */
	private static String token;// 登录后的TOKEN

	/**
	 * Clears the stored credentials and both flags, so autoLogin sends nothing and mustLogin sends
	 * the user to the login screen. It then saves a user with id -10, usertype -1 (what
	 * AuthorityManage.isTourist checks) and an empty token, and broadcasts LOGIN_SUCCESS as a real
	 * login does.
	 */
	public static void tourist_login(Context context) {

		PreferenceHelper.write(AppManage.getApplicationContext(), FILENAME,
				USERNAME, "");
		PreferenceHelper.write(AppManage.getApplicationContext(), FILENAME,
				PASSWORD, "");
		PreferenceHelper.write(AppManage.getApplicationContext(), FILENAME,
				IS_AUTO_LOGIN, false);
		PreferenceHelper.write(AppManage.getApplicationContext(), FILENAME,
				IS_LOGIN, false);
		User user = new User();
		user.setToken("");
		token = "";
		user.setId(-10);
		user.setUsertype(-1);
		user.setVerify(0);
		save(user);
		context.sendBroadcast(new Intent(LOGIN_SUCCESS));
	}

	public static void login(final Context context, HttpJsonUtils hjs,
			final String userName, final String pwd,
			IRequestCallBack requestCallBack) {

		Map<String, Object> mapParams = ApiRequestParamFactory.instance
				.getParams("login");
		// Trimmed values go to the server, but the success handler stores the untrimmed userName
		// and pwd, which autoLogin later sends unchanged.
		mapParams.put("mobile", userName.trim());
		mapParams.put("password", pwd.trim());
		mapParams.put("m_id", AppInfoTool.getPhoneIMEI(context));
		hjs.sendPost(ApiRequestParamFactory.instance
				.getUrl("login"), mapParams,
				new RequestMapCallBack(context) {

					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						// Credentials and both flags are written first so autoLogin can repeat the
						// login on the next start.
						PreferenceHelper.write(
								AppManage.getApplicationContext(), FILENAME,
								USERNAME, userName);
						PreferenceHelper.write(
								AppManage.getApplicationContext(), FILENAME,
								PASSWORD, pwd);
						PreferenceHelper.write(
								AppManage.getApplicationContext(), FILENAME,
								IS_AUTO_LOGIN, true);
						PreferenceHelper.write(
								AppManage.getApplicationContext(), FILENAME,
								IS_LOGIN, true);
						analysisUser(data);
						// Must follow analysisUser, which sets loginUser; the int village id is
						// turned into a string by concatenation.
						MyApp.setVillage(loginUser.getVillage() + "");
						context.sendBroadcast(new Intent(LOGIN_SUCCESS));

					}

					@Override
					public void onHandleFailure(Map<String, Object> data) {
						// Only the login flag is cleared; credentials and the auto-login flag from
						// an earlier success stay.
						PreferenceHelper.write(
								AppManage.getApplicationContext(), FILENAME,
								IS_LOGIN, false);
					}

				}.addRequestMapCallBack(requestCallBack));

	}

	/**
	 * 保存当前登录用户
	 * */
	public static void save(User user) {
		// Replaces the cache and persists it, which is what the getters later read back.
		loginUser = user;
		PreferenceHelper.write(AppManage.getApplicationContext(), FILENAME,
				USER_JSON, JsonTool.objToJson(loginUser));

	}

	private static void analysisUser(Map<String, Object> data) {

		// A missing top-level token becomes the string "null" through concatenation.
		token = data.get("token") + "";

		Map<String, Object> userMap = (Map<String, Object>) data.get("data");
		// With a main entry, that object becomes the user and every listed role's entries are
		// appended to its userList. Without one, each present role overwrites the previous one, so
		// the later check wins: with both tenant and visitor present, the user is the visitor. If
		// no role is present, loginUser keeps its previous value.
		if (userMap.containsKey(UserType.main)) {
			loginUser = JsonTool.ObjToClasz(userMap.get(UserType.main),
					User.class);

			if (userMap.containsKey(UserType.deputy))
				addUser((List<Map<String, Object>>) userMap.get(UserType.deputy));
			if (userMap.containsKey(UserType.tenant))
				addUser((List<Map<String, Object>>) userMap.get(UserType.tenant));
			if (userMap.containsKey(UserType.visitor))
				addUser((List<Map<String, Object>>) userMap
						.get(UserType.visitor));
			if (userMap.containsKey(UserType.invite))
				addUser((List<Map<String, Object>>) userMap.get(UserType.invite));

		} else {
			if (userMap.containsKey(UserType.deputy))
				loginUser = JsonTool.ObjToClasz(userMap.get(UserType.deputy),
						User.class);
			if (userMap.containsKey(UserType.tenant))
				loginUser = JsonTool.ObjToClasz(userMap.get(UserType.tenant),
						User.class);
			if (userMap.containsKey(UserType.visitor))
				loginUser = JsonTool.ObjToClasz(userMap.get(UserType.visitor),
						User.class);
			if (userMap.containsKey(UserType.invite))
				loginUser = JsonTool.ObjToClasz(userMap.get(UserType.invite),
						User.class);
		}
		// The token is copied into the user so the saved JSON carries it; getToken restores it
		// from there.
		loginUser.setToken(token);
		// 极光推送
		if (JPushInterface.isPushStopped(AppManage.getApplicationContext())) {
			JPushInterface.resumePush(AppManage.getApplicationContext());
		}
		// The push alias is set to the device IMEI; userOff later replaces it.
		JPushInterface.setAliasAndTags(AppManage.getApplicationContext(),
				AppInfoTool.getPhoneIMEI(AppManage.getApplicationContext()),
				null);
		save(loginUser);
	}

	private static void addUser(List<Map<String, Object>> userList) {
		// loginUser's list must be non-null; each map becomes one User.
		for (Map<String, Object> map : userList) {
			User user = JsonTool.ObjToClasz(map, User.class);
			loginUser.getUserList().add(user);
		}

	}

	public static void autoLogin(final Context context,
			HttpJsonUtils hjs, IRequestCallBack requestCallBack) {
		// Only a previous successful login sets this flag. After tourist_login or before any login
		// it is false, and then no request is sent and requestCallBack is never called.
		boolean isAutoLogin = PreferenceHelper.readBoolean(context, FILENAME,
				IS_AUTO_LOGIN, false);
		if (isAutoLogin) {

			String username = PreferenceHelper.readString(context, FILENAME,
					USERNAME, "");
			String password = PreferenceHelper.readString(context, FILENAME,
					PASSWORD, "");

			Map<String, Object> mapParams = ApiRequestParamFactory.instance
					.getParams("login");
			mapParams.put("mobile", username);
			mapParams.put("password", password);
			mapParams.put("m_id", AppInfoTool.getPhoneIMEI(context));
			hjs.sendPost(ApiRequestParamFactory.instance
					.getUrl("login"), mapParams,
					new RequestMapCallBack(context) {

						@Override
						public void onHandleSuccess(Map<String, Object> data) {

							PreferenceHelper.write(
									AppManage.getApplicationContext(), FILENAME,
									IS_LOGIN, true);
							// Unlike login, this path does not update MyApp's village.
							analysisUser(data);
							context.sendBroadcast(new Intent(
									LOGIN_AUTO_SUCCESS));
						}

						@Override
						public void onHandleFailure(Map<String, Object> data) {
							// A failed auto-login logs the user out through userOff.
							userOff();
						}
					}.addRequestMapCallBack(requestCallBack));
		}

	}

	/**
	 * Clears only the login flag; USER_JSON stays, so getLoginUser still returns the last saved
	 * user. The push alias is replaced with a fixed string and push is stopped; analysisUser
	 * resumes push on the next successful login.
	 */
	public static void userOff() {
		PreferenceHelper.write(AppManage.getApplicationContext(), FILENAME,
				IS_LOGIN, false);
		AppManage.getApplicationContext().sendBroadcast(new Intent(LOGIN_OFF));
		JPushInterface.setAliasAndTags(AppManage.getApplicationContext(),
				"androidPuthStop", null);
		JPushInterface.stopPush(AppManage.getApplicationContext());
		JPushInterface.onKillProcess(AppManage.getApplicationContext());
	}

	/**
	 * 必须登录才能执行的方法使用mustLogin()
	 * */
	public static boolean mustLogin(Context context) {
		// Tourists also have this flag false, so they are sent to the login screen too.
		boolean isLogin = PreferenceHelper.readBoolean(context, FILENAME,
				IS_LOGIN, false);
		if (!isLogin) {
			ActivityJumper.jump("user.LoginActivity", context);
			return false;
		}
		return true;
	}

	public static String getToken() {
		// Restores both cache fields from the saved JSON, unlike getLoginUser.
		if (loginUser == null || token == null) {
			String userJson = PreferenceHelper.readString(
					AppManage.getApplicationContext(), FILENAME, USER_JSON);
			loginUser = JsonTool.jsonToObj(userJson, User.class);
			token = loginUser.getToken();
		}
		return token;
	}

	/**
	 * 获取当前登录用户
	 * */
	public static User getLoginUser() {

		// 如果用户对象或TOKEN为空
		if (loginUser == null || token == null) {
			// Returns null when nothing is saved. This path does not set token, so while token is
			// null each call parses the saved JSON again.
			String userJson = PreferenceHelper.readString(
					AppManage.getApplicationContext(), FILENAME, USER_JSON, "");
			// 如果用户对象为空
			if ("".equals(userJson))
				return null;
			loginUser = JsonTool.jsonToObj(userJson, User.class);
		}
		return loginUser;
	}

	/**
	 * 获取上次登录的用户
	 * */
	public static User getLastLoginUser() {

		// Always parses a fresh copy and leaves the cached user untouched.
		String userJson = PreferenceHelper.readString(
				AppManage.getApplicationContext(), FILENAME, USER_JSON, "");
		// 如果用户对象为空
		if ("".equals(userJson))
			return null;
		else
			return JsonTool.jsonToObj(userJson, User.class);

	}

	/**
	 * 获取上次登录的用户名
	 * */
	public static String getLastLoginName() {

		// Returns the name as typed at the last successful login, or "" after tourist_login or
		// before any login.
		return PreferenceHelper.readString(
				AppManage.getApplicationContext(), FILENAME, USERNAME, "");
	}

}
