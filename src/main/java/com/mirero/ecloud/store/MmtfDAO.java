/*
 * Stores FlyModel records in the im_mmtf table and removes their image files. A single shared
 * instance, built on the first getInstance call, reads the app context and DatabaseHelper once.
 * saveMmtf writes a record by deleting its row and inserting a fresh one, queryMmtf rebuilds one
 * user's records, and deleteMmtf removes the row and then each image file.
 */
package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.model.FlyModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class MmtfDAO {

	/**
	 * These initializers run when the holder builds the instance, so ECloudApp.getAppInstance()
	 * must already return the app object by the first getInstance call.
	 */
	private Context context = ECloudApp.getAppInstance();
	private DatabaseHelper helper = DatabaseHelper.getInstance(context);

	/**
	 * The holder class is initialised only when getInstance first touches it, and JVM class
	 * initialisation creates the instance once even under concurrent calls.
	 */
	private static class MmtfDAOHolder {
		private static final MmtfDAO INSTANCE = new MmtfDAO();
	}

	public static MmtfDAO getInstance() {
		return MmtfDAOHolder.INSTANCE;
	}

	public void saveMmtf(FlyModel model) {
		ContentValues cv = new ContentValues();
		cv.put("date", model.getUploadtime());
		cv.put("date", model.getDate());
		cv.put("airport", model.getAirport());
		cv.put("fly_num", model.getFlyNum());
		cv.put("login_num", model.getLoginNum());
		cv.put("status", model.getStatus());
		cv.put("usercode", model.getUsercode());
		cv.put("images", model.object2Json());
		cv.put("uploadtime", model.getUploadtime());
		cv.put("userid", model.getUserid());
		cv.put("errcode", model.getErrcode());

		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
		// Deleting by _id and then inserting makes a save act as an update. cv carries no _id, so
		// the insert gets a new row id: a model with _id 7 has row 7 deleted, the insert returns,
		// say, 15, and the model becomes 15.
		final String whereClause = "_id = ?";
		final String[] whereArgs = { String.valueOf(model.get_id()) };
		if (!((Object) mSQLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
			mSQLiteDatabase.delete("im_mmtf", whereClause, whereArgs);
		} else {
			NBSSQLiteInstrumentation.delete((android.database.sqlite.SQLiteDatabase) (Object) mSQLiteDatabase, "im_mmtf", whereClause, whereArgs);
		}

		mSQLiteDatabase = helper.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
		long rowId;
		if (!((Object) mSQLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
			rowId = mSQLiteDatabase.insert("im_mmtf", null, cv);
		} else {
			rowId = NBSSQLiteInstrumentation.insert((android.database.sqlite.SQLiteDatabase) (Object) mSQLiteDatabase, "im_mmtf", null, cv);
		}
		// insert returns -1 on failure; the model then keeps its old _id even though that row was
		// already deleted.
		if (rowId != -1) {
			model.set_id((int) rowId);
		}
	}

	public List<FlyModel> queryMmtf(int userid) {
		List<FlyModel> list = new ArrayList<FlyModel>();
		FlyModel model = null;
		SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
		final String sql = "select * from im_mmtf where userid = ? order by uploadtime desc";
		final String[] selectionArgs = new String[] { String.valueOf(userid) };
		Cursor c = mSQLiteDatabase.rawQuery(sql, selectionArgs);
		// Rows come newest uploadtime first; the stored images JSON is read into the model through
		// json2Object.
		while (c.moveToNext()) {
			model = new FlyModel();
			model.set_id(getInt(c, "_id"));
			model.setDate(getString(c, "date"));
			model.setUploadtime(getLong(c, "uploadtime"));
			model.setAirport(getString(c, "airport"));
			model.setFlyNum(getString(c, "fly_num"));
			model.setLoginNum(getString(c, "login_num"));
			model.setStatus(getInt(c, "status"));
			model.setUsercode(getString(c, "usercode"));
			model.setUserid(getInt(c, "userid"));
			String images = getString(c, "images");
			model.setErrcode(getString(c, "errcode"));
			model.json2Object(images);

			list.add(model);
		}

		c.close();

		return list;
	}
	
	/**
	 * 删除数据库中记录，同时删除本地图片
	 * @param model
	 */
	public void deleteMmtf(FlyModel model) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
		final String whereClause = "_id=?";
		final String[] whereArgs = { String.valueOf(model.get_id()) };
		if (!((Object) mSQLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
			mSQLiteDatabase.delete("im_mmtf", whereClause, whereArgs);
		} else {
			NBSSQLiteInstrumentation.delete((android.database.sqlite.SQLiteDatabase) (Object) mSQLiteDatabase, "im_mmtf", whereClause, whereArgs);
		}

		// 删除本地图片
		for (int i = 0; i < model.getImages().size(); i++) {
			String path = model.getImages().get(i).getDestPath();
			File f = new File(path);
			f.delete();
		}
	}
	
	/**
	 * Each helper looks the column up by name on every call, relying on queryMmtf's select *
	 * returning these exact column names.
	 */
	public String getString(Cursor c, String name) {
		return c.getString(c.getColumnIndex(name));
	}
	public int getInt(Cursor c, String name) {
		return c.getInt(c.getColumnIndex(name));
	}
	public long getLong(Cursor c, String name) {
		return c.getLong(c.getColumnIndex(name));
	}
}
