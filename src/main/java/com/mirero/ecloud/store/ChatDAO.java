package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;
import com.mirero.ecloud.im.collection.LoadCollectionChatContent;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.model.Broadcast;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ChatModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 聊天数据访问
 * The IM store: conversations (im_chat, one row per chat and owner), their messages
 * (im_chat_content, owned through ownerid), members (im_chat_member), fixed groups (im_fgroup*),
 * received files (im_file), favourites (im_chat_collection), group times (group_timespan), the
 * per-chat notification setting (ecloud_preferences), the work-assistant broadcasts (im_broadcast)
 * and the call-reply broadcasts kept as chats.
 *
 * Unread state lives in two places that are kept together: readflag of each message and newcount of
 * its chat, which every count here reads. Messages the app makes itself (notices, the parts of a
 * message split off as images) get negative local message ids from nextLocalMsgId, because msg_id
 * is unique per owner.
 */
public final class ChatDAO {

	private static final String DB_PASSWORD = DatabaseHelper.DB_KEY;

	/**
	 * Seconds between two messages after which a new time label is shown.
	 */
	private static final int INTERVAL = 180;

	/**
	 * The chat of the schedule notices (chattype 5).
	 */
	public static final String SCHEDULE_CHATID = "schedule";

	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
	private static SimpleDateFormat dayFormat = new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA);
	private static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA);
	private static String yesterday = "昨天 ";

	private static long localMsgId = 0;

	private Context context = ECloudApp.getAppInstance();
	private DatabaseHelper helper = DatabaseHelper.getInstance(context);

	private ChatDAO() {
	}

	/**
	 * Returns null while ECloudApp.isLoginAndWait is set, like the other DAOs; otherwise always the
	 * same instance.
	 */
	public static ChatDAO getInstance() {
		boolean isLoginAndWait = ECloudApp.getAppInstance().isLoginAndWait;
		return isLoginAndWait ? null : ChatDAOHolder.INSTANCE;
	}

	/**
	 * The JVM initializes this holder once, on first access.
	 */
	private static class ChatDAOHolder {
		private static final ChatDAO INSTANCE = new ChatDAO();
	}

	/**
	 * 设置时间显示格式, 0 简体中文, 其他为英文
	 */
	public static synchronized void setDateFormat(int lang) {
		if (lang == 0) {
			timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
			dayFormat = new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA);
			yearFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA);
			yesterday = "昨天 ";
		} else {
			timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
			dayFormat = new SimpleDateFormat("MMM d HH:mm", Locale.ENGLISH);
			yearFormat = new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.ENGLISH);
			yesterday = "Yesterday ";
		}
	}

	/**
	 * The time label of a message at chattime (seconds) when the label before it was made at
	 * lastDate: "" when lastDate is set and the gap is INTERVAL or less, otherwise the time (today),
	 * "yesterday" and the time, the day and time (this year) or the full date.
	 */
	public static synchronized String getLastDate(int lastDate, int chattime) {
		if (lastDate != 0 && chattime - lastDate <= INTERVAL) {
			return "";
		}
		Date date = new Date(chattime * 1000L);
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return timeFormat.format(date);
			} else if (days == 1) {
				return yesterday + timeFormat.format(date);
			}
			return dayFormat.format(date);
		}
		return yearFormat.format(date);
	}

	/**
	 * A message id for a row the app makes itself: negative, decreasing, and far below the
	 * magnitude of server ids, so it never meets one in the (msg_id, ownerid) unique index.
	 */
	private static synchronized long nextLocalMsgId() {
		long id = -System.currentTimeMillis() * 100;
		if (id >= localMsgId && localMsgId != 0) {
			id = localMsgId - 1;
		}
		localMsgId = id;
		return id;
	}

	/**
	 * The current server time in seconds, as the controllers estimate it.
	 */
	private int serverTime() {
		ECloudApp app = ECloudApp.getAppInstance();
		long time = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		return (int) (time / 1000);
	}

	private int loginUserid() {
		return ECloudApp.getAppInstance().getLoginInfo().getUserid();
	}

	// ------------------------------------------------------------------ 会话

	/**
	 * Stores a chat for its owner (model.getSelfid()). An existing row keeps its unread count and
	 * top flag and takes the other values of the model.
	 */
	public void saveChat(ChatModel model) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		ContentValues values = new ContentValues();
		values.put("creatorid", model.getCreatorid());
		values.put("content", model.getContent());
		values.put("contenttype", model.getContenttype());
		values.put("chattime", model.getChattime());
		values.put("subject", model.getSubject());
		values.put("chattype", model.getChattype());
		values.put("group_type", model.getGrouptype());
		values.put("isshow", model.getIs_show());
		values.put("create_time", model.getCreateTime());
		if (existChat(model.getChatid(), model.getSelfid())) {
			db.update("im_chat", values, "chatid=? and userid=?",
					new String[] { model.getChatid(), String.valueOf(model.getSelfid()) });
		} else {
			values.put("chatid", model.getChatid());
			values.put("userid", model.getSelfid());
			values.put("newcount", model.getUnReadCount());
			values.put("is_top", model.getIsTop());
			db.insert("im_chat", null, values);
		}
	}

	public boolean existChat(String chatid, int userid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select chatid from im_chat where chatid=? and userid=?",
				new String[] { chatid, String.valueOf(userid) });
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	/**
	 * The chat of this owner, or null when it is not stored.
	 */
	public ChatModel loadChat(int userid, String chatid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select * from im_chat where chatid=? and userid=?",
				new String[] { chatid, String.valueOf(userid) });
		ChatModel model = null;
		if (cursor.moveToFirst()) {
			model = readChat(cursor);
		}
		cursor.close();
		return model;
	}

	/**
	 * Like loadChat, but never null: a chat that is not stored comes back with only its id, and a
	 * one-to-one chat with the contact's name as subject.
	 */
	public ChatModel getChatModel(String chatid, int userid) {
		ChatModel model = loadChat(userid, chatid);
		if (model == null) {
			model = new ChatModel();
			model.setChatid(chatid);
			model.setSelfid(userid);
			if (userIdOf(chatid) > 0) {
				model.setSubject(getUsername(userIdOf(chatid)));
			}
		}
		return model;
	}

	/**
	 * 最近的10个会话
	 */
	public ArrayList<ChatModel> getTenChat(int userid) {
		ArrayList<ChatModel> list = new ArrayList<ChatModel>();
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select * from im_chat where userid=? order by chattime desc limit 10",
				new String[] { String.valueOf(userid) });
		while (cursor.moveToNext()) {
			list.add(readChat(cursor));
		}
		cursor.close();
		return list;
	}

	private ChatModel readChat(Cursor cursor) {
		ChatModel model = new ChatModel();
		model.setChatid(getString(cursor, "chatid"));
		model.setSelfid(getInt(cursor, "userid"));
		model.setCreatorid(getInt(cursor, "creatorid"));
		model.setContent(getString(cursor, "content"));
		model.setContenttype(getInt(cursor, "contenttype"));
		model.setChattime(getInt(cursor, "chattime"));
		String subject = getString(cursor, "subject");
		model.setSubject(subject == null ? "" : subject);
		model.setChattype(getInt(cursor, "chattype"));
		model.setUnReadCount(getInt(cursor, "newcount"));
		// group_type is stored only for service chats (0, 1, 4, 5); other group chats are discussion
		// groups (3), and one-to-one chats have none (-1)
		int groupTypeIndex = cursor.getColumnIndex("group_type");
		if (cursor.isNull(groupTypeIndex)) {
			model.setGrouptype(model.getChattype() == 1 ? 3 : -1);
		} else {
			model.setGrouptype(cursor.getInt(groupTypeIndex));
		}
		model.setIs_show(getInt(cursor, "isshow"));
		model.setDeleted(getInt(cursor, "deleted"));
		model.setIsTop(getInt(cursor, "is_top"));
		model.setCreateTime(getInt(cursor, "create_time"));
		return model;
	}

	/**
	 * Deletes the owner's chat. The delete trigger removes its messages and members.
	 */
	public void deleteChat(String chatid, int userid) {
		helper.getWritableDatabase(DB_PASSWORD).delete("im_chat", "chatid=? and userid=?",
				new String[] { chatid, String.valueOf(userid) });
	}

	/**
	 * Removes the chats that are marked deleted, with their messages and members (through the
	 * delete trigger). Run at logout.
	 */
	public void cleanChats() {
		helper.getWritableDatabase(DB_PASSWORD).delete("im_chat", "deleted=1", null);
	}

	/**
	 * Sets the last message of the owner's chat.
	 */
	public void updateChat(String content, int chattime, String chatid, int contenttype, int userid) {
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("chattime", chattime);
		values.put("contenttype", contenttype);
		helper.getWritableDatabase(DB_PASSWORD).update("im_chat", values, "chatid=? and userid=?",
				new String[] { chatid, String.valueOf(userid) });
	}

	/**
	 * Renames the owner's chat; a chattime of 0 (a local rename not yet confirmed) keeps the time.
	 */
	public void updateChatSubject(String subject, int chattime, String chatid, int userid) {
		ContentValues values = new ContentValues();
		values.put("subject", subject);
		if (chattime > 0) {
			values.put("chattime", chattime);
		}
		helper.getWritableDatabase(DB_PASSWORD).update("im_chat", values, "chatid=? and userid=?",
				new String[] { chatid, String.valueOf(userid) });
	}

	/**
	 * Sets the chat type of the owner's chat (100: the owner is no longer in the group).
	 */
	public void updateChatType(int userid, String chatid, int chattype) {
		ContentValues values = new ContentValues();
		values.put("chattype", chattype);
		helper.getWritableDatabase(DB_PASSWORD).update("im_chat", values, "chatid=? and userid=?",
				new String[] { chatid, String.valueOf(userid) });
	}

	/**
	 * 更新群成员变化时间: the chat moves up to the time of the member change.
	 */
	public void updateChatGroupTime(int chattime, String chatid, int userid) {
		helper.getWritableDatabase(DB_PASSWORD).execSQL(
				"update im_chat set chattime=? where chatid=? and userid=? and chattime<?",
				new Object[] { chattime, chatid, userid, chattime });
	}

	/**
	 * Shows the fixed group's current name as the chat's subject.
	 */
	public void updateGroupName(String chatid, String groupname) {
		ContentValues values = new ContentValues();
		values.put("subject", groupname);
		helper.getWritableDatabase(DB_PASSWORD).update("im_chat", values, "chatid=?", new String[] { chatid });
	}

	/**
	 * The server reported the group deleted: its chat becomes an invalid group (type 100).
	 */
	public void updateVGroup2Delete(String groupid) {
		ContentValues values = new ContentValues();
		values.put("chattype", 100);
		helper.getWritableDatabase(DB_PASSWORD).update("im_chat", values, "chatid=?", new String[] { groupid });
	}

	/**
	 * Puts a service-account message into its conversation: the chat 1387201386 of that service
	 * (type 6, group type 5), or the shared chat of all other services (type 1, group type 0). The
	 * unread count is the number of the services' unread messages.
	 */
	public void updateWXChat(String chatid, String subject, int chattime, String content, int userid) {
		boolean single = "1387201386".equals(chatid);
		int newcount;
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		if (single) {
			Cursor cursor = db.rawQuery(
					"select count(*) from platform_chat where userid=? and newflag=0 and pid=?",
					new String[] { String.valueOf(userid), chatid });
			newcount = cursor.moveToFirst() ? cursor.getInt(0) : 0;
			cursor.close();
		} else {
			newcount = PlatFormDao.getInstance().getNewPlatformNews(userid);
		}
		ContentValues values = new ContentValues();
		values.put("subject", subject);
		values.put("chattime", chattime);
		values.put("content", content);
		values.put("contenttype", 0);
		values.put("newcount", newcount);
		values.put("isshow", 1);
		if (existChat(chatid, userid)) {
			db.update("im_chat", values, "chatid=? and userid=?", new String[] { chatid, String.valueOf(userid) });
		} else {
			values.put("chatid", chatid);
			values.put("userid", userid);
			values.put("chattype", single ? 6 : 1);
			values.put("group_type", single ? 5 : 0);
			values.put("creatorid", single ? Integer.parseInt(chatid) : 0);
			values.put("create_time", chattime);
			db.insert("im_chat", null, values);
		}
	}

	/**
	 * Puts a schedule notice into the owner's schedule chat (type 5, which opens the schedule list),
	 * shown again if it was removed from the list. The unread count is the number of the owner's
	 * unread schedules.
	 */
	public void updateScheduleChat(String subject, String content, int chattime, int userid) {
		ContentValues values = new ContentValues();
		values.put("subject", subject);
		values.put("chattime", chattime);
		values.put("content", content);
		values.put("contenttype", 0);
		values.put("newcount", ScheduleDAO.getInstance().getScheduleUnreadCount(userid));
		values.put("isshow", 1);
		values.put("deleted", 0);
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		if (db.update("im_chat", values, "chatid=? and userid=?", new String[] { SCHEDULE_CHATID, String.valueOf(userid) }) == 0) {
			values.put("chatid", SCHEDULE_CHATID);
			values.put("userid", userid);
			values.put("chattype", 5);
			values.put("create_time", chattime);
			db.insert("im_chat", null, values);
		}
	}

	/**
	 * The stored subject of the chat, "" when there is none.
	 */
	public String getChatSubject(String chatid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select subject from im_chat where chatid=? and userid=?",
				new String[] { chatid, String.valueOf(loginUserid()) });
		String subject = "";
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			subject = cursor.getString(0);
		}
		cursor.close();
		return subject;
	}

	/**
	 * 消息免打扰 setting of the chat (0: notify), from ecloud_preferences.
	 */
	public int getHideStatus(String chatid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select hide_status from ecloud_preferences where chatid=?", new String[] { chatid });
		int status = 0;
		if (cursor.moveToFirst()) {
			status = cursor.getInt(0);
		}
		cursor.close();
		return status;
	}

	/**
	 * The group chat of the logged-in user whose members are exactly the given users, or "".
	 */
	public String findChatGroupID(int[] userids) {
		HashSet<Integer> wanted = new HashSet<Integer>();
		for (int userid : userids) {
			wanted.add(userid);
		}
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor cursor = db.rawQuery(
				"select chatid from im_chat where userid=? and chattype=1 order by chattime desc",
				new String[] { String.valueOf(loginUserid()) });
		String found = "";
		while (cursor.moveToNext()) {
			String chatid = cursor.getString(0);
			HashSet<Integer> members = new HashSet<Integer>();
			loadChatMemberId(chatid, members);
			if (members.equals(wanted)) {
				found = chatid;
				break;
			}
		}
		cursor.close();
		return found;
	}

	/**
	 * Users of the owner's one-to-one chats whose stored details are marked stale (initialize 2).
	 */
	public void getNeedUpdateUser(int ownerid, HashSet<Integer> contacts) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select b.user_id from im_chat a, im_user b where a.chattype=0 and a.userid=? and b.user_id=a.chatid and b.initialize=2",
				new String[] { String.valueOf(ownerid) });
		while (cursor.moveToNext()) {
			contacts.add(cursor.getInt(0));
		}
		cursor.close();
	}

	// ------------------------------------------------------------------ 会话列表

	/**
	 * The owner's chats for the chat list: the shown ones not removed from the list, pinned first,
	 * then the newest; at most 100.
	 */
	public void loadChats(int userid, List<ChatModel> list) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select * from im_chat where userid=? and isshow=1 and deleted=0 order by is_top desc, chattime desc limit 100",
				new String[] { String.valueOf(userid) });
		while (cursor.moveToNext()) {
			list.add(readChat(cursor));
		}
		cursor.close();
	}

	/**
	 * Takes the chat off the owner's chat list and marks its messages read. The messages stay
	 * (cleanChats removes them at logout); the next message of the chat shows it again.
	 */
	public void removeChat(String chatid, int userid) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.execSQL("update im_chat set deleted=1,newcount=0 where chatid=? and userid=?", new Object[] { chatid, userid });
		db.execSQL("update im_chat_content set readflag=1 where chatid=? and ownerid=? and readflag=0",
				new Object[] { chatid, userid });
	}

	/**
	 * 会话置顶 (1) or not (0).
	 */
	public void updateChatTop(String chatid, int userid, int isTop) {
		ContentValues values = new ContentValues();
		values.put("is_top", isTop);
		helper.getWritableDatabase(DB_PASSWORD).update("im_chat", values, "chatid=? and userid=?",
				new String[] { chatid, String.valueOf(userid) });
	}

	/**
	 * Stores the 消息免打扰 setting of the chat (1: no notification), read by getHideStatus.
	 */
	public void saveHideStatus(String chatid, int hideStatus) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.delete("ecloud_preferences", "chatid=?", new String[] { chatid });
		ContentValues values = new ContentValues();
		values.put("chatid", chatid);
		values.put("hide_status", hideStatus);
		db.insert("ecloud_preferences", null, values);
	}

	/**
	 * 清空聊天记录: deletes the owner's messages of the chat; the chat stays in the list, empty.
	 */
	public void clearChatContent(String chatid, int userid) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.delete("im_chat_content", "chatid=? and ownerid=?", new String[] { chatid, String.valueOf(userid) });
		db.execSQL("update im_chat set content='',newcount=0 where chatid=? and userid=?", new Object[] { chatid, userid });
		context.getContentResolver().notifyChange(Uri.withAppendedPath(Chat.CONTENT_URI, "delete/" + chatid), null);
	}

	/**
	 * Moves the owner's messages of chat fromChatid into the one-to-one chat toChatid (made when
	 * missing, shown, with the last message) and deletes fromChatid. False when fromChatid is not
	 * stored.
	 */
	public boolean migrateChat(String fromChatid, String toChatid, int userid) {
		ChatModel from = loadChat(userid, fromChatid);
		if (from == null) {
			return false;
		}
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.beginTransaction();
		try {
			db.execSQL("update im_chat_content set chatid=? where chatid=? and ownerid=?",
					new Object[] { toChatid, fromChatid, userid });
			if (existChat(toChatid, userid)) {
				db.execSQL("update im_chat set isshow=1,deleted=0 where chatid=? and userid=?",
						new Object[] { toChatid, userid });
				db.execSQL("update im_chat set content=?,contenttype=?,chattime=? where chatid=? and userid=? and chattime<?",
						new Object[] { from.getContent(), from.getContenttype(), from.getChattime(), toChatid, userid, from.getChattime() });
			} else {
				ContentValues chat = new ContentValues();
				chat.put("chatid", toChatid);
				chat.put("userid", userid);
				chat.put("creatorid", from.getCreatorid());
				chat.put("content", from.getContent());
				chat.put("contenttype", from.getContenttype());
				chat.put("chattime", from.getChattime());
				chat.put("subject", getUsername(userIdOf(toChatid)));
				chat.put("chattype", 0);
				chat.put("isshow", 1);
				chat.put("create_time", from.getCreateTime());
				db.insert("im_chat", null, chat);
			}
			db.execSQL("update im_chat set newcount=(select count(*) from im_chat_content where chatid=? and ownerid=? and readflag=0) where chatid=? and userid=?",
					new Object[] { toChatid, userid, toChatid, userid });
			db.delete("im_chat", "chatid=? and userid=?", new String[] { fromChatid, String.valueOf(userid) });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return true;
	}

	// ------------------------------------------------------------------ 群时间

	public void saveGroupTimespan(String groupid, int timespan) {
		helper.getWritableDatabase(DB_PASSWORD).execSQL(
				"replace into group_timespan(group_id,timespan) values(?,?)", new Object[] { groupid, timespan });
	}

	/**
	 * The stored change time of the group, 0 when none is stored.
	 */
	public int getGroupTimespan(String groupid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select timespan from group_timespan where group_id=?", new String[] { groupid });
		int timespan = 0;
		if (cursor.moveToFirst()) {
			timespan = cursor.getInt(0);
		}
		cursor.close();
		return timespan;
	}

	// ------------------------------------------------------------------ 成员

	/**
	 * Adds a member to the chat unless already there.
	 */
	public void addChatMember(String chatid, int userid, String username) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		Cursor cursor = db.rawQuery("select _id from im_chat_member where chatid=? and userid=?",
				new String[] { chatid, String.valueOf(userid) });
		boolean exist = cursor.moveToFirst();
		cursor.close();
		if (!exist) {
			ContentValues values = new ContentValues();
			values.put("chatid", chatid);
			values.put("userid", userid);
			values.put("username", username == null ? "" : username);
			db.insert("im_chat_member", null, values);
		}
	}

	public void removeChatMember(String chatid, int userid) {
		helper.getWritableDatabase(DB_PASSWORD).delete("im_chat_member", "chatid=? and userid=?",
				new String[] { chatid, String.valueOf(userid) });
	}

	/**
	 * A group change from the server: the chat of the owner takes the creator, subject and time and
	 * the members become exactly the given users. An unknown group is stored as a shown group chat.
	 */
	public void groupEdit(int creator, int userid, int chattime, String chatid, String subject, int[] users) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("creatorid", creator);
			values.put("subject", subject == null ? "" : subject);
			if (existChat(chatid, userid)) {
				db.update("im_chat", values, "chatid=? and userid=?", new String[] { chatid, String.valueOf(userid) });
			} else {
				values.put("chatid", chatid);
				values.put("userid", userid);
				values.put("chattype", 1);
				values.put("content", "");
				values.put("contenttype", 0);
				values.put("chattime", chattime);
				values.put("create_time", chattime);
				values.put("isshow", 1);
				db.insert("im_chat", null, values);
			}
			db.delete("im_chat_member", "chatid=?", new String[] { chatid });
			for (int member : users) {
				ContentValues memberValues = new ContentValues();
				memberValues.put("chatid", chatid);
				memberValues.put("userid", member);
				memberValues.put("username", getUsername(member));
				db.insert("im_chat_member", null, memberValues);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The chat's members with their names, sex and portraits from im_user, sorted by pinyin. state
	 * is each member's current login type.
	 */
	public ArrayList<ChatMemberModel> loadChatMember(String chatid) {
		ArrayList<ChatMemberModel> list = new ArrayList<ChatMemberModel>();
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select a.userid,a.username as membername,b.username,b.sex,b.album,b.localalbum from im_chat_member a left join im_user b on a.userid=b.user_id where a.chatid=? order by b.pinyin",
				new String[] { chatid });
		ECloudApp app = ECloudApp.getAppInstance();
		while (cursor.moveToNext()) {
			ChatMemberModel member = new ChatMemberModel();
			int userid = getInt(cursor, "userid");
			member.setUserid(userid);
			member.setChatid(chatid);
			String username = getString(cursor, "username");
			if (TextUtils.isEmpty(username)) {
				username = getString(cursor, "membername");
			}
			member.setUsername(username);
			member.setSex(getInt(cursor, "sex"));
			member.setAlbum(getString(cursor, "album"));
			member.setLocalAlbum(getString(cursor, "localalbum"));
			member.setState(app.getUserLogintype(userid));
			list.add(member);
		}
		cursor.close();
		return list;
	}

	public void loadChatMemberID(String chatid, ArrayList<Integer> userids) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select userid from im_chat_member where chatid=?", new String[] { chatid });
		while (cursor.moveToNext()) {
			userids.add(cursor.getInt(0));
		}
		cursor.close();
	}

	public void loadChatMemberId(String chatid, HashSet<Integer> userids) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select userid from im_chat_member where chatid=?", new String[] { chatid });
		while (cursor.moveToNext()) {
			userids.add(cursor.getInt(0));
		}
		cursor.close();
	}

	public int getChatMemberCount(String chatid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select count(*) from im_chat_member where chatid=?", new String[] { chatid });
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	/**
	 * The members of a fixed group, sorted by rank and pinyin.
	 */
	public void loadFGroupMember(String groupid, ArrayList<ChatMemberModel> list) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select a.userid,b.username,b.sex,b.album,b.localalbum from im_fgroup_member a left join im_user b on a.userid=b.user_id where a.groupid=? order by b.pinyin",
				new String[] { groupid });
		ECloudApp app = ECloudApp.getAppInstance();
		while (cursor.moveToNext()) {
			ChatMemberModel member = new ChatMemberModel();
			int userid = getInt(cursor, "userid");
			member.setUserid(userid);
			member.setChatid(groupid);
			member.setUsername(getString(cursor, "username"));
			member.setSex(getInt(cursor, "sex"));
			member.setAlbum(getString(cursor, "album"));
			member.setLocalAlbum(getString(cursor, "localalbum"));
			member.setState(app.getUserLogintype(userid));
			list.add(member);
		}
		cursor.close();
	}

	/**
	 * The name of a fixed group, "" when it is not stored.
	 */
	public String getFGroupName(String groupid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select groupname from im_fgroup where groupid=?", new String[] { groupid });
		String name = "";
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			name = cursor.getString(0);
		}
		cursor.close();
		return name;
	}

	/**
	 * The name of a user, "" when the user is not stored.
	 */
	public String getUsername(int userid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select username from im_user where user_id=?", new String[] { String.valueOf(userid) });
		String name = "";
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			name = cursor.getString(0);
		}
		cursor.close();
		return name;
	}

	/**
	 * The id (as text) of the user with this name, "" when there is none.
	 */
	public String getUserId(String username) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select user_id from im_user where username=?", new String[] { username });
		String userid = "";
		if (cursor.moveToFirst()) {
			userid = String.valueOf(cursor.getInt(0));
		}
		cursor.close();
		return userid;
	}

	/**
	 * Whether the user has left the company (im_user.dimission 1).
	 */
	public boolean getQuitPerson(Integer userid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select dimission from im_user where user_id=?", new String[] { String.valueOf(userid) });
		boolean quit = false;
		if (cursor.moveToFirst()) {
			quit = cursor.getInt(0) == 1;
		}
		cursor.close();
		return quit;
	}

	// ------------------------------------------------------------------ 消息

	/**
	 * The text a chat shows for its last message.
	 */
	private String summary(ChatContentModel model) {
		switch (model.getContenttype()) {
		case 1:
			return "[图片]";
		case 2:
			return "[语音]";
		case 3:
			return "[视频]";
		case 4:
			return "[文件]";
		case 201:
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
		case 207:
			return "[会议]";
		default:
			return model.getContent() == null ? "" : model.getContent();
		}
	}

	private ContentValues contentValues(ChatContentModel model) {
		ContentValues values = new ContentValues();
		values.put("msg_id", model.getMsgid());
		values.put("yhwy_src_msg_id", model.getSrcMsgid());
		values.put("chatid", model.getChatid());
		values.put("userid", model.getUserid());
		values.put("ownerid", model.getSelfid());
		values.put("content", model.getContent() == null ? "" : model.getContent());
		values.put("message", model.getMessage() == null ? "" : model.getMessage());
		values.put("contenttype", model.getContenttype());
		values.put("chattime", model.getChattime());
		values.put("attachment", model.getAttachment());
		values.put("attachment_name", model.getAttachmentName());
		values.put("attachment_url", model.getAttachmentUrl());
		values.put("attachment_size", model.getAttachmentSize());
		values.put("readflag", model.getReadflag());
		values.put("readtime", model.getReadtime());
		values.put("sendflag", model.getSendflag());
		values.put("listenflag", model.getListenflag());
		values.put("receipt", model.getReceipt());
		values.put("fromToFlag", model.getFromToFlag());
		values.put("isthumbnail", model.getIsthumbnail());
		values.put("msg_type", model.getMsgType());
		values.put("robot_flag", String.valueOf(model.getRobot_flag()));
		values.put("robot_agent", String.valueOf(model.getAgent_flag()));
		values.put("yhby_read_tag", model.getYhbyReadTag());
		return values;
	}

	/**
	 * Stores a message of the chat model.getChatid() for its owner model.getSelfid() and sets its
	 * row id on the model. Each image the text carried (model.getImages(), tag -> file name) is
	 * stored after it as an image message of its own; their row ids are returned (null when there
	 * are none). The chat is created when missing (chattype 3 and 4, the owner's own messages from
	 * another terminal, are one-to-one and group chats) and shown, and takes the message as its last
	 * one; unread messages raise its unread count. For a received group message the chat shows the
	 * sender's name in front, and a message naming the owner with "@" is marked.
	 */
	public int[] saveChatContent(int chattype, ChatContentModel model, boolean isReceive) {
		if (chattype == 3) {
			chattype = 0;
		} else if (chattype == 4) {
			chattype = 1;
		}
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		int[] ids = null;
		int unread = 0;
		db.beginTransaction();
		try {
			ContentValues values = contentValues(model);
			String myName = ECloudApp.getAppInstance().getLoginInfo().getUsername();
			if (isReceive && chattype == 1 && model.getUserid() != model.getSelfid() && !TextUtils.isEmpty(myName)
					&& model.getContent() != null && model.getContent().contains("@" + myName)) {
				values.put("isaite", 1);
			}
			long id = db.insert("im_chat_content", null, values);
			model.setId((int) id);
			if (id > 0 && model.getReadflag() == 0) {
				unread++;
			}
			HashMap<String, String> images = model.getImages();
			if (images != null && images.size() > 0) {
				ids = new int[images.size()];
				int i = 0;
				for (Map.Entry<String, String> image : images.entrySet()) {
					String name = image.getValue();
					ChatContentModel imageModel = new ChatContentModel();
					imageModel.setMsgid(nextLocalMsgId());
					imageModel.setChatid(model.getChatid());
					imageModel.setUserid(model.getUserid());
					imageModel.setSelfid(model.getSelfid());
					imageModel.setContent("");
					imageModel.setContenttype(1);
					imageModel.setChattime(model.getChattime());
					imageModel.setAttachment("");
					imageModel.setAttachmentName(name);
					imageModel.setAttachmentUrl(name.lastIndexOf(".") > 0 ? name.substring(0, name.lastIndexOf(".")) : name);
					imageModel.setReadflag(model.getReadflag());
					imageModel.setSendflag(model.getSendflag());
					imageModel.setFromToFlag(model.getFromToFlag());
					imageModel.setMsgType(model.getMsgType());
					ids[i] = (int) db.insert("im_chat_content", null, contentValues(imageModel));
					if (ids[i] > 0 && model.getReadflag() == 0) {
						unread++;
					}
					i++;
				}
			}

			String chatContent = summary(model);
			if ((chatContent.length() == 0) && images != null && images.size() > 0) {
				chatContent = "[图片]";
			}
			if (isReceive && chattype == 1 && model.getUserid() != model.getSelfid()) {
				String name = getUsername(model.getUserid());
				if (!TextUtils.isEmpty(name)) {
					chatContent = name + ":" + chatContent;
				}
			}
			model.setChatContent(chatContent);

			String owner = String.valueOf(model.getSelfid());
			if (existChat(model.getChatid(), model.getSelfid())) {
				db.execSQL("update im_chat set content=?,contenttype=?,chattime=?,isshow=1,deleted=0,newcount=newcount+? where chatid=? and userid=?",
						new Object[] { chatContent, model.getContenttype(), model.getChattime(), unread, model.getChatid(), owner });
			} else {
				ContentValues chat = new ContentValues();
				chat.put("chatid", model.getChatid());
				chat.put("userid", model.getSelfid());
				chat.put("content", chatContent);
				chat.put("contenttype", model.getContenttype());
				chat.put("chattime", model.getChattime());
				chat.put("chattype", chattype);
				chat.put("newcount", unread);
				chat.put("isshow", 1);
				chat.put("create_time", model.getChattime());
				if (chattype == 0 && userIdOf(model.getChatid()) > 0) {
					chat.put("subject", getUsername(userIdOf(model.getChatid())));
				} else {
					chat.put("subject", "");
				}
				db.insert("im_chat", null, chat);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return ids;
	}

	/**
	 * Stores a system notice (content type 100) in the chat of the owner userid and makes it the
	 * chat's last message. Returns the notice's row id.
	 */
	public int saveChatNotice(String chatid, String content, int userid, int chattime) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		ChatContentModel model = new ChatContentModel();
		model.setMsgid(nextLocalMsgId());
		model.setChatid(chatid);
		model.setUserid(0);
		model.setSelfid(userid);
		model.setContent(content);
		model.setContenttype(100);
		model.setChattime(chattime);
		model.setReadflag(1);
		model.setFromToFlag(1);
		int id = (int) db.insert("im_chat_content", null, contentValues(model));
		db.execSQL("update im_chat set content=?,contenttype=100,chattime=? where chatid=? and userid=?",
				new Object[] { content, chattime, chatid, userid });
		return id;
	}

	/**
	 * Fills model from the message row id (with the sender's name and sex); a missing row leaves it
	 * empty.
	 */
	public void loadChatContent(int id, ChatContentModel model) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				CONTENT_SELECT + " where a._id=?", new String[] { String.valueOf(id) });
		if (cursor.moveToFirst()) {
			readContent(cursor, model);
		}
		cursor.close();
	}

	/**
	 * The message row id, or null when it is not stored.
	 */
	public ChatContentModel getChatContentModel(int id) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				CONTENT_SELECT + " where a._id=?", new String[] { String.valueOf(id) });
		ChatContentModel model = null;
		if (cursor.moveToFirst()) {
			model = new ChatContentModel();
			readContent(cursor, model);
		}
		cursor.close();
		return model;
	}

	/**
	 * The next (newer) or, with next false, the previous image message of the owner's chat after the
	 * message id, or null at either end.
	 */
	public ChatContentModel getChatContentModelNextImage(int id, String chatid, int userid, boolean next) {
		String sql = CONTENT_SELECT + " where a.chatid=? and a.ownerid=? and a.contenttype=1 and a._id"
				+ (next ? ">? order by a._id asc" : "<? order by a._id desc") + " limit 1";
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql,
				new String[] { chatid, String.valueOf(userid), String.valueOf(id) });
		ChatContentModel model = null;
		if (cursor.moveToFirst()) {
			model = new ChatContentModel();
			readContent(cursor, model);
		}
		cursor.close();
		return model;
	}

	/**
	 * The newest limit messages of the owner's chat in time order, with their time labels; messages
	 * whose ids are already in contentid are left out, the others are added to it.
	 */
	public void loadNewChatContent(String chatid, int userid, ArrayList<ChatContentModel> list, int limit,
			HashSet<Integer> contentid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select * from (" + CONTENT_SELECT
						+ " where a.chatid=? and a.ownerid=? order by a.chattime desc, a._id desc limit ?) order by chattime asc, _id asc",
				new String[] { chatid, String.valueOf(userid), String.valueOf(limit) });
		readContents(cursor, list, contentid, 0);
		cursor.close();
	}

	/**
	 * Twenty messages of the owner's chat up to firstChatTime (the time of the oldest message shown),
	 * or the newest twenty when it is 0, in time order with their time labels. Those already shown
	 * (in contentid; many may share the second firstChatTime) are passed over, not counted.
	 */
	public void loadChatContents(String chatid, int userid, int firstChatTime, ArrayList<ChatContentModel> list,
			HashSet<Integer> contentid) {
		String sql = CONTENT_SELECT + " where a.chatid=? and a.ownerid=?"
				+ (firstChatTime > 0 ? " and a.chattime<=?" : "")
				+ " order by a.chattime desc, a._id desc";
		String[] args = firstChatTime > 0
				? new String[] { chatid, String.valueOf(userid), String.valueOf(firstChatTime) }
				: new String[] { chatid, String.valueOf(userid) };
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, args);
		ArrayList<ChatContentModel> page = new ArrayList<ChatContentModel>();
		while (page.size() < 20 && cursor.moveToNext()) {
			if (contentid == null || contentid.add(getInt(cursor, "_id"))) {
				ChatContentModel model = new ChatContentModel();
				readContent(cursor, model);
				page.add(0, model);
			}
		}
		cursor.close();
		addLabelled(page, list, 0);
	}

	/**
	 * Page currentPage (from 0, oldest first) of the owner's chat history, of those messages whose
	 * text contains queryParam when it is given. The time labels continue from lastDate, the time of
	 * the last message of the page before.
	 */
	public void loadHistoryChatContent(String chatid, int pagesize, int currentPage, String queryParam,
			ArrayList<ChatContentModel> list, int userid, int lastDate) {
		String sql = CONTENT_SELECT + " where a.chatid=? and a.ownerid=?";
		String[] args;
		if (!TextUtils.isEmpty(queryParam)) {
			sql += " and a.content like ?";
			args = new String[] { chatid, String.valueOf(userid), "%" + queryParam + "%",
					String.valueOf(pagesize), String.valueOf(currentPage * pagesize) };
		} else {
			args = new String[] { chatid, String.valueOf(userid), String.valueOf(pagesize),
					String.valueOf(currentPage * pagesize) };
		}
		sql += " order by a.chattime asc, a._id asc limit ? offset ?";
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, args);
		readContents(cursor, list, null, lastDate);
		cursor.close();
	}

	/**
	 * The number of messages of the owner's chat, of those containing queryParam when it is given.
	 */
	public int getChatContentTotalCount(String chatid, int userid, String queryParam) {
		Cursor cursor;
		if (!TextUtils.isEmpty(queryParam)) {
			cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
					"select count(*) from im_chat_content where chatid=? and ownerid=? and content like ?",
					new String[] { chatid, String.valueOf(userid), "%" + queryParam + "%" });
		} else {
			cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
					"select count(*) from im_chat_content where chatid=? and ownerid=?",
					new String[] { chatid, String.valueOf(userid) });
		}
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	private static final String CONTENT_SELECT = "select a.*,b.username as sendername,b.sex as sendersex from im_chat_content a left join im_user b on a.userid=b.user_id";

	private void readContents(Cursor cursor, ArrayList<ChatContentModel> list, HashSet<Integer> contentid,
			int lastDate) {
		ArrayList<ChatContentModel> read = new ArrayList<ChatContentModel>();
		while (cursor.moveToNext()) {
			int id = getInt(cursor, "_id");
			if (contentid != null) {
				if (contentid.contains(id)) {
					continue;
				}
				contentid.add(id);
			}
			ChatContentModel model = new ChatContentModel();
			readContent(cursor, model);
			read.add(model);
		}
		addLabelled(read, list, lastDate);
	}

	/**
	 * Adds the messages (in time order) to list with their time labels, continuing from lastDate.
	 */
	private static void addLabelled(ArrayList<ChatContentModel> models, ArrayList<ChatContentModel> list, int lastDate) {
		for (ChatContentModel model : models) {
			model.setChatdate(getLastDate(lastDate, model.getChattime()));
			if (lastDate == 0 || model.getChattime() - lastDate > INTERVAL) {
				lastDate = model.getChattime();
			}
			list.add(model);
		}
	}

	private void readContent(Cursor cursor, ChatContentModel model) {
		model.setId(getInt(cursor, "_id"));
		model.setMsgid(getLong(cursor, "msg_id"));
		model.setSrcMsgid(getLong(cursor, "yhwy_src_msg_id"));
		model.setChatid(getString(cursor, "chatid"));
		model.setUserid(getInt(cursor, "userid"));
		model.setSelfid(getInt(cursor, "ownerid"));
		model.setContent(getString(cursor, "content"));
		model.setMessage(getString(cursor, "message"));
		model.setContenttype(getInt(cursor, "contenttype"));
		model.setChattime(getInt(cursor, "chattime"));
		String attachment = getString(cursor, "attachment");
		model.setAttachment(attachment);
		model.setAttachmentName(getString(cursor, "attachment_name"));
		model.setAttachmentUrl(getString(cursor, "attachment_url"));
		model.setAttachmentSize(getInt(cursor, "attachment_size"));
		model.setReadflag(getInt(cursor, "readflag"));
		model.setReadtime(getInt(cursor, "readtime"));
		model.setSendflag(getInt(cursor, "sendflag"));
		model.setListenflag(getInt(cursor, "listenflag"));
		model.setReceipt(getInt(cursor, "receipt"));
		model.setFromToFlag(getInt(cursor, "fromToFlag"));
		model.setIsthumbnail(getInt(cursor, "isthumbnail"));
		// a stored recall (contenttype 50) reads back as recalled (msgType 50): its row shows the recall notice
		model.setMsgType(model.getContenttype() == 50 ? 50 : getInt(cursor, "msg_type"));
		model.setRobot_flag(parseInt(getString(cursor, "robot_flag")));
		model.setAgent_flag(parseInt(getString(cursor, "robot_agent")));
		model.setYhbyReadTag(getInt(cursor, "yhby_read_tag"));
		model.setDownload(!TextUtils.isEmpty(attachment) && new File(attachment).exists());
		String username = getString(cursor, "sendername");
		if (TextUtils.isEmpty(username) && model.getUserid() == loginUserid()) {
			username = ECloudApp.getAppInstance().getLoginInfo().getUsername();
		}
		model.setUsername(username == null ? "" : username);
		model.setUserSex(getInt(cursor, "sendersex"));
	}

	/**
	 * The user id a one-to-one chat id stands for, -1 when the id is no user id.
	 */
	private static int userIdOf(String chatid) {
		try {
			return chatid == null ? -1 : Integer.parseInt(chatid);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static int parseInt(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Deletes a message of the chat; the chat then shows the message before it.
	 */
	public void deleteChatContent(String chatid, int id) {
		helper.getWritableDatabase(DB_PASSWORD).delete("im_chat_content", "_id=? and chatid=?",
				new String[] { String.valueOf(id), chatid });
		upDateChatMessageCount(chatid);
	}

	/**
	 * Sets the last message and the unread count of the logged-in user's chat from its stored
	 * messages.
	 */
	public void upDateChatMessageCount(String chatid) {
		int userid = loginUserid();
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		Cursor cursor = db.rawQuery(
				"select * from im_chat_content where chatid=? and ownerid=? order by chattime desc, _id desc limit 1",
				new String[] { chatid, String.valueOf(userid) });
		if (cursor.moveToFirst()) {
			ChatContentModel last = new ChatContentModel();
			last.setContent(getString(cursor, "content"));
			last.setContenttype(getInt(cursor, "contenttype"));
			db.execSQL("update im_chat set content=?,contenttype=? where chatid=? and userid=?",
					new Object[] { summary(last), last.getContenttype(), chatid, userid });
		} else {
			db.execSQL("update im_chat set content='' where chatid=? and userid=?", new Object[] { chatid, userid });
		}
		cursor.close();
		db.execSQL("update im_chat set newcount=(select count(*) from im_chat_content where chatid=? and ownerid=? and readflag=0) where chatid=? and userid=?",
				new Object[] { chatid, userid, chatid, userid });
	}

	/**
	 * Marks every message of the owner's chat read and clears its unread count.
	 */
	public void updateMessageRead(String chatid, int userid) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.execSQL("update im_chat_content set readflag=1 where chatid=? and ownerid=? and readflag=0",
				new Object[] { chatid, userid });
		db.execSQL("update im_chat set newcount=0 where chatid=? and userid=?", new Object[] { chatid, userid });
		context.getContentResolver().notifyChange(Uri.withAppendedPath(Chat.CONTENT_URI, "read/" + chatid), null);
	}

	/**
	 * The chat was read on another terminal up to timestamp: messages until then become read and the
	 * unread count is what is left.
	 */
	public void updateMessageRead(String chatid, int userid, int timestamp) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.execSQL("update im_chat_content set readflag=1 where chatid=? and ownerid=? and readflag=0 and chattime<=?",
				new Object[] { chatid, userid, timestamp });
		db.execSQL("update im_chat set newcount=(select count(*) from im_chat_content where chatid=? and ownerid=? and readflag=0) where chatid=? and userid=?",
				new Object[] { chatid, userid, chatid, userid });
		context.getContentResolver().notifyChange(Uri.withAppendedPath(Chat.CONTENT_URI, "read/" + chatid), null);
	}

	/**
	 * 会话未读消息数
	 */
	public int getUnreadCount(String chatid, int userid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select newcount from im_chat where chatid=? and userid=?",
				new String[] { chatid, String.valueOf(userid) });
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	/**
	 * 全部未读消息数
	 */
	public int getUnreaderMessageCount(String userid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select sum(newcount) from im_chat where userid=?", new String[] { userid });
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	/**
	 * 其他会话的未读消息数: unread messages of every chat but chatid.
	 */
	public int getUnreaderMessageCount(String chatid, String userid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select sum(newcount) from im_chat where userid=? and chatid<>?", new String[] { userid, chatid });
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	/**
	 * The number of chats with unread messages.
	 */
	public int getContactCountWithUnReadMsg(int userid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select count(*) from im_chat where userid=? and newcount>0", new String[] { String.valueOf(userid) });
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	/**
	 * Whether a message with this id from this sender is stored.
	 */
	public boolean isExistMsgId(long msgid, int senderid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select _id from im_chat_content where msg_id=? and userid=?",
				new String[] { String.valueOf(msgid), String.valueOf(senderid) });
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	/**
	 * The chat of a message, "" when the message is not stored.
	 */
	public String getChatIdFromMsgId(String msgid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select chatid from im_chat_content where msg_id=?", new String[] { msgid });
		String chatid = "";
		if (cursor.moveToFirst()) {
			chatid = cursor.getString(0);
		}
		cursor.close();
		return chatid;
	}

	/**
	 * 发送状态: 1 sending, 0 sent, 2 failed, 9 group deleted.
	 */
	public void updateSendStatus(String id, int status) {
		ContentValues values = new ContentValues();
		values.put("sendflag", status);
		helper.getWritableDatabase(DB_PASSWORD).update("im_chat_content", values, "_id=?", new String[] { id });
	}

	public void updateSendTime(int id, int chattime) {
		ContentValues values = new ContentValues();
		values.put("chattime", chattime);
		helper.getWritableDatabase(DB_PASSWORD).update("im_chat_content", values, "_id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * 回执状态 of the message row id (2: the receipt was sent).
	 */
	public void updateReceiptFlag(String id, int receipt) {
		ContentValues values = new ContentValues();
		values.put("receipt", receipt);
		helper.getWritableDatabase(DB_PASSWORD).update("im_chat_content", values, "_id=?", new String[] { id });
	}

	/**
	 * 已阅标识 of the messages with this message id.
	 */
	public void updateYhbyReadTag(String msgid, int tag) {
		ContentValues values = new ContentValues();
		values.put("yhby_read_tag", tag);
		helper.getWritableDatabase(DB_PASSWORD).update("im_chat_content", values, "msg_id=?", new String[] { msgid });
	}

	/**
	 * Records the downloaded file of the message row id. thumbnail tells what the file is: for an
	 * image 1 a thumbnail and 0 the full picture, 2 for any other attachment.
	 */
	public void updateAttachment(String id, String path, int thumbnail) {
		ContentValues values = new ContentValues();
		values.put("attachment", path);
		values.put("isthumbnail", thumbnail);
		helper.getWritableDatabase(DB_PASSWORD).update("im_chat_content", values, "_id=?", new String[] { id });
	}

	/**
	 * As updateAttachment, for every message carrying the file url.
	 */
	public void updateAttachmentByUrl(String url, String path, int thumbnail) {
		ContentValues values = new ContentValues();
		values.put("attachment", path);
		values.put("isthumbnail", thumbnail);
		helper.getWritableDatabase(DB_PASSWORD).update("im_chat_content", values, "attachment_url=?",
				new String[] { url });
	}

	/**
	 * The server url of an uploaded attachment.
	 */
	public void updateAttachmentUrl(int id, String url) {
		ContentValues values = new ContentValues();
		values.put("attachment_url", url);
		helper.getWritableDatabase(DB_PASSWORD).update("im_chat_content", values, "_id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * A downloaded long text: its file and full text.
	 */
	public void updateLongContentAttachment(String id, String attachment, String content) {
		ContentValues values = new ContentValues();
		values.put("attachment", attachment);
		values.put("content", content);
		helper.getWritableDatabase(DB_PASSWORD).update("im_chat_content", values, "_id=?", new String[] { id });
	}

	/**
	 * 语音已听
	 */
	public void updateListenFlag(int id) {
		ContentValues values = new ContentValues();
		values.put("listenflag", 1);
		helper.getWritableDatabase(DB_PASSWORD).update("im_chat_content", values, "_id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * The text of the messages with this message id.
	 */
	public void updateContent(String msgid, String content) {
		ContentValues values = new ContentValues();
		values.put("content", content);
		helper.getWritableDatabase(DB_PASSWORD).update("im_chat_content", values, "msg_id=?", new String[] { msgid });
	}

	/**
	 * A stored recall message (row id) recalls the message srcMsgid: it becomes a recall (type 50)
	 * pointing at that message.
	 */
	public void updataContentType(long srcMsgid, int id) {
		ContentValues values = new ContentValues();
		values.put("contenttype", 50);
		values.put("yhwy_src_msg_id", srcMsgid);
		helper.getWritableDatabase(DB_PASSWORD).update("im_chat_content", values, "_id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * A message (msgid) was recalled. With isReceive 0 (the owner recalled it) the message itself
	 * becomes the recall notice content of the given type. With isReceive 1 the recall arrived as a
	 * message of its own that already shows the notice, so the recalled message is removed. A given
	 * chatid then shows the notice as its last message.
	 */
	public void updateContenttype(String msgid, int contenttype, String content, String chatid, int isReceive) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		if (isReceive == 1) {
			db.delete("im_chat_content", "msg_id=? and contenttype<>?", new String[] { msgid, String.valueOf(contenttype) });
		} else {
			ContentValues values = new ContentValues();
			values.put("contenttype", contenttype);
			values.put("content", content);
			db.update("im_chat_content", values, "msg_id=?", new String[] { msgid });
		}
		if (!TextUtils.isEmpty(chatid)) {
			ContentValues chat = new ContentValues();
			chat.put("content", content);
			chat.put("contenttype", contenttype);
			db.update("im_chat", chat, "chatid=? and userid=?", new String[] { chatid, String.valueOf(loginUserid()) });
		}
	}

	// ------------------------------------------------------------------ 文件

	/**
	 * Records a received file (im_file) once per message and owner.
	 */
	public void saveChatFile(ChatFileModel model) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		Cursor cursor = db.rawQuery("select _id from im_file where msg_id=? and ownerid=?",
				new String[] { String.valueOf(model.getMessageid()), String.valueOf(model.getOwnerid()) });
		boolean exist = cursor.moveToFirst();
		cursor.close();
		if (exist) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("ownerid", model.getOwnerid());
		values.put("chatid", model.getChatid());
		values.put("msg_id", model.getMessageid());
		values.put("senderid", model.getSenderid());
		values.put("sendtime", model.getSenderTime());
		values.put("file_path", model.getFilePath());
		values.put("file_name", model.getFileName());
		values.put("file_url", model.getFileUrl());
		values.put("file_size", model.getFileSize());
		values.put("file_load_size", model.getFileLoadSize());
		values.put("download_flag", model.isDownload() ? 1 : 0);
		values.put("expire_flag", model.getExpireFlag());
		long id = db.insert("im_file", null, values);
		model.setId((int) id);
	}

	/**
	 * The owner's files, newest first.
	 */
	public List<ChatFileModel> loadChatFile(int userid) {
		List<ChatFileModel> list = new ArrayList<ChatFileModel>();
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select * from im_file where ownerid=? order by sendtime desc", new String[] { String.valueOf(userid) });
		while (cursor.moveToNext()) {
			ChatFileModel model = new ChatFileModel();
			model.setId(getInt(cursor, "_id"));
			model.setOwnerid(getInt(cursor, "ownerid"));
			model.setChatid(getString(cursor, "chatid"));
			model.setMessageid(getLong(cursor, "msg_id"));
			model.setSenderid(getInt(cursor, "senderid"));
			model.setSenderTime(getInt(cursor, "sendtime"));
			String path = getString(cursor, "file_path");
			model.setFilePath(path == null ? "" : path);
			model.setFileName(getString(cursor, "file_name"));
			model.setFileUrl(getString(cursor, "file_url"));
			model.setFileSize(getInt(cursor, "file_size"));
			model.setFileLoadSize(getInt(cursor, "file_load_size"));
			model.setDownload(getInt(cursor, "download_flag") == 1);
			model.setExpireFlag(getInt(cursor, "expire_flag"));
			model.setContenttype(4);
			list.add(model);
		}
		cursor.close();
		return list;
	}

	public void deleteChatFile(int id) {
		helper.getWritableDatabase(DB_PASSWORD).delete("im_file", "_id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * The download state of a file, found by row id, or by message and owner for a file model made
	 * from a message.
	 */
	public void updateChateFile(ChatFileModel model) {
		ContentValues values = new ContentValues();
		values.put("file_path", model.getFilePath());
		values.put("file_load_size", model.getFileLoadSize());
		values.put("download_flag", model.isDownload() ? 1 : 0);
		values.put("expire_flag", model.getExpireFlag());
		if (model.getId() > 0) {
			helper.getWritableDatabase(DB_PASSWORD).update("im_file", values, "_id=?",
					new String[] { String.valueOf(model.getId()) });
		} else {
			helper.getWritableDatabase(DB_PASSWORD).update("im_file", values, "msg_id=? and ownerid=?",
					new String[] { String.valueOf(model.getMessageid()), String.valueOf(model.getOwnerid()) });
		}
	}

	// ------------------------------------------------------------------ 收藏

	/**
	 * Favourites a message of a chat of type chattype for its owner; fromuserid is its sender. An
	 * already favourited message is left as it is unless update is set.
	 */
	public void saveCollectionContent(int chattype, ChatContentModel model, int fromuserid, boolean update) {
		int userid = model.getSelfid() != 0 ? model.getSelfid() : loginUserid();
		boolean exist = isExistCollectMsgId(model.getMsgid(), userid);
		if (exist && !update) {
			return;
		}
		boolean group = chattype == 1 || chattype == 2 || chattype == 4 || chattype == 100;
		ContentValues values = new ContentValues();
		values.put("userid", userid);
		values.put("serder", fromuserid);
		values.put("msg_id", String.valueOf(model.getMsgid()));
		values.put("isgroup", group ? "1" : "0");
		values.put("groupid", group ? model.getChatid() : null);
		values.put("msgtype", model.getContenttype());
		values.put("msgsize", model.getAttachmentSize());
		values.put("sendtime", model.getChattime());
		values.put("content", model.getContent() == null ? "" : model.getContent());
		values.put("message", model.getMessage() == null || model.getMessage().length() == 0
				? (model.getContent() == null ? "" : model.getContent()) : model.getMessage());
		values.put("fileName", model.getAttachmentName());
		values.put("filelen", model.getAttachmentSize());
		values.put("filepath", model.getAttachment());
		values.put("fileurl", model.getAttachmentUrl());
		values.put("updatetype", "1");
		values.put("updatetime", serverTime());
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		if (exist) {
			db.update("im_chat_collection", values, "msg_id=? and userid=?",
					new String[] { String.valueOf(model.getMsgid()), String.valueOf(userid) });
		} else {
			db.insert("im_chat_collection", null, values);
		}
	}

	/**
	 * Stores a favourite the server sent (new or changed) for the owner userid.
	 */
	public void saveSyncCollectionContent(ChatFavoriteModel model, int userid) {
		ContentValues values = new ContentValues();
		values.put("userid", userid);
		values.put("serder", model.getSerder());
		values.put("msg_id", String.valueOf(model.getMsg_id()));
		values.put("isgroup", String.valueOf(model.getIsgroup()));
		values.put("groupid", model.getGroupid());
		values.put("msgtype", model.getMsg_type());
		values.put("msgsize", model.getMsg_size());
		values.put("sendtime", parseInt(model.getSendtime()));
		values.put("content", model.getContent() == null ? "" : model.getContent());
		values.put("message", model.getMessage() == null ? "" : model.getMessage());
		values.put("fileName", model.getFileName());
		values.put("filelen", parseInt(model.getFilelen()));
		values.put("filepath", model.getFileattachment());
		values.put("fileurl", model.getFileurl());
		values.put("updatetype", String.valueOf(model.getUpdatetype()));
		values.put("updatetime", model.getUpdatetime());
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		if (isExistCollectMsgId(model.getMsg_id(), userid)) {
			db.update("im_chat_collection", values, "msg_id=? and userid=?",
					new String[] { String.valueOf(model.getMsg_id()), String.valueOf(userid) });
		} else {
			db.insert("im_chat_collection", null, values);
		}
	}

	public boolean isExistCollectMsgId(long msgid, int userid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select _id from im_chat_collection where msg_id=? and userid=?",
				new String[] { String.valueOf(msgid), String.valueOf(userid) });
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	public void deleteCollectionContent(long msgid) {
		helper.getWritableDatabase(DB_PASSWORD).delete("im_chat_collection", "msg_id=?",
				new String[] { String.valueOf(msgid) });
	}

	/**
	 * The time of the owner's newest favourite, from which the favourites are synced.
	 */
	public int getCollectionMaxTime(int userid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select max(updatetime) from im_chat_collection where userid=?", new String[] { String.valueOf(userid) });
		int time = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return time;
	}

	/**
	 * The where clause of a favourites query: the owner, the message type of model.type (0 text, 1
	 * picture, 2 voice, 4 file, 105 image-text; 6 keeps the type before, 10 and any other type take
	 * all), and the search text model.queryParam.
	 */
	private String collectionWhere(int userid, LoadCollectionChatContent.HistoryModel model, ArrayList<String> args) {
		StringBuilder where = new StringBuilder("userid=?");
		args.add(String.valueOf(userid));
		int type = model.type;
		if (type == 0 || type == 1 || type == 2 || type == 4 || type == 105) {
			if (type == 0) {
				where.append(" and msgtype in (0,7)");
			} else {
				where.append(" and msgtype=?");
				args.add(String.valueOf(type));
			}
		}
		if (!TextUtils.isEmpty(model.queryParam)) {
			where.append(" and (message like ? or content like ? or fileName like ?)");
			String like = "%" + model.queryParam + "%";
			args.add(like);
			args.add(like);
			args.add(like);
		}
		return where.toString();
	}

	public int getChatCollectionTotalCount(int userid, LoadCollectionChatContent.HistoryModel model) {
		ArrayList<String> args = new ArrayList<String>();
		String where = collectionWhere(userid, model, args);
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select count(*) from im_chat_collection where " + where, args.toArray(new String[args.size()]));
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	/**
	 * Page currentPage (from 0) of pagesize favourites, newest first. lastDate, the time of the last
	 * favourite of the page before, is not needed: the pages are counted by offset.
	 */
	public void loadCollectionChatContent(int pagesize, int currentPage, LoadCollectionChatContent.HistoryModel model,
			ArrayList<ChatFavoriteModel> result, int userid, int lastDate) {
		ArrayList<String> args = new ArrayList<String>();
		String where = collectionWhere(userid, model, args);
		args.add(String.valueOf(pagesize));
		args.add(String.valueOf(currentPage * pagesize));
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select a.*,b.username as sendername from im_chat_collection a left join im_user b on a.serder=b.user_id where "
						+ where.replace("userid=?", "a.userid=?")
						+ " order by updatetime desc, _id desc limit ? offset ?",
				args.toArray(new String[args.size()]));
		while (cursor.moveToNext()) {
			ChatFavoriteModel favorite = new ChatFavoriteModel();
			favorite.setId(getInt(cursor, "_id"));
			favorite.setUserid(getInt(cursor, "userid"));
			favorite.setSerder(getInt(cursor, "serder"));
			favorite.setMsg_id(getLong(cursor, "msg_id"));
			favorite.setIsgroup(getInt(cursor, "isgroup"));
			favorite.setGroupid(getString(cursor, "groupid"));
			favorite.setMsg_type(getInt(cursor, "msgtype"));
			favorite.setMsg_size(getInt(cursor, "msgsize"));
			favorite.setSendtime(getString(cursor, "sendtime"));
			favorite.setContent(getString(cursor, "content"));
			favorite.setMessage(getString(cursor, "message"));
			favorite.setFileName(getString(cursor, "fileName"));
			favorite.setFilelen(getString(cursor, "filelen"));
			favorite.setFileattachment(getString(cursor, "filepath"));
			favorite.setFileurl(getString(cursor, "fileurl"));
			favorite.setUpdatetype(getInt(cursor, "updatetype"));
			favorite.setUpdatetime(getInt(cursor, "updatetime"));
			favorite.setUsername(getString(cursor, "sendername"));
			favorite.setFromToFlag(favorite.getSerder() == userid ? 2 : 1);
			result.add(favorite);
		}
		cursor.close();
	}

	// ------------------------------------------------------------------ 广播 (工作助手)

	/**
	 * Stores a work-assistant broadcast for its receiver, unread. sender keeps the sender's id.
	 */
	public void insertBroadcast(int senderid, int sendtime, int recverid, String title, String content) {
		ContentValues values = new ContentValues();
		values.put("sender", String.valueOf(senderid));
		values.put("sendtime", sendtime);
		values.put("title", title);
		values.put("content", content);
		values.put("read_flag", 0);
		values.put("recverid", recverid);
		helper.getWritableDatabase(DB_PASSWORD).insert("im_broadcast", null, values);
	}

	/**
	 * Page currentPage (from 0) of pagesize broadcasts of the receiver, newest first, with the
	 * sender's name and sex.
	 */
	public void loadBroadcasts(int userid, int pagesize, int currentPage, ArrayList<Broadcast> list) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select a._id,a.sender,a.sendtime,a.title,a.content,a.read_flag,b.username,b.sex from im_broadcast a left join im_user b on a.sender=b.user_id where a.recverid=? order by a.sendtime desc, a._id desc limit ? offset ?",
				new String[] { String.valueOf(userid), String.valueOf(pagesize), String.valueOf(currentPage * pagesize) });
		while (cursor.moveToNext()) {
			Broadcast broadcast = new Broadcast();
			broadcast.Id = getInt(cursor, "_id");
			broadcast.senderid = getString(cursor, "sender");
			broadcast.SendTime = getInt(cursor, "sendtime");
			broadcast.Title = getString(cursor, "title");
			broadcast.Content = getString(cursor, "content");
			broadcast.read_flag = getString(cursor, "read_flag");
			String name = getString(cursor, "username");
			broadcast.SendUser = TextUtils.isEmpty(name) ? broadcast.senderid : name;
			broadcast.sex = getInt(cursor, "sex");
			list.add(broadcast);
		}
		cursor.close();
	}

	public int getBroadcastCount(int userid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select count(*) from im_broadcast where recverid=?", new String[] { String.valueOf(userid) });
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	public int getNewBroadcastCount(int userid) {
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select count(*) from im_broadcast where recverid=? and read_flag=0", new String[] { String.valueOf(userid) });
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	public void deleteBroadcast(int id) {
		helper.getWritableDatabase(DB_PASSWORD).delete("im_broadcast", "_id=?", new String[] { String.valueOf(id) });
	}

	public void deleteBroadcasts(int userid) {
		helper.getWritableDatabase(DB_PASSWORD).delete("im_broadcast", "recverid=?", new String[] { String.valueOf(userid) });
	}

	public void updateBroadcastRead(int userid) {
		ContentValues values = new ContentValues();
		values.put("read_flag", 1);
		helper.getWritableDatabase(DB_PASSWORD).update("im_broadcast", values, "recverid=?",
				new String[] { String.valueOf(userid) });
	}

	// ------------------------------------------------------------------ 一呼万应

	/**
	 * Stores a received call-reply broadcast in its own chat (chatid = the broadcast's source message
	 * id, type 7, creator = the sender, subject = the sender's name).
	 */
	public void saveBroadcast(ChatContentModel model) {
		if (!existChat(model.getChatid(), model.getSelfid())) {
			ChatModel chat = new ChatModel();
			chat.setChatid(model.getChatid());
			chat.setSelfid(model.getSelfid());
			chat.setCreatorid(model.getUserid());
			chat.setChattype(7);
			chat.setSubject(getUsername(model.getUserid()));
			chat.setContent("");
			chat.setChattime(model.getChattime());
			chat.setCreateTime(model.getChattime());
			chat.setIs_show(1);
			saveChat(chat);
		}
		saveChatContent(7, model, true);
	}

	/**
	 * Stores a reply to one of the owner's broadcasts in the one-to-one chat with the replier.
	 */
	public void saveBroadcastReply(ChatContentModel model) {
		saveChatContent(0, model, true);
	}

	/**
	 * On the first reply of senderid to the owner's broadcast broadcastId, the broadcast itself is put
	 * into the one-to-one chat with senderid, as sent by the owner, so the reply follows it.
	 */
	public void saveBroadcast2Chat(long broadcastId, int senderid, int userid) {
		String chatid = String.valueOf(senderid);
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		Cursor exist = db.rawQuery(
				"select _id from im_chat_content where chatid=? and ownerid=? and yhwy_src_msg_id=? and fromToFlag=2",
				new String[] { chatid, String.valueOf(userid), String.valueOf(broadcastId) });
		boolean done = exist.moveToFirst();
		exist.close();
		if (done) {
			return;
		}
		Cursor cursor = db.rawQuery("select * from im_broadcast_content where broadcast_id=? and self_id=?",
				new String[] { String.valueOf(broadcastId), String.valueOf(userid) });
		if (cursor.moveToFirst()) {
			ChatContentModel model = new ChatContentModel();
			model.setMsgid(nextLocalMsgId());
			model.setSrcMsgid(broadcastId);
			model.setChatid(chatid);
			model.setUserid(userid);
			model.setSelfid(userid);
			model.setContent(getString(cursor, "content"));
			model.setContenttype(getInt(cursor, "contenttype"));
			model.setChattime(parseInt(getString(cursor, "sendtime")));
			model.setAttachment(getString(cursor, "attachment"));
			model.setAttachmentName(getString(cursor, "attachment_name"));
			model.setAttachmentSize(getInt(cursor, "attachment_size"));
			model.setAttachmentUrl(getString(cursor, "attachment_url"));
			model.setReadflag(1);
			model.setSendflag(0);
			model.setFromToFlag(2);
			model.setMsgType(2);
			saveChatContent(0, model, false);
		}
		cursor.close();
	}

	/**
	 * The named column must be in the query's result set.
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
