// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls. Opens (creates) the app's SQLite database and, as
// xUtils does, calls the DbUpgradeListener when the stored version differs from the requested one, then stores the new version.
// No object mapping: nothing in the app stores objects through it.
package com.lidroid.xutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbUtils {
	private final SQLiteDatabase database;

	private DbUtils(Context context, String dbName) {
		database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener dbUpgradeListener) {
		DbUtils dao = new DbUtils(context, dbName);
		int oldVersion = dao.database.getVersion();
		if (oldVersion != dbVersion) {
			if (oldVersion != 0 && dbUpgradeListener != null) {
				dbUpgradeListener.onUpgrade(dao, oldVersion, dbVersion);
			}
			dao.database.setVersion(dbVersion);
		}
		return dao;
	}

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}
}
