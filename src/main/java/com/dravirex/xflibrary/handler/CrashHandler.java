package com.dravirex.xflibrary.handler;

import android.content.Context;
import android.util.Log;

/**
 * 崩溃处理: logs an uncaught exception with the app name, then hands it on to the handler that was
 * installed before (which normally ends the process). It never swallows the crash.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private String mAppName;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String appName) {
		mAppName = appName;
		// a second init must not chain the handler to itself
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, mAppName + " 程序异常退出 (thread " + thread.getName() + ")", ex);
		if (mDefaultHandler != null) mDefaultHandler.uncaughtException(thread, ex);
	}
}
