/*
 * Stores broadcast data in the encrypted local database across four tables: the broadcast lists
 * (im_broadcast_chat), the content sent to each list (im_broadcast_content), per-message send
 * queue entries (im_broadcast_send_queue) and recipient receipts (im_broadcast_reply). Each method
 * opens a readable or writable handle from DatabaseHelper with the shared password constant and
 * runs its own SQL. Saving content first creates or updates the list row and then inserts the
 * content row. Replies are counted per broadcast and user, and their unread counts are summed per
 * user, list or broadcast and cleared on demand. The deletion and reset methods notify the
 * BroadcastChat content URI so observers reload.
 */
package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.im.data.BroadcastChat;
import com.mirero.ecloud.model.BroadcastChatModel;
import com.mirero.ecloud.model.BroadcastContentModel;
import com.mirero.ecloud.model.BroadcastReply;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 广播人DAO
 *
 */
public class BroadcastDAO {
    // 加密数据库的密码
    private static final String DB_PASSWORD = "db_password_placeholder";

    /**
     * Application instance captured at construction; only used here to reach the content resolver
     * for change notifications.
     */
    private Context context;
    /**
     * Source of every database handle; each method asks it for a fresh readable or writable
     * handle, always with the same password.
     */
    private DatabaseHelper helper;

    /**
     * Holder idiom: the nested class is loaded, and INSTANCE built, only on the first getInstance
     * call, and the language's class-initialisation rules make that creation happen once even
     * across threads.
     */
    private static class BroadcastDAOHolder {
        private static final BroadcastDAO INSTANCE = new BroadcastDAO();
    }

    /**
     * Returns the lazily created shared instance held by BroadcastDAOHolder.
     */
    public static BroadcastDAO getInstance() {
        return BroadcastDAOHolder.INSTANCE;
    }

    /**
     * Public, so callers may still create extra instances besides the shared one; each one reads
     * the application instance and gets its helper through DatabaseHelper.getInstance, so the
     * application must already exist when this runs.
     */
    public BroadcastDAO() {
        this.context = ECloudApp.getAppInstance();
        this.helper = DatabaseHelper.getInstance(context);
    }


    /**
     * 把一个广播人列表整个删除
     */
    public void deleteBroadcastList(String chatid) {
        // Child rows are removed before the parent rows. Queue and reply rows carry only a
        // broadcast_id, which is found through im_broadcast_content by chatid, so the content rows
        // must still exist while this cursor is read.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String sql = "select broadcast_id from im_broadcast_content where chatid = ?";
        // One row per broadcast sent to this list; for a list with no content the loop body never
        // runs and only the list row is deleted.
        Cursor cursor = db.rawQuery(sql,new String[]{chatid});
        // 删除对应的广播人发送序列
        // 删除回执
        while (cursor.moveToNext()) {
            // For each broadcast_id, both its pending queue entries and its receipt rows are
            // removed.
            db.execSQL("delete from im_broadcast_send_queue where broadcast_id=?", new String[]{cursor.getString(0)});
            db.execSQL("delete from im_broadcast_reply where broadcast_id=?", new String[]{cursor.getString(0)});
        }
        // The cursor is closed before the content rows it was reading are deleted below.
        cursor.close();
        // 删除广播人发送内容
        db.execSQL("delete from im_broadcast_content where chatid=?",new String[]{chatid});
        // 删除广播人
        db.execSQL("delete from im_broadcast_chat where chatid=?", new String[]{chatid});
        // 刷新界面
        context.getContentResolver().notifyChange(BroadcastChat.CONTENT_URI, null);
    }


