/*
 * Tracks, per message, which chat members should read it and whether they have, using tables
 * opened through a shared DatabaseHelper with one fixed key. saveYhbyMember seeds one unread
 * chat_reader row per member other than selfuserid. updateReadFlag later marks a row read.
 * getReadMember, getAllYhbyMember and getYhbyMemberByReadCount read those rows back, dropping
 * users that ChatDAO reports as quit or no longer in the chat's member list. A separate group of
 * methods reads and writes im_chat.msg_type and the receipt and readtime columns of
 * im_chat_content.
 */
package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatMemberModel;

import java.util.ArrayList;

/**
 * Single shared instance built through the holder class; the fields below are set during that
 * construction, so ECloudApp.getAppInstance() must already return the application before the first
 * getInstance call.
 */
public class YhbyDAO {
	/**
	 * The holder class is initialized, and INSTANCE constructed, only when getInstance first
	 * touches it.
	 */
	private static class YhbyDAOHolder {
		private static final YhbyDAO INSTANCE = new YhbyDAO();
	}

	public static YhbyDAO getInstance() {
		return YhbyDAOHolder.INSTANCE;
	}

	// key of the encrypted database
	private static final String DB_PASSWORD = "DATABASE_PASSWORD_PLACEHOLDER";

	/**
	 * Captured once; used to open the DatabaseHelper and to load the fallback user name string in
	 * getReadMember.
	 */
	private Context context = ECloudApp.getAppInstance();

	private DatabaseHelper helper = DatabaseHelper.getInstance(context);

	/**
	 * Creates the unread reader rows for msg_id and returns -1 when no member is found, otherwise
	 * 0.
	 */
	public int saveYhbyMember(String chatId, int selfuserid, String msg_id) {
		int MsgType = 0;
		ContentValues values = new ContentValues();

		String sql = "select * from im_chat_member where chatid = ?";
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD)
				.rawQuery(sql, new String[] { chatId });

