// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (its AAR holds only Android native
// libraries, which a JVM cannot load). It hands every call on to android.database.sqlite's
// database; there is no encryption here, so passwords are accepted and ignored, and the
// "KEY '...'" of an ATTACH is read by plain SQLite as it is.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

	final android.database.sqlite.SQLiteDatabase mDb;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		mDb = db;
	}

	/** SQLCipher loads its native libraries here; the platform's SQLite needs nothing loaded. */
	public static void loadLibs(Context context) {
	}

	public void execSQL(String sql) {
		mDb.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		mDb.execSQL(sql, bindArgs);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return mDb.rawQuery(sql, selectionArgs);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return mDb.insert(table, nullColumnHack, values);
	}

	public long replace(String table, String nullColumnHack, ContentValues initialValues) {
		return mDb.replace(table, nullColumnHack, initialValues);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mDb.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return mDb.delete(table, whereClause, whereArgs);
	}

	public void beginTransaction() {
		mDb.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDb.endTransaction();
	}
}
