/*
 * Implements press-back-twice-to-exit: a first call shows a short toast and records the time, and
 * a second call within 2000 ms finishes the activity and those below it with the same affinity.
 */
package com.dravirex.xflibrary.tool;

import android.app.Activity;
import android.widget.Toast;

/**
 * 双击退出程序
 */
public class ExitApp {

    private ExitApp() {
    }

    /**
     * Static, so shared by every caller; starting at 0 makes the first call show the toast.
     */
    private static long exitTime;

    public static void exitApp(Activity activity) {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            activity.finishAffinity();
        }
    }
}
