/*
 * Writes virtual group settings and member status rows into two local tables, and reads back one
 * stored message string from each table. Access goes through a lazily built shared instance, and
 * getInstance withholds it while the app is in its login-wait state.
 */
package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.mirero.ecloud.ECloudApp;

import net.sqlcipher.database.SQLiteDatabase;

public final class VirtualGroupDAO {
	private Context context = null;

	/**
	 * Returns null while the app's isLoginAndWait flag is set, so every caller must check for null
	 * before use.
	 */
	public static VirtualGroupDAO getInstance() {
		if (ECloudApp.getAppInstance().isLoginAndWait) {
			return null;
		}
		return ChatDAOHolder.INSTANCE;
	}

	private DatabaseHelper helper = null;

	private VirtualGroupDAO() {
		context = ECloudApp.getAppInstance();
		helper = DatabaseHelper.getInstance(context);
	}

	private static class ChatDAOHolder {
		private static final VirtualGroupDAO INSTANCE = new VirtualGroupDAO();
	}

	/**
	 * Plain insert into virtual_member_list with no prior delete, so each call adds another row
	 * even for the same group and user.
	 */
	public void saveVirtualGroup(int group_id, int user_id, int svc_status,
			int update_type,int update_time) {
		SQLiteDatabase db = helper.getWritableDatabase("your_db_password");
		ContentValues cv = new ContentValues();
		cv.put("groupid", group_id);
		cv.put("userid", user_id);
		cv.put("svc_status", svc_status);
		cv.put("update_type", update_type);
		cv.put("update_time", update_time);
		if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
			NBSSQLiteInstrumentation.insert((android.database.sqlite.SQLiteDatabase) (Object) db, "virtual_member_list", null, cv);
		} else {
			db.insert("virtual_member_list", null, cv);
		}
	}

	/**
	 * Plain insert of one group's settings into virtual_group_text; repeated calls for the same
	 * group add more rows.
	 */
	public void saveVirtualGroupMemberList(int main_userid, int groupid, int member_num,
			int single_svc_num, int timeout_minute, String waiting_prompt, String hangup_prompt,
			String oncall_prompt, int update_time) {
		SQLiteDatabase db = helper.getWritableDatabase("your_db_password");
		ContentValues cv = new ContentValues();
		cv.put("main_userid", main_userid);
		cv.put("groupid", groupid);
		cv.put("member_num", member_num);
		cv.put("single_svc_num", single_svc_num);
		cv.put("timeout_minute", timeout_minute);
		cv.put("waiting_prompt", waiting_prompt);
		cv.put("hangup_prompt", hangup_prompt);
		cv.put("oncall_prompt", oncall_prompt);
		cv.put("update_time", update_time);
		if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
			NBSSQLiteInstrumentation.insert((android.database.sqlite.SQLiteDatabase) (Object) db, "virtual_group_text", null, cv);
		} else {
			db.insert("virtual_group_text", null, cv);
		}
	}
	
	/**
	 * Runs an unfiltered select and returns the message column of the first row returned, or null
	 * when the table is empty.
	 */
	public String getVirtualGroup(String msg_id) {
		String message = null;
		String sql = "select * from virtual_group_text";
		SQLiteDatabase db = helper.getReadableDatabase("your_db_password");
		Cursor cursor = db.rawQuery(sql , null);
		if (cursor.moveToNext()) {
			message = getString(cursor, "message");
		}
		cursor.close();
		return message;
	}
	
	/**
	 * Same as getVirtualGroup, but reads virtual_member_list.
	 */
	public String getVirtualGroupMemberList(String msg_id) {
		String message = null;
		String sql = "select * from virtual_member_list";
		SQLiteDatabase db = helper.getReadableDatabase("your_db_password");
		Cursor cursor = db.rawQuery(sql , null);
		if (cursor.moveToNext()) {
			message = getString(cursor, "message");
		}
		cursor.close();
		return message;
	}
	
	/**
	 * Looks the column index up by name on each call, so the column must be present in the cursor.
	 */
	public String getString(Cursor cursor , String param){
		return cursor.getString(cursor.getColumnIndex(param));
	}
	public int getInt(Cursor cursor , String param){
		return cursor.getInt(cursor.getColumnIndex(param));
	}
	public long getLong(Cursor cursor , String param){
		return cursor.getLong(cursor.getColumnIndex(param));
	}



}
