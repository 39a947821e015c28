/*
 * Permission name strings; JPUSH_MESSAGE is required of senders of the broadcasts MainFragment
 * receives.
 */
package com.velnerix.yishequ;

public final class Manifest {
	public static final class permission {
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
		public static final String JPUSH_MESSAGE = "com.velnerix.yishequ.permission.JPUSH_MESSAGE";
	}
}
