// Stand-in for the Umeng auto-update SDK (com.umeng.update.UmengUpdateAgent): only the members this app calls. It asks no update
// server: there is never an update, so nothing is shown.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private UmengUpdateAgent() {
	}

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void forceUpdate(Context context) {
	}
}