    /**
     * 把广播人列阻的联系人回执清零
     */
    public void resetUnReadCount(String chatid) {
        // Clears the unread count of every receipt for every broadcast in the list, using the same
        // chatid-to-broadcast_id lookup as the deletion above; recive_count is left as is, so
        // totals survive while the per-list unread sum drops to zero.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String sql = "select broadcast_id from im_broadcast_content where chatid = ?";
        Cursor cursor = db.rawQuery(sql,new String[]{chatid});
        while (cursor.moveToNext()) {
            // One update per broadcast_id; a list with no content rows updates nothing but still
            // sends the notification.
            db.execSQL("update im_broadcast_reply set new_count=0 where broadcast_id=?",
                    new String[]{cursor.getString(0)});
        }
        cursor.close();
        // 刷新界面
        context.getContentResolver().notifyChange(BroadcastChat.CONTENT_URI, null);
    }

    /**
     * 一次性把一个广播人所有未读的回执清零
     */
    public void resetUnReadCount(long broadcast_id, int userid) {
        // Narrower reset: only the one receipt row of this user for this broadcast loses its
        // unread count.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        db.execSQL("update im_broadcast_reply set new_count=0 where broadcast_id=? and userid=?",
                new String[]{String.valueOf(broadcast_id), String.valueOf(userid)});

