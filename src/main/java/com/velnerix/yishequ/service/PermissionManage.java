/*
 * Static permission hooks taking a Context or View; the void ones have no body, and jumpView
 * returns false.
 */
package com.velnerix.yishequ.service;

import android.content.Context;
import android.view.View;

public class PermissionManage {

	public static void checkSFYZ(Context context) {
	}

	public static void goneView(View v) {
	}

	public static boolean jumpView(Context context) {
		return false;
	}

	public static void enabledView(View v) {
	}

}
