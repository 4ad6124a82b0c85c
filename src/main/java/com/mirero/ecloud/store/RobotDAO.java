/*
 * Stores and reads robot menu text in the robot table through one shared instance. saveMenu writes
 * a row per robot id with replace, getRobotMenu reads the menu for one id, and getRobotAllMenu
 * keeps the menu from the last row it reads. Both readers set the shared robotMenu field and
 * return it.
 */
package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.model.RobotUser;

import net.sqlcipher.database.SQLiteDatabase;

public final class RobotDAO {
	private Context context = ECloudApp.getAppInstance();
	private DatabaseHelper helper = DatabaseHelper.getInstance(context);
	/**
	 * Holds the last menu read; getRobotAllMenu returns it unchanged when the table has no rows.
	 */
	private String robotMenu;

	private static class RobotDAOHolder {
		private static final RobotDAO INSTANCE = new RobotDAO();
	}

	private RobotDAO() {
	}

	public static RobotDAO getInstance() {
		boolean isLoginAndWait = ECloudApp.getAppInstance().isLoginAndWait;
		// Returns null while the app's isLoginAndWait flag is true, so each caller must check for
		// null.
		return isLoginAndWait ? null : RobotDAOHolder.INSTANCE;
	}
	
	public void saveMenu(RobotUser user) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
		ContentValues cv = new ContentValues();
		cv.put("robot_id", user.getUserId());
		cv.put("robot_menu", user.getMenu());

		if (!((Object) mSQLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
			// replace inserts the row, or removes the conflicting row and inserts when a unique
			// constraint clashes.
			mSQLiteDatabase.replace("robot", null, cv);
		} else {
			NBSSQLiteInstrumentation.replace((android.database.sqlite.SQLiteDatabase) (Object) mSQLiteDatabase, "robot", null, cv);
		}
	}
	
	public String getRobotMenu(String userid){
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
		String sql = "select * from robot where robot_id=?";
		robotMenu = null;
		Cursor cursor = db.rawQuery(sql, new String[]{userid});
		try {
			// Only the first matching row is used; with no match the method returns null, since
			// robotMenu was reset just above.
			if (cursor.moveToFirst()) {
				robotMenu = getString(cursor, "robot_menu").trim();
			}
		} finally {
			cursor.close();
		}
		return robotMenu;
	}

	public String getRobotAllMenu() {
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
		String sql = "select * from robot";
		Cursor cursor = db.rawQuery(sql, null);
		int count = cursor.getCount();
		try {
			while (cursor.moveToNext()) {
				count = cursor.getCount();
				robotMenu = getString(cursor, "robot_menu").trim();
			}
		} finally {
			cursor.close();
		}
		return robotMenu;
	}
	
	private String getString(Cursor c, String name) {
		return c.getString(c.getColumnIndex(name));
	}
}