        // Notifies a child URI with the broadcast_id appended, so observers of that broadcast are
        // told; on API levels below 16 the same URI is also passed to the application's message
        // content resolver.
        context.getContentResolver().notifyChange(Uri.withAppendedPath(BroadcastChat.CONTENT_URI, String.valueOf(broadcast_id)), null);
        // API 16 以下另行通知
        if (Build.VERSION.SDK_INT < 16)
            ECloudApp.getAppInstance().getMessageContentResolver().notifyMessageChange(Uri.withAppendedPath(BroadcastChat.CONTENT_URI, String.valueOf(broadcast_id)));

    }

    /**
     * 本地保存一个广播人
     */
    public long saveBroadcastContent(BroadcastContentModel content) {
        // 保存一条广播人内容
        BroadcastChatModel chatModel = new BroadcastChatModel();
        // Builds the list summary row from the content being saved, so the list always shows its
        // latest message, type and send time.
        chatModel.setChatid(content.getChatid());
        chatModel.setContent(content.getContent());
        chatModel.setContentType(content.getContentType());
        chatModel.setSendUsers(content.getRecivers());
        // Subject is the receiver count formatted into the pattern, e.g. a count of 3 gives
        // "3位接收者".
        chatModel.setSubject(String.format("%d位接收者", content.getReciverCount()));
        chatModel.setSendTime(content.getChattime());
        chatModel.setUserid(content.getUserid());
        chatModel.setSendUsers(content.getRecivers());

        // The list row is written before the content row; creatBroadcastChat updates it if chatid
        // and userid already exist, or inserts it otherwise.
        creatBroadcastChat(chatModel);
        // 保存广播人的内容
        ContentValues values = new ContentValues();
        // broadcast_id comes from the model as given; self_id records which local user sent it,
        // and later lookups filter by it.
        values.put("broadcast_id", content.getBroadcast_id());
        values.put("content", content.getContent());
        values.put("chatid", content.getChatid());
        values.put("attachment", content.getAttachment());
        values.put("attachment_name", content.getAttachmentName());
        values.put("attachment_size", content.getAttachmentSize());
        values.put("attachment_url", content.getAttachmentUrl());
        values.put("contenttype", content.getContentType());
        values.put("sendtime", content.getChattime());
        values.put("sendflag", content.getSendFlag());
        values.put("reciver_count", content.getReciverCount());
        values.put("self_id", content.getUserid());

        final SQLiteDatabase writableDatabase = helper.getWritableDatabase(DB_PASSWORD);

        // Casting through Object lets the compiler accept the instanceof test and cast between the
        // two unrelated SQLiteDatabase types. The insert goes directly to the handle or through
        // NBSSQLiteInstrumentation depending on the runtime type, and the new row id, or -1 if the
        // insert failed, is returned.
        long rowId = !((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)
                ? writableDatabase.insert("im_broadcast_content", null, values)
                : NBSSQLiteInstrumentation.insert((android.database.sqlite.SQLiteDatabase) (Object) writableDatabase,
                "im_broadcast_content", null, values);

        return rowId;
    }

    /**
     * 创建广播人发送队列
     */
    public void saveBroadcastSendQueue(long broadcastid, long messageid, int userid, String content) {
        // The queue row uses the message id as its _id, so deleteBroadcastSendQueue and
        // getBroadcastIdFromSendQueue can later find the entry from the message id alone.
        ContentValues values = new ContentValues();
        values.put("_id", messageid);
        values.put("broadcast_id", broadcastid);
        values.put("content", content);
        values.put("self_id", userid);

        final SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase(DB_PASSWORD);

        // Same runtime-type branch as in saveBroadcastContent; the insert result is discarded
        // here.
        if (!((Object) sqLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
            sqLiteDatabase.insert("im_broadcast_send_queue", null, values);
        } else {
            NBSSQLiteInstrumentation.insert((android.database.sqlite.SQLiteDatabase) (Object) sqLiteDatabase,
                    "im_broadcast_send_queue", null, values);
        }
    }

    /**
     * 删除发送成功的消息队列中的对象
     */
    public void deleteBroadcastSendQueue(long messageid, long broadcastid) {
        // Removes only the entry matching both the message id and the broadcast id; after each
        // removal getBroadcastSendQueue reports one fewer pending entry for that broadcast.
        final SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase(DB_PASSWORD);
        String[] whereArgs = new String[]{String.valueOf(messageid),
                String.valueOf(broadcastid)};
        if (!((Object) sqLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
            sqLiteDatabase.delete("im_broadcast_send_queue", "_id=? and broadcast_id=?", whereArgs);
        } else {
            NBSSQLiteInstrumentation.delete((android.database.sqlite.SQLiteDatabase) (Object) sqLiteDatabase,
                    "im_broadcast_send_queue", "_id=? and broadcast_id=?", whereArgs);
        }
    }

    /**
     * 从发送队列中查找消息对应的广播ID，不存在时返回0
     */
    public long getBroadcastIdFromSendQueue(long messageid) {
        // Looks the message up by the _id that saveBroadcastSendQueue set to the message id,
        // reading only the first matching row.
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select broadcast_id from im_broadcast_send_queue where _id=?",
                new String[]{String.valueOf(messageid)});
        // Stays 0 when the message has no queue entry, which callers take as "not found".
        long broadcast_id = 0;
        if (cursor.moveToNext()) {
            broadcast_id = cursor.getLong(0);
        }
        cursor.close();
        return broadcast_id;
    }

    /**
     * 获得一个广播人发送队列中的条目数。
     */
    public int getBroadcastSendQueue(long broadcastid, int userid) {
        // Counts pending queue rows for this broadcast and sender; the selected columns do not
        // matter because only getCount is used.
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select * from im_broadcast_send_queue where broadcast_id=? and self_id=?",
                new String[]{String.valueOf(broadcastid), String.valueOf(userid)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 获得广播人发送队列的内容列表
     */
    public ArrayList<String> getBroadcastSendQueueList(long broadcastid, int userid) {
        // Collects the content strings of the pending entries; with no ORDER BY their order is
        // whatever the database returns, and the list is empty when nothing is queued.
        ArrayList<String> list = new ArrayList<String>();
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select content from im_broadcast_send_queue where broadcast_id=? and self_id=?",
                new String[]{String.valueOf(broadcastid), String.valueOf(userid)});
        while (cursor.moveToNext()) {
            list.add(getString(cursor, "content"));
        }
        cursor.close();
        return list;
    }

    /**
     * 更新广播人发送状态
     */
    public void updateBroadcastStatus(int status, long broadcastid, int userid) {
        // Sets sendflag on every content row with this broadcast_id and sender, unlike
        // updateSendStatus, which targets a single row by _id.
        ContentValues values = new ContentValues();
        values.put("sendflag", status);

        final SQLiteDatabase writableDatabase = helper.getWritableDatabase(DB_PASSWORD);
        String[] whereArgs = new String[]{String.valueOf(broadcastid),
                String.valueOf(userid)};
        if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
            writableDatabase.update("im_broadcast_content", values, "broadcast_id=? and self_id=?", whereArgs);
        } else {
            NBSSQLiteInstrumentation.update((android.database.sqlite.SQLiteDatabase) (Object) writableDatabase,
                    "im_broadcast_content", values, "broadcast_id=? and self_id=?", whereArgs);
        }
    }

    /**
     * 创建或更新广播人列表
     */
    public void creatBroadcastChat(BroadcastChatModel chat) {
        // 1）判断此广播人是否已经存在于表里，如果存在则更新关于记录的信息，否则，创建新的一条记录。
        boolean flag = existBroadcastChat(chat.getChatid(), chat.getUserid());
        // 2）存入数据或更新数据
        ContentValues values = new ContentValues();
        // Both branches write the same column set; existence is decided by the chatid and self_id
        // pair, which is also the update's where clause, so the update hits exactly the row that
        // was checked.
        values.put("chatid", chat.getChatid());
        values.put("content", chat.getContent());
        values.put("contenttype", chat.getContentType());
        values.put("sendtime", chat.getSendTime());
        values.put("subject", chat.getSubject());
        values.put("self_id", chat.getUserid());
        values.put("reciver", chat.getSendUsers());
        // An existing list has its latest content, type, time, subject and receivers overwritten.
        if (flag) {
            final SQLiteDatabase writableDatabase = helper.getWritableDatabase(DB_PASSWORD);
            String[] whereArgs = new String[]{chat.getChatid(),
                    String.valueOf(chat.getUserid())};
            if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
                writableDatabase.update("im_broadcast_chat", values, " chatid = ? and self_id = ?", whereArgs);
            } else {
                NBSSQLiteInstrumentation.update((android.database.sqlite.SQLiteDatabase) (Object) writableDatabase,
                        "im_broadcast_chat", values, " chatid = ? and self_id = ?", whereArgs);
            }
        } else {
            // No matching list yet, so a new row is inserted with the same values.
            final SQLiteDatabase writableDatabase = helper.getWritableDatabase(DB_PASSWORD);
            if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
                writableDatabase.insert("im_broadcast_chat", null, values);
            } else {
                NBSSQLiteInstrumentation.insert((android.database.sqlite.SQLiteDatabase) (Object) writableDatabase,
                        "im_broadcast_chat", null, values);
            }
        }
    }

    /**
     * 存入一条广播人回执到数据库
     */
    public void saveBroadcastReplyRecord(long broadcast_id, int userid, int sendtime) {
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        // Read-modify-write keyed by broadcast and replying user, so each user has at most one
        // receipt row per broadcast as long as writes go through this method.
        String selectSql = "select recive_count,new_count from im_broadcast_reply where broadcast_id=? and userid=?";
        Cursor cursor = db.rawQuery(selectSql, new String[]{String.valueOf(broadcast_id), String.valueOf(userid)});
        // 如果表中存在对应的广播人回复者信息，更新回执次数。
        if (cursor.moveToNext()) {
            // Both counters rise by one and recive_time becomes the latest sendtime; for example
            // stored counts of 2 and 1 become 3 and 2.
            int totalCount = cursor.getInt(0);
            int newCount = cursor.getInt(1);
            totalCount += 1;
            newCount += 1;
            ContentValues values = new ContentValues();
            values.put("recive_count", totalCount);
            values.put("new_count", newCount);
            values.put("recive_time", sendtime);

            // Reuses the writable handle already opened for the select rather than asking the
            // helper again.
            final SQLiteDatabase writableDatabase = db;
            String[] whereArgs = new String[]{String.valueOf(broadcast_id),
                    String.valueOf(userid)};
            if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
                writableDatabase.update("im_broadcast_reply", values, "broadcast_id=? and userid=?", whereArgs);
            } else {
                NBSSQLiteInstrumentation.update((android.database.sqlite.SQLiteDatabase) (Object) writableDatabase,
                        "im_broadcast_reply", values, "broadcast_id=? and userid=?", whereArgs);
            }
        } else {    // 否则，创建新的广播人回复者条目，回复次数为1，并且未读。
            // First receipt from this user for this broadcast: total and unread both start at 1.
            ContentValues values = new ContentValues();
            values.put("recive_count", 1);
            values.put("new_count", 1);
            values.put("broadcast_id", broadcast_id);
            values.put("userid", userid);
            values.put("recive_time", sendtime);

            final SQLiteDatabase writableDatabase = db;
            if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
                writableDatabase.insert("im_broadcast_reply", null, values);
            } else {
                NBSSQLiteInstrumentation.insert((android.database.sqlite.SQLiteDatabase) (Object) writableDatabase,
                        "im_broadcast_reply", null, values);
            }
        }
        // Closed after the write, since the cursor was only needed to choose between update and
        // insert.
        cursor.close();
    }

    /**
     * 获得所有回执未读条目的和。
     */
    public int getBroadcastReplyCount(int userid) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        // Sums unread receipts over all broadcasts this user sent, by joining receipts to content
        // on broadcast_id and filtering on the content's self_id. An aggregate query returns one
        // row even with no matches, and that row holds SQL NULL in that case.
        String selectSql = "select sum(new_count) as new_count from im_broadcast_reply a,im_broadcast_content b where a.broadcast_id=b.broadcast_id and self_id=?";
        Cursor cursor = db.rawQuery(selectSql, new String[]{String.valueOf(userid)});
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 获得所有向某个广播人列阻回执未读条目的和.
     */

    public int getBroadcastReplyCount(String chatid) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        // Same sum restricted to one list through the content's chatid, with no sender filter;
        // loadBroadcastChat shows this total as each list's reply count.
        String selectSql = "select sum(new_count) as new_count from im_broadcast_reply a,im_broadcast_content b where chatid = ? and a.broadcast_id=b.broadcast_id";
        Cursor cursor = db.rawQuery(selectSql,new String[]{chatid});
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }


    /**
     * 获得回执用户的所有个数
     */
    public int getBroadcastReplyUser(long broadcast_id) {
        // Number of receipt rows for the broadcast, which equals the number of distinct users who
        // replied because saveBroadcastReplyRecord keeps one row per broadcast and user.
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        String selectSql = "select * from im_broadcast_reply where broadcast_id=?";
        Cursor cursor = db.rawQuery(selectSql, new String[]{String.valueOf(broadcast_id)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    /**
     * 获得一个广播人下所有未读回执的和。
     */
    public int getNewBroadcastReply(long broadcast_id) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        // Total unread receipts for one broadcast, summed over all replying users.
        String selectSql = "select sum(new_count) as new_count from im_broadcast_reply where broadcast_id=?";
        Cursor cursor = db.rawQuery(selectSql, new String[]{String.valueOf(broadcast_id)});
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 得到多个广播人回复者列表
     */
    public HashMap<Integer, BroadcastReply> getBroadcastReplyList(long broadcast_id) {
        // 构建广播人回复者列表
        HashMap<Integer, BroadcastReply> data = new HashMap<Integer, BroadcastReply>();
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        // Receipts are joined to im_user on user_id = userid, so a receipt whose user has no
        // im_user row is left out of the result.
        String selectSql = "select userid,recive_time,recive_count,new_count,username,sex,localalbum,album from im_broadcast_reply ,im_user where broadcast_id=? and user_id = userid";
        Cursor cursor = db.rawQuery(selectSql, new String[]{String.valueOf(broadcast_id)});
        while (cursor.moveToNext()) {
            BroadcastReply broadcastReply = new BroadcastReply();

            // Columns are read by name through the helper methods below, so the order of the
            // select list does not matter.
            int userid = getInt(cursor, "userid");
            int recivetime = getInt(cursor, "recive_time");
            int replyTotalCount = getInt(cursor, "recive_count");
            int replyNewCount = getInt(cursor, "new_count");
            String username = getString(cursor, "username");
            int sex = getInt(cursor, "sex");
            String localalbum = getString(cursor, "localalbum");
            String album = getString(cursor, "album");

            broadcastReply.setUserid(userid);
            broadcastReply.setReplytime(recivetime);
            broadcastReply.setReplyTotalCount(replyTotalCount);
            broadcastReply.setReplyNewCount(replyNewCount);
            broadcastReply.setSex(sex);
            broadcastReply.setLocalalbum(localalbum);
            broadcastReply.setAlbum(album);
            broadcastReply.setUsername(username);

            // Keyed by user id, so a repeated user id keeps only the last row read.
            data.put(userid, broadcastReply);
        }
        cursor.close();
        return data;
    }

    /**
     * 查找这个部门里所有员工的头像信息。
     */
    public HashMap<Integer, BroadcastReply> getUserBroadcastReply(int deptid) {
        // Only profile fields are filled, so the receipt counts and time stay at the model's
        // defaults; the map is keyed by user id and is empty for a department with no members.
        HashMap<Integer, BroadcastReply> list = new HashMap<Integer, BroadcastReply>();
        final SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase(DB_PASSWORD);
        // Department membership comes from im_dept_user joined to im_user by user_id.
        Cursor cursor = sqLiteDatabase.rawQuery("select a.user_id,username,sex,localalbum,album from im_user a,im_dept_user b where a.user_id = b.user_id and deptid=?",
                new String[]{String.valueOf(deptid)});
        while (cursor.moveToNext()) {
            BroadcastReply broadcastReply = new BroadcastReply();
            int userid = getInt(cursor, "user_id");
            String username = getString(cursor, "username");
            int sex = getInt(cursor, "sex");
            String localalbum = getString(cursor, "localalbum");
            String album = getString(cursor, "album");

            broadcastReply.setUserid(userid);
            broadcastReply.setSex(sex);
            broadcastReply.setLocalalbum(localalbum);
            broadcastReply.setAlbum(album);
            broadcastReply.setUsername(username);

            list.put(userid, broadcastReply);
        }
        cursor.close();
        return list;
    }

    /**
     * 查找这个广播人里接收者的回执信息，存入userReply。
     */
    public void getBroadcastUserReplyCount(long broadcast_id, HashMap<Integer, Integer> userReply) {
        // Writes into the caller's map instead of returning a new one; existing keys are
        // overwritten with the stored unread count, and users with no receipt keep whatever the
        // caller had put in.
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        String selectSql = "select userid,new_count from im_broadcast_reply where broadcast_id=?";
        Cursor cursor = db.rawQuery(selectSql, new String[]{String.valueOf(broadcast_id)});
        while (cursor.moveToNext()) {
            int userid = getInt(cursor, "userid");
            int new_count = getInt(cursor, "new_count");
            userReply.put(userid, new_count);
        }
        cursor.close();
    }

    /**
     * 判断广播人是否存在
     */
    public boolean existBroadcastChat(String chatid, int userid) {
        // True when a list row exists for this chatid and local user; creatBroadcastChat uses this
        // to choose update or insert.
        String sql = "select * from im_broadcast_chat where chatid = ? and self_id = ?";
        final SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{chatid, String.valueOf(userid)});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * 判断广播内容条目是否存在
     */
    public boolean existBroadcast(long broadcastid) {
        // Matches on broadcast_id alone, across every sender.
        String sql = "select * from im_broadcast_content where broadcast_id = ?";
        final SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(broadcastid)});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * 获得广播人的列表
     */
    public ArrayList<BroadcastContentModel> getBroadcastContentList(String chatid, int userid) {
        ArrayList<BroadcastContentModel> list = new ArrayList<BroadcastContentModel>();
        // Oldest first, because of the ascending sort on sendtime.
        String sql = "select * from im_broadcast_content where chatid = ? and self_id = ? order by sendtime asc";
        final SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = sqLiteDatabase.rawQuery(sql,
                new String[]{chatid, String.valueOf(userid)});
        while (cursor.moveToNext()) {
            BroadcastContentModel contentModel = new BroadcastContentModel();
            contentModel.set_id(getInt(cursor, "_id"));
            contentModel.setContent(getString(cursor, "content"));
            // sendtime is treated as seconds, since it is multiplied by 1000 for the comparison
            // below.
            int sendtime = getInt(cursor, "sendtime");
            contentModel.setChattime(sendtime);
            contentModel.setAttachment(getString(cursor, "attachment"));
            contentModel.setAttachmentName(getString(cursor, "attachment_name"));
            contentModel.setAttachmentSize(getInt(cursor, "attachment_size"));
            contentModel.setAttachmentUrl(getString(cursor, "attachment_url"));
            contentModel.setBroadcast_id(getString(cursor, "broadcast_id"));
            contentModel.setContentType(getInt(cursor, "contenttype"));
            contentModel.setReciverCount(getInt(cursor, "reciver_count"));
            // 状态为1且发送时间距当前超过一分钟时，改为状态2
            int sendFlag = getInt(cursor, "sendflag");
            // A row still in state 1 is reported as state 2 once more than a minute of estimated
            // server time has passed since sending; the stored row is not changed.
            if (sendFlag == 1) {
                // Estimated current server time in milliseconds: the recorded server time in
                // seconds times 1000 plus the elapsed time since it was recorded. For example 1000
                // s plus 30000 ms gives 1030000; a sendtime of 950 gives 950000, the gap of 80000
                // exceeds 60000, so the flag becomes 2.
                long _chattime = ECloudApp.getAppInstance().getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - ECloudApp.getAppInstance().getElapsedRealtime());
                if (_chattime - sendtime * 1000L > 60000L) {
                    sendFlag = 2;
                }
            }
            contentModel.setSendFlag(sendFlag);
            contentModel.setChatid(getString(cursor, "chatid"));
            // Runs one extra query per row to get the number of users who replied to that
            // broadcast.
            int replyCount = getBroadcastReplyUser(getLong(cursor, "broadcast_id"));
            contentModel.setReplyCount(replyCount);
            list.add(contentModel);
        }
        cursor.close();
        return list;
    }

    /**
     * 获得广播人的信息
     */
    public BroadcastContentModel getBroadcastContent(int _id) {
        // Returns null when no row has this _id. The sendflag is returned as stored, without the
        // one-minute adjustment made by getBroadcastContentList, and the reply count is left
        // unset.
        BroadcastContentModel contentModel = null;
        String sql = "select * from im_broadcast_content where _id=?";
        final SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(_id)});
        if (cursor.moveToNext()) {
            contentModel = new BroadcastContentModel();
            contentModel.set_id(getInt(cursor, "_id"));
            contentModel.setContent(getString(cursor, "content"));
            contentModel.setChattime(getInt(cursor, "sendtime"));
            contentModel.setAttachment(getString(cursor, "attachment"));
            contentModel.setAttachmentName(getString(cursor, "attachment_name"));
            contentModel.setAttachmentSize(getInt(cursor, "attachment_size"));
            contentModel.setAttachmentUrl(getString(cursor, "attachment_url"));
            contentModel.setBroadcast_id(getString(cursor, "broadcast_id"));
            contentModel.setContentType(getInt(cursor, "contenttype"));
            contentModel.setReciverCount(getInt(cursor, "reciver_count"));
            contentModel.setSendFlag(getInt(cursor, "sendflag"));
            contentModel.setChatid(getString(cursor, "chatid"));

        }
        cursor.close();
        return contentModel;
    }

    /**
     * 载入创建的广播人
     */
    public void loadBroadcastChat(int userid, ArrayList<BroadcastChatModel> listData) {
        // Appends to the caller's list, newest first, without clearing it. Each row's reply count
        // is the unread sum for its chatid, found with one extra query per list.
        String sql = "select * from im_broadcast_chat where self_id = ? order by sendtime desc";
        final SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(userid)});
        while (cursor.moveToNext()) {
            BroadcastChatModel model = new BroadcastChatModel();
            model.set_id(getInt(cursor, "_id"));
            model.setChatid(getString(cursor, "chatid"));
            model.setContent(getString(cursor, "content"));
            model.setContentType(getInt(cursor, "contenttype"));
            model.setSendTime(getInt(cursor, "sendtime"));
            model.setSubject(getString(cursor, "subject"));
            model.setSendUsers(getString(cursor, "reciver"));
            int replyCount = getBroadcastReplyCount(getString(cursor, "chatid"));
            model.setReplyCount(replyCount);
            listData.add(model);
        }
        cursor.close();
    }

    /**
     * 获得发送广播人时用户列表
     */
    public String getBroadcastReciver(String chatid) {
        // Returns an empty string when no list has this chatid; the lookup ignores self_id and
        // uses the first matching row.
        String reciver = "";
        String sql = "select reciver from im_broadcast_chat where chatid = ?";
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery(sql, new String[]{chatid});
        if (cursor.moveToNext()) {
            reciver = getString(cursor, "reciver");
        }
        cursor.close();
        return reciver;
    }

    /**
     * 更新附件的下载地址
     */
    public void updateAttachmentUrl(int _id, String attachmenturl) {
        // Targets a single content row by its local _id, not by broadcast_id.
        ContentValues values = new ContentValues();
        values.put("attachment_url", attachmenturl);
        final SQLiteDatabase writableDatabase = helper.getWritableDatabase(DB_PASSWORD);
        String[] whereArgs = new String[]{String.valueOf(_id)};
        if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
            writableDatabase.update("im_broadcast_content", values, "_id = ?", whereArgs);
        } else {
            NBSSQLiteInstrumentation.update((android.database.sqlite.SQLiteDatabase) (Object) writableDatabase,
                    "im_broadcast_content", values, "_id = ?", whereArgs);
        }
    }

    /**
     * 更新广播人的发送时间
     */
    public void updateSendTime(int _id, int sendtime) {
        // Overwrites the stored send time of one content row; getBroadcastContentList measures its
        // one-minute rule from this value.
        ContentValues values = new ContentValues();
        values.put("sendtime", sendtime);
        final SQLiteDatabase writableDatabase = helper.getWritableDatabase(DB_PASSWORD);
        String[] whereArgs = new String[]{String.valueOf(_id)};
        if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
            writableDatabase.update("im_broadcast_content", values, "_id = ?", whereArgs);
        } else {
            NBSSQLiteInstrumentation.update((android.database.sqlite.SQLiteDatabase) (Object) writableDatabase,
                    "im_broadcast_content", values, "_id = ?", whereArgs);
        }
    }

    /**
     * 更新发送状态。
     */
    public void updateSendStatus(String id, int status) {
        // Takes the _id as a string and binds it directly; compare updateBroadcastStatus, which
        // updates by broadcast_id and sender.
        ContentValues values = new ContentValues();
        values.put("sendflag", status);
        final SQLiteDatabase writableDatabase = helper.getWritableDatabase(DB_PASSWORD);
        String[] whereArgs = new String[]{id};
        if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
            writableDatabase.update("im_broadcast_content", values, "_id = ?", whereArgs);
        } else {
            NBSSQLiteInstrumentation.update((android.database.sqlite.SQLiteDatabase) (Object) writableDatabase,
                    "im_broadcast_content", values, "_id = ?", whereArgs);
        }
    }

    /**
     * Looks the column up by name on each call, so callers can read from select * results without
     * depending on column order.
     */
    public String getString(Cursor cursor, String param) {
        return cursor.getString(cursor.getColumnIndex(param));
    }

    /**
     * Same lookup by name as getString, reading the value as an int.
     */
    public int getInt(Cursor cursor, String param) {
        return cursor.getInt(cursor.getColumnIndex(param));
    }


    /**
     * Same lookup by name, reading the value as a long; getBroadcastContentList uses it to pass
     * broadcast_id to getBroadcastReplyUser.
     */
    public long getLong(Cursor cursor, String param) {
        return cursor.getLong(cursor.getColumnIndex(param));
    }

}
