// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls. Debug log tagged with the calling class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private LogUtils() {
	}

	public static void d(String content) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String className = caller.getClassName();
		Log.d(className.substring(className.lastIndexOf('.') + 1), caller.getMethodName() + "(L:" + caller.getLineNumber() + "): " + content);
	}
}
