// Stand-in for the JPush Android SDK (cn.jpush.android.api): only the members this app calls, plus the intent actions and extra
// keys of the SDK that the app's push receiver reads. It connects to no push service and sends nothing: it only remembers
// whether push is stopped.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	/** The custom key/values of a message or notification, as a JSON object text. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean pushStopped;

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setLatestNotificationNumber(Context context, int maxNum) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKillProcess(Context context) {
	}

	public static boolean isPushStopped(Context context) {
		return pushStopped;
	}

	public static void stopPush(Context context) {
		pushStopped = true;
	}

	public static void resumePush(Context context) {
		pushStopped = false;
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}
}