		// No im_chat_member row for chatId, so chatId is retried as a group id against the group
		// membership tables.
		if (cursor.getCount() == 0) {
			cursor.close();
			// group by a.userid yields one row per member even when the joins match several rows;
			// rows are ordered by rank_id, then pinyin.
			sql = "select a.userid,b.username,b.sex,b.localalbum,b.album,c.rank_id,b.username_en,b.usercode from im_fgroup_member as a , im_user as b ,im_dept_user as c  where a.userid=b.user_id and a.userid=c.user_id and a.groupid=? group by a.userid order by rank_id desc,pinyin";
			cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
					sql, new String[] { chatId });
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return -1;
		}

		String readerusername = null;
		int userid = -1;
		Cursor c = null;

		while (cursor.moveToNext()) {
			// Cleared per row so fields from the previous member never carry over into the next
			// insert.
			values.clear();
			userid = getInt(cursor, "userid");
			// The selfuserid user gets no reader row, so the read and unread counts leave that
			// user out.
			if (userid == selfuserid) {
				continue;
			}
			readerusername = getString(cursor, "username");
			values.put("msg_id", msg_id);
			values.put("userid", userid);
			values.put("username", readerusername);
			values.put("read_flag", 0);

			sql = "select * from chat_reader where userid=? and msg_id=?";
			c = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
					sql,
					new String[] { String.valueOf(userid), msg_id });
			// Inserts only when (userid, msg_id) has no row yet, so calling again for the same
			// message adds no duplicates and leaves existing read_flag values untouched.
			if (c.getCount() == 0) {
				helper.getWritableDatabase(DB_PASSWORD).insert("chat_reader", null,
						values);
			}
			if (c != null) {
				c.close();
				c = null;
			}
		}
		if(c!=null){
			c.close();
		}
		cursor.close();
		return MsgType;
	}

	/**
	 * Marks one member as having read msgid: read_flag becomes 1 and read_time is stored; if no
	 * row matches, nothing changes.
	 */
	public void updateReadFlag(String msgid, int useid, int time) {
		ContentValues values = new ContentValues();
		values.put("read_flag", 1);
		values.put("read_time", time);
		helper.getWritableDatabase(DB_PASSWORD).update(
				"chat_reader", values, "msg_id = ? and userid = ?",
				new String[] { msgid, String.valueOf(useid) });
	}

	/**
	 * Writes readtime only while the stored value is 0, so the first recorded time sticks. For
	 * example, stored 0 with time 1500 writes 1500, and a later call with 1800 sees 1500 and
	 * skips. getYhbyReadTime also returns 0 when no row exists, and then the update matches
	 * nothing.
	 */
	public void updateReadTime(String msgid, int userid, int time) {
		int timedb = getYhbyReadTime(msgid, userid);
		if (timedb == 0) {
			ContentValues values = new ContentValues();
			values.put("readtime", time);
			helper.getWritableDatabase(DB_PASSWORD)
					.update("im_chat_content", values,
							"msg_id = ? and userid = ?",
							new String[] { msgid, String.valueOf(userid) });
		}
	}

	/**
	 * Stores type in msg_type of the im_chat row for this chat and user; getChatMsgType reads it
	 * back.
	 */
	public void updateYhbyStatus(String chatId, int userid, int type) {
		ContentValues values = new ContentValues();
		values.put("msg_type", type);
		helper.getWritableDatabase(DB_PASSWORD).update("im_chat",
				values, "chatid=? and userid=?",
				new String[] { chatId, String.valueOf(userid) });
	}

	/**
	 * Returns 0 when no im_chat row matches.
	 */
	public int getChatMsgType(String chatId, int userid) {
		String sql = "select msg_type from im_chat where chatid=? and userid=?";
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD)
				.rawQuery(sql,
						new String[] { chatId, String.valueOf(userid) });
		int ret = 0;
		if (cursor.moveToFirst()) {
			ret = cursor.getInt(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Takes receipt from the newest message by chattime; the loop stops after the first row, and
	 * an empty chat gives 0.
	 */
	public int getChatReceipt(String chatId, int userid) {
		String sql = "select * from im_chat_content where chatid=? and userid=? order by chattime desc";

		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD)
				.rawQuery(sql,
						new String[] { chatId, String.valueOf(userid) });

		int receipt = 0;

		while (cursor.moveToNext()) {
			receipt = getInt(cursor, "receipt");
			break;
		}

		cursor.close();
		return receipt;
	}

	/**
	 * Lists members with the given read_flag for msg_id (0 as inserted by saveYhbyMember, 1 after
	 * updateReadFlag). The left join keeps reader rows whose user is absent from im_user; those
	 * pass the dimission filter through b.user_id is null and get the unknown-name string. A row
	 * is then skipped when ChatDAO reports its user as quit or the user is not in chatId's member
	 * list.
	 */
	public ArrayList<ChatMemberModel> getReadMember(String msg_id, int isRead,
			String chatId) {
		ArrayList<ChatMemberModel> data = new ArrayList<ChatMemberModel>();
		ArrayList<Integer> listid = new ArrayList<Integer>();
		ChatDAO.getInstance().loadChatMemberID(chatId, listid);
		String sql = "select a.userid,read_time,b.username,sex,localalbum,album from chat_reader a left join im_user b on userid=user_id where msg_id=? and read_flag = ? and (dimission = 0 or b.user_id is null) order by pinyin";

		ChatMemberModel model = null;
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD)
				.rawQuery(sql,
						new String[] { msg_id, String.valueOf(isRead) });

		while (cursor.moveToNext()) {
			if (ChatDAO.getInstance().getQuitPerson(getInt(cursor, "userid"))
					|| !listid.contains(getInt(cursor, "userid"))) {
				continue;
			}
			model = new ChatMemberModel();
			model.setUserid(getInt(cursor, "userid"));

			String userName = getString(cursor, "username");
			if (TextUtils.isEmpty(userName))
				userName = context.getResources().getString(R.string.unkown);
			model.setUsername(userName);

			int mSex = getInt(cursor, "sex");
			model.setSex(mSex);

			model.setLocalAlbum(getString(cursor, "localalbum"));
			model.setAlbum(getString(cursor, "album"));
			model.setTime(getInt(cursor, "read_time"));
			data.add(model);
		}

		cursor.close();

		return data;
	}

	/**
	 * 获取消息应该已读的总人数
	 */
	public int getAllYhbyMember(String msg_id) {
		// The chat is resolved from the message so its member list can filter the reader rows.
		String chatId = ChatDAO.getInstance().getChatIdFromMsgId(msg_id);
		ArrayList<Integer> listid = new ArrayList<Integer>();
		ChatDAO.getInstance().loadChatMemberID(chatId, listid);
		String sql = "select * from chat_reader where msg_id = ?";
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD)
				.rawQuery(sql, new String[] { msg_id });
		int count = 0;
		while (cursor.moveToNext()) {
			int userid = getInt(cursor, "userid");
			if (ChatDAO.getInstance().getQuitPerson(userid)
					|| !listid.contains(userid)) {
				// count here holds excluded rows, and the result subtracts them from all rows: 6
				// reader rows with 2 quit or removed users give 4.
				count++;
			}
		}
		int cursorCount = cursor.getCount() - count;
		cursor.close();
		return cursorCount;
	}

	/**
	 * 获取已读或者未读人数
	 */
	public int getYhbyMemberByReadCount(String msg_id, int isRead) {
		// Same filtering as getAllYhbyMember, limited to one read_flag value: 3 rows with
		// read_flag 1, one from a user who left, return 2.
		String chatId = ChatDAO.getInstance().getChatIdFromMsgId(msg_id);
		ArrayList<Integer> listid = new ArrayList<Integer>();
		int count = 0;
		ChatDAO.getInstance().loadChatMemberID(chatId, listid);
		String sql = "select * from chat_reader where msg_id = ? and read_flag = ?";
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD)
				.rawQuery(sql,
						new String[] { msg_id, String.valueOf(isRead) });
		int cursorCount = cursor.getCount();
		while (cursor.moveToNext()) {
			int userid = getInt(cursor, "userid");
			if (ChatDAO.getInstance().getQuitPerson(userid)
					|| !listid.contains(userid)) {
				count++;
			}
		}
		int cursorResultCount = cursorCount - count;
		cursor.close();
		return cursorResultCount;
	}

	/**
	 * 0 stands for both "no row" and "not yet read", which updateReadTime relies on.
	 */
	public int getYhbyReadTime(String msgid, int userid) {
		String sql = "select readtime from im_chat_content where msg_id=? and userid=?";
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD)
				.rawQuery(sql,
						new String[] { msgid, String.valueOf(userid) });
		int ret = 0;
		if (cursor.moveToFirst()) {
			ret = cursor.getInt(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Looks up the column by name on each call; getColumnIndex gives -1 for a column not in the
	 * result set.
	 */
	public String getString(Cursor cursor, String param) {
		return cursor.getString(cursor.getColumnIndex(param));
	}

	public int getInt(Cursor cursor, String param) {
		return cursor.getInt(cursor.getColumnIndex(param));
	}

	public long getLong(Cursor cursor, String param) {
		return cursor.getLong(cursor.getColumnIndex(param));
	}

}
