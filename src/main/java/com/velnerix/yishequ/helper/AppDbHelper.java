/*
 * Keeps one process-wide DbUtils database named "appDb", created on first use; initDb only forces
 * that creation early.
 */
package com.velnerix.yishequ.helper;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.dravirex.xflibrary.tool.AppInfoTool;

/**
 * 本地数据库帮助类
 */
public class AppDbHelper {
	private static DbUtils db;

	private AppDbHelper() {
	}

	public static DbUtils getDbUtils(Context appContext) {
		// The outer check skips locking once the instance exists, and the inner check keeps two
		// threads that both saw null from creating it twice.
		if (db == null) {
			synchronized (AppDbHelper.class) {
				if (db == null) {
					// The schema version is the app's version code, and the empty listener does
					// nothing when that number rises.
					db = DbUtils.create(appContext, "appDb",
							AppInfoTool.getVersionCode(appContext),
							new DbUtils.DbUpgradeListener() {
								@Override
								public void onUpgrade(DbUtils dbUtils, int oldVersion,
										int newVersion) {

								}
							});
				}
			}
		}
		return db;
	}

	public static void initDb(Context appContext) {
		getDbUtils(appContext);
	}
}
