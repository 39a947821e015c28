/*
 * Holds one application Context in a static field: applicationOnCreate stores it and
 * getApplicationContext returns it, which is null until the store call has run.
 */
package com.dravirex.xflibrary.manage;

import android.content.Context;

public class AppManage
{
    private static Context mApplicationContext;

    protected AppManage()
    {
    }

    /**
     * 初始化 Context
     */
    public static void applicationOnCreate(Context applicationContext)
    {
        AppManage.mApplicationContext = applicationContext;
    }

    /**
     * 获取全局 Context
     */
    public static Context getApplicationContext()
    {
        return AppManage.mApplicationContext;
    }
}
