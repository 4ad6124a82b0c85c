// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper (its AAR holds only Android
// native libraries). It hands on to android.database.sqlite.SQLiteOpenHelper on the same file name
// and version, wrapping the opened database in the stand-in SQLiteDatabase; the password is
// accepted and ignored (no encryption on the JVM).
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

	private final android.database.sqlite.SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDatabase;

	public SQLiteOpenHelper(Context context, String name,
			android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
		mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(wrap(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
			}
		};
	}

	private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
		if (mDatabase == null || mDatabase.mDb != db) {
			mDatabase = new SQLiteDatabase(db);
		}
		return mDatabase;
	}

	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		return wrap(mHelper.getWritableDatabase());
	}

	public synchronized SQLiteDatabase getReadableDatabase(String password) {
		return wrap(mHelper.getReadableDatabase());
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
