/*
 * Stores calendar schedules and their member lists for the signed-in user in the app's local
 * database, and arms the AlarmManager reminder for each schedule. Saving a schedule cancels the
 * reminder of any stored copy, replaces the row, then re-arms the reminder using the new row id as
 * the PendingIntent request code. The two loadSchedule variants build ScheduleModel lists, and the
 * paging variant gives items day-header labels through getFristDate, which shares the fristtime
 * and calendar fields with calculateTime. Most writes and some reads notify Schedule.CONTENT_URI
 * so observers can refresh.
 */
package com.mirero.ecloud.store;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.schedule.activity.DayStyle;
import com.mirero.ecloud.schedule.data.Schedule;
import com.mirero.ecloud.service.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;

import net.sqlcipher.database.SQLiteDatabase;

public final class ScheduleDAO {
	
	/**
	 * Start time in seconds of the row that last got a day header while a list is built; 0 means
	 * no row has been seen yet, so the next getFristDate call takes its own time as the anchor.
	 */
	private long fristtime = 0;
	
	private Context context = null;

	private DatabaseHelper helper = null;
	/**
	 * Scratch calendar that calculateTime and getFristDate overwrite on every call, so their calls
	 * must not overlap across threads.
	 */
	private Calendar calendar = null;
	/**
	 * Holder idiom: the shared instance is built the first time this is called, not when the class
	 * loads.
	 */
	public static ScheduleDAO getInstance() {
		return ScheduleDAOHolder.INSTANCE;
	}
	
	public ScheduleDAO() {
		context = ECloudApp.getAppInstance();
		helper = DatabaseHelper.getInstance(context);
        calendar = Calendar.getInstance();
	}
	
	private static class ScheduleDAOHolder {
		private static final ScheduleDAO INSTANCE = new ScheduleDAO();
	}
	
	/**
	 * Upserts by (schedule_id, self_id): cancels the old reminder, deletes any matching row,
	 * inserts a fresh one, and on success arms a reminder and notifies observers. Returns the new
	 * row id, or a non-positive value if the insert fails.
	 */
	public int saveSchedule(ScheduleModel model) {
		long result = 0L;
		SQLiteDatabase db = helper.getWritableDatabase("your_db_password");
		String sql = "schedule_id=? and self_id=?";
		String args[] = {model.getScheduleId(), String.valueOf(model.getSelfId())};
		// The stored row's alarm uses its old _id as request code, so it is cancelled before the
		// row is replaced.
		ScheduleModel old = queryScheduleByID(model.getScheduleId(), model.getSelfId());
		if (old != null) {
			Intent oldIntent = new Intent(context, AlarmReceiver.class);
			oldIntent.setAction("schedule_notice");
			// FLAG_NO_CREATE returns null when no matching broadcast is pending, so this only
			// looks up an existing alarm and never creates one just to cancel it.
			PendingIntent oldPi = PendingIntent.getBroadcast(context, old.getId(), oldIntent,
					PendingIntent.FLAG_NO_CREATE);
			if (oldPi != null) {
				((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(oldPi);
				oldPi.cancel();
			}
		}
		// Each write checks whether the handle is a platform SQLiteDatabase and, if so, routes the
		// call through the instrumentation wrapper; otherwise it calls the handle directly.
		// Deleting first leaves at most one row per schedule and user after the insert below.
		if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
			NBSSQLiteInstrumentation.delete((android.database.sqlite.SQLiteDatabase) (Object)db , "schedule", sql, args);
		} else {
			db.delete("schedule", sql, args);
		}
		
		ContentValues cv = new ContentValues();
		cv.put("creator_id", model.getCreatorId());
		cv.put("schedule_id", model.getScheduleId());
		cv.put("title", model.getTitle());
		cv.put("content", model.getContent());
		cv.put("chatid", model.getChatid());
		cv.put("starttime", model.getStarttime());
		cv.put("endtime", model.getEndtime());
		cv.put("type", model.getType());
		cv.put("creator_name", model.getCreatorName());
		cv.put("readflag", model.getReadFlag());
		cv.put("self_id", model.getSelfId());
		if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
			result = NBSSQLiteInstrumentation.insert((android.database.sqlite.SQLiteDatabase) (Object)db , "schedule", null, cv);
		} else {
			result = db.insert("schedule", null, cv);
		}
		// insert returns -1 on failure, so the reminder and the notification only happen for a
		// real row id; setAlarm needs that id as the request code.
		if (result > 0) {
			model.setId((int) result);
			setAlarm(model);
			context.getContentResolver().notifyChange(Schedule.CONTENT_URI, null);
		}

		return (int) result;
	}
	
	/**
	 * Maps the reminder type to a lead time in minutes and sets a one-shot wake-up broadcast that
	 * far before the start. Type 0 sets no alarm, and any type outside 0 to 5 keeps the lead time
	 * 0, so its alarm fires at the start time.
	 */
	public void setAlarm(ScheduleModel model) {
	
		       // minutes before the start time; -1 means no reminder
		       int noticeTime = 0;
		       switch(model.getType()){
		       case 0:
		    	   noticeTime = -1;
		    	   break;
		       case 1: 
		    	   noticeTime = 0;
			       break;
		       case 2:
		    	   noticeTime = 10;
			       break;
		       case 3: 
		    	   noticeTime = 30; 
			       break;
		       case 4:
		    	   noticeTime = 60;
			       break;
		       case 5: 
		    	   noticeTime = 24 * 60;
			       break;
		 
		      }//end switch
               if(noticeTime >-1){
		    	   
               // starttime is in seconds and the lead time in minutes. Example: starttime 1000
               // with type 2 gives 1,000,000 − 10·60·1000 = 400,000 ms. The largest lead time,
               // 1440 min, gives 86,400,000 ms, which still fits in an int.
               long nowtime = (model.getStarttime() * 1000) - (noticeTime * 60 * 1000);
						AlarmManager am = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						Intent i = new Intent(context, AlarmReceiver.class);
						i.setAction("schedule_notice");
						i.putExtra("schedule_id", model.getScheduleId());
						i.putExtra("notice_type", model.getType());
						// The row id is the request code and FLAG_UPDATE_CURRENT is set, so
						// re-arming the same row replaces its pending alarm instead of adding a
						// second one.
						PendingIntent pi = PendingIntent.getBroadcast(context,
								model.getId(), i,
								PendingIntent.FLAG_UPDATE_CURRENT);
						Calendar ss = Calendar.getInstance();
						ss.setTimeInMillis(nowtime);
						// AlarmManager fires a set() alarm with a trigger time already in the past
						// right away, so a reminder whose lead time has passed is delivered at
						// once.
						am.set(AlarmManager.RTC_WAKEUP, ss.getTimeInMillis(), pi);
				}
	}
	

	/**
	 * Removes the schedule row for this user and notifies observers; it leaves schedule_member
	 * rows and any pending reminder alone.
	 */
	public void deleteSchedule(String scheduleid, int userid) {
		SQLiteDatabase db = helper.getWritableDatabase("your_db_password");
		String sql = "schedule_id = ? and self_id = ?";
		String args[] = {scheduleid, String.valueOf(userid)};
		if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
			NBSSQLiteInstrumentation.delete((android.database.sqlite.SQLiteDatabase) (Object)db , "schedule", sql, args);
		} else {
			db.delete("schedule", sql, args);
		}
		context.getContentResolver().notifyChange(Schedule.CONTENT_URI, null);
	}
	
	/**
	 * Removes one member from one schedule; the same as deleteMember.
	 */
	public void deleteScheduleMember(String scheduleid, int userid) {
		 SQLiteDatabase db = helper.getWritableDatabase("your_db_password");
		 String sql = "schedule_id=? and userid=?";
		 String args[] = {scheduleid, String.valueOf(userid)};
		if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
			NBSSQLiteInstrumentation.delete((android.database.sqlite.SQLiteDatabase) (Object)db , "schedule_member", sql, args);
		} else {
			db.delete("schedule_member", sql, args);
		}
	}
	
	/**
	 * Delete then insert, so repeated calls for the same schedule and user leave one row holding
	 * the latest username.
	 */
	public void saveScheduleMember(String scheduleid, int userid, String username) {
		ContentValues cv = new ContentValues();
		cv.put("schedule_id", scheduleid);
		cv.put("userid", userid);
		cv.put("username", username);
		SQLiteDatabase db = helper.getWritableDatabase("your_db_password");
		String sql = "schedule_id=? and userid=?";
		String args[] = {scheduleid, String.valueOf(userid)};
		if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
			NBSSQLiteInstrumentation.delete((android.database.sqlite.SQLiteDatabase) (Object)db , "schedule_member", sql, args);
		} else {
			db.delete("schedule_member", sql, args);
		}
		
		db = helper.getWritableDatabase("your_db_password");
		if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
			NBSSQLiteInstrumentation.insert((android.database.sqlite.SQLiteDatabase) (Object)db , "schedule_member", null, cv);
		} else {
			db.insert("schedule_member", null, cv);
		}
	}
	
	/**
	 * Sizes the array from the row count, then fills it in cursor order; a schedule with no
	 * members gives an empty array.
	 */
	public int[] getMemberid(String scheduleid) {
		String sql = "select userid from schedule_member where schedule_id=?";
		 SQLiteDatabase db = helper.getReadableDatabase("your_db_password");
		 Cursor cursor = db.rawQuery(sql, new String[]{scheduleid});
		 int memberid[] = new int[cursor.getCount()];
		 int i = 0;
		 while (cursor.moveToNext()) {
				int userid = getInt(cursor, "userid");
				memberid[i++] = userid;
			}
		 cursor.close();
		 return memberid;
	}
	
	/**
	 * The left join keeps members that have no im_user row, with null user columns; the result is
	 * sorted by pinyin, and every model gets the schedule id as its chat id.
	 */
	public ArrayList<ChatMemberModel> loadScheduleMember(String scheduleid) {
		ArrayList<ChatMemberModel> data = new ArrayList<ChatMemberModel>();
		String sql = "select a.userid,b.username,sex,localalbum,album from schedule_member a " +
				"left join im_user b on userid=user_id where schedule_id=? order by pinyin";
		SQLiteDatabase db = helper.getReadableDatabase("your_db_password");
		Cursor cursor = db.rawQuery(sql, new String[]{scheduleid});
		while (cursor.moveToNext()) {
			ChatMemberModel member = new ChatMemberModel();
			member.setChatid(scheduleid);
			int userid = getInt(cursor, "userid");
			member.setUserid(userid);
			String username = getString(cursor, "username");
			// Falls back to the localized unknown label when the join found no name or the name is
			// empty.
			if(TextUtils.isEmpty(username)){
				username = context.getResources().getString(R.string.unkown);
			}
			member.setUsername(username);
			int mSex = getInt(cursor, "sex");
			member.setSex(mSex);
			member.setLocalAlbum(getString(cursor, "localalbum"));
			member.setAlbum(getString(cursor, "album"));
			data.add(member);
		}
		cursor.close();
		return data;
	}
	
	public void deleteMember(String scheduleId, int userid) {
		 SQLiteDatabase db = helper.getWritableDatabase("your_db_password");
		 String sql = "schedule_id=? and userid=?";
		 String args[] = {scheduleId, String.valueOf(userid)};
		if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
			NBSSQLiteInstrumentation.delete((android.database.sqlite.SQLiteDatabase) (Object)db , "schedule_member", sql, args);
		} else {
			db.delete("schedule_member", sql, args);
		}
	}
	
	/**
	 * Counts unread rows (readflag 0) whose start lies strictly between the two bounds, both in
	 * the same units as starttime.
	 */
	public int getDayUnRead(long startDayTime, long endDayTime, int selfid) {
		String sql = "select _id from schedule where starttime > ? and starttime < ? and self_id = ? and readflag = 0";
		 SQLiteDatabase db = helper.getReadableDatabase("your_db_password");
		 Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(startDayTime), String.valueOf(endDayTime), String.valueOf(selfid)});
		 int size = cursor.getCount();
		 cursor.close();
		 return size;
	}
	
	/**
	 * Same strict range as getDayUnRead, but counts rows whatever their read state.
	 */
	public int getScheduleCount(long startDayTime, long endDayTime, int selfid) {
		String sql = "select _id from schedule where starttime > ? and starttime < ? and self_id = ? ";
		 SQLiteDatabase db = helper.getReadableDatabase("your_db_password");
		 Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(startDayTime), String.valueOf(endDayTime), String.valueOf(selfid)});
		 int size = cursor.getCount();
		 cursor.close();
		 return size;
	}

	/**
	 * Returns this user's schedules whose starttime lies strictly between the bounds, and notifies
	 * observers even though it only reads.
	 */
	public ArrayList<ScheduleModel> loadSchedule(long startDayTime, long endDayTime, int selfid) {
		ArrayList<ScheduleModel> data = new ArrayList<ScheduleModel>();
		// The inner query sorts by start time; the outer sort puts unread rows (readflag 0) ahead
		// of read ones.
		String sql = "select * from (select * from schedule where starttime > ? and starttime < ? and self_id = ? order by starttime) order by readflag asc";
		SQLiteDatabase db = helper.getReadableDatabase("your_db_password");
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(startDayTime), String.valueOf(endDayTime), String.valueOf(selfid)});
		while (cursor.moveToNext()) {
			int _id = getInt(cursor, "_id");
			int creator_id = getInt(cursor, "creator_id");
			String schedule_id = getString(cursor, "schedule_id");
			String title = getString(cursor, "title");
			String content = getString(cursor, "content");
			String chatid = getString(cursor, "chatid");
			long starttime = getLong(cursor, "starttime");
			long endtime = getLong(cursor, "endtime");
			int type = getInt(cursor, "type");
			int readflag = getInt(cursor, "readflag");
			String creatorname = getString(cursor, "creator_name");
			ScheduleModel model = new ScheduleModel();
			model.setId(_id);
			model.setCreatorId(creator_id);
			model.setScheduleId(schedule_id);
			model.setTitle(title);
			model.setContent(content);
			model.setChatid(chatid);
			model.setStarttime(starttime);
			model.setEndtime(endtime);
			model.setType(type);
			model.setCreatorName(creatorname);
			model.setReadFlag(readflag);
			data.add(model);
		}
		context.getContentResolver().notifyChange(Schedule.CONTENT_URI, null);
		cursor.close();
		return data;
	}
	
	/**
	 * Fills the caller's list in one of three modes and returns that same list. With flushtime > 0
	 * it prepends the ten latest rows before flushtime. Otherwise, with readflag 0 it clears the
	 * list and loads all unread rows; otherwise, with startDayTime > 0 it clears the list and
	 * loads rows starting at or after that time. If none of these holds, the list comes back
	 * unchanged.
	 */
	public ArrayList<ScheduleModel> loadSchedule(long startDayTime, int readflag, long flushtime, int selfid, ArrayList<ScheduleModel> list) {
		ArrayList<ScheduleModel> data = new ArrayList<ScheduleModel>();
		String sql = "";
		String args[] = {};
		// Resets the header anchor so the first row of this batch always gets a date label.
		fristtime = 0;
		
		if (flushtime > 0) {
			// Takes the 10 latest rows before flushtime, newest first, then re-sorts them
			// ascending so the prepended page reads in time order.
			sql = "select * from (select * from schedule where starttime < ? and self_id = ? order by starttime desc limit 10 offset 0) order by starttime";
			args = new String[] {String.valueOf(flushtime), String.valueOf(selfid)};
		} else if (readflag == 0) {
			list.clear();
			sql = "select * from schedule where readflag = ? and self_id = ?  order by starttime";
			args = new String[] {String.valueOf(readflag), String.valueOf(selfid)};
		} else if(startDayTime > 0){
			list.clear();
			sql = "select * from schedule where starttime >= ? and self_id = ? order by starttime";
			args = new String[] {String.valueOf(startDayTime), String.valueOf(selfid)};
		} else {
			return list;
		}
		
		SQLiteDatabase db = helper.getReadableDatabase("your_db_password");
		Cursor cursor = db.rawQuery(sql, args);
		// tab is the row's position in this batch; getFristDate uses 0 to force a label, and size
		// − 1 marks the batch's last row.
		int tab = 0;
		int size = cursor.getCount();
		while (cursor.moveToNext()) {
			int _id = getInt(cursor, "_id");
			int creator_id = getInt(cursor, "creator_id");
			String schedule_id = getString(cursor, "schedule_id");
			String title = getString(cursor, "title");
			String content = getString(cursor, "content");
			String chatid = getString(cursor, "chatid");
			long starttime = getLong(cursor, "starttime");
			long endtime = getLong(cursor, "endtime");
			int type = getInt(cursor, "type");
			int oldreadflag = getInt(cursor, "readflag");
			String creatorname = getString(cursor, "creator_name");
			ScheduleModel model = new ScheduleModel();
			model.setId(_id);
			model.setCreatorId(creator_id);
			model.setScheduleId(schedule_id);
			model.setTitle(title);
			model.setContent(content);
			model.setChatid(chatid);
			model.setStarttime(starttime);
			model.setEndtime(endtime);
			model.setType(type);
			model.setCreatorName(creatorname);
			model.setReadFlag(oldreadflag);
			
			// Gives the row a day label only if it starts a later calendar day than the last
			// labelled row; otherwise the date is empty.
			String date = getFristDate(starttime, tab);
			model.setDate(date);
			// the previously shown first item loses its date header when the last loaded one falls on the same day
			if (tab == size - 1 && list.size() > 0) {
				boolean bool = calculateTime(list.get(0).getStarttime(), starttime);
				if (bool) {
					list.get(0).setDate("");
				}
			}
			data.add(model);
			tab++;
		}
		context.getContentResolver().notifyChange(Schedule.CONTENT_URI, null);
		cursor.close();
		// Prepends the batch, so older pages end up above rows already shown.
		list.addAll(0, data);
		return list;
	}
	
    /**
     * Converts two second-based times to the default time zone and returns true when both fall on
     * the same year, month and day.
     */
    private boolean calculateTime(long firstDate, long secondDate) {
    	calendar.setTimeInMillis(firstDate * 1000);
        int fYear = calendar.get(Calendar.YEAR);  
        int fMonth = calendar.get(Calendar.MONTH );
        int fDay = calendar.get(Calendar.DAY_OF_MONTH ); 
        
    	calendar.setTimeInMillis(secondDate * 1000);
        int sYear = calendar.get(Calendar.YEAR);    
        int sMonth = calendar.get(Calendar.MONTH);   
        int sDay = calendar.get(Calendar.DAY_OF_MONTH);  
        
        if (sYear == fYear && sMonth == fMonth && sDay == fDay) {
        	return true;
        } else {
        	return false;
        }
	}
	
	/**
	 * Builds a label such as "3" + month string + "5" + day string + weekday name for March 5.
	 * Calendar.MONTH is zero-based, hence the + 1. Example with ascending starts day1 10:00, day1
	 * 15:00, day2 09:00: tab 0 gets a label; tab 1 is the same day, so it returns ""; tab 2 has a
	 * later day, so it moves the anchor there and returns its label.
	 */
	public String getFristDate(long starttime, int tab) {
		String date = "";
		int weekDay = 0;
		if (fristtime == 0) {
			fristtime = starttime;
		} 
		calendar.setTimeInMillis(fristtime * 1000);
        int fYear = calendar.get(Calendar.YEAR);  
        int fMonth = calendar.get(Calendar.MONTH );
        int fDay = calendar.get(Calendar.DAY_OF_MONTH );
		
        calendar.setTimeInMillis(starttime * 1000);
        int sYear = calendar.get(Calendar.YEAR);    
        int sMonth = calendar.get(Calendar.MONTH);   
        int sDay = calendar.get(Calendar.DAY_OF_MONTH);  
        
        weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        
        date = (sMonth + 1) + context.getResources().getString(R.string.month) + sDay 
				+ context.getResources().getString(R.string.day) + DayStyle.getWeekDayName(weekDay);
        if (tab == 0) {
        	return date;
        }
        // Only a strictly later year, month or day moves the anchor; the same or an earlier day
        // returns an empty label.
        if ( sYear == fYear ) {
        	if (sMonth == fMonth) {
        		if ( sDay > fDay ) {
        			fristtime = starttime;
        		} else {
        			date = "";
        		}
        	} else if (sMonth > fMonth){
        		fristtime = starttime;
        	} else {
        		date = "";
        	}
        } else if ( sYear > fYear ) {
        	fristtime = starttime;
        } else {
        	date = "";
        }
        return date;
	}
	
	/**
	 * Returns null when no row matches. If several match, the last one read wins, and the model's
	 * readflag is left unset.
	 */
	public ScheduleModel queryScheduleByID(String scheduleid, int userid) {
		SQLiteDatabase db = helper.getReadableDatabase("your_db_password");
		Cursor cursor = null;
		cursor = db.query("schedule", null, "schedule_id = ? and self_id = ?", 
				new String[]{scheduleid, String.valueOf(userid)}, null, null, null);
		ScheduleModel model = null;
		while (cursor.moveToNext()) {
			int _id = getInt(cursor, "_id");
			int creator_id = getInt(cursor, "creator_id");
			String schedule_id = getString(cursor, "schedule_id");
			String title = getString(cursor, "title");
			String content = getString(cursor, "content");
			String chatid = getString(cursor, "chatid");
			long starttime = getLong(cursor, "starttime");
			long endtime = getLong(cursor, "endtime");
			int type = getInt(cursor, "type");
			int self_id = getInt(cursor, "self_id");
			String creatorname = getString(cursor, "creator_name");
			model = new ScheduleModel();
			model.setId(_id);
			model.setCreatorId(creator_id);
			model.setScheduleId(schedule_id);
			model.setTitle(title);
			model.setChatid(chatid);
			model.setContent(content);
			model.setStarttime(starttime);
			model.setEndtime(endtime);
			model.setType(type);
			model.setCreatorName(creatorname);
			model.setSelfId(self_id);
		}
		cursor.close();
		return model;
	}
	
	/**
	 * Changes only the stored reminder type; it neither re-arms the alarm nor notifies observers.
	 */
	public void updateScheduleType(String scheduleid, int type, int selfid) {
		SQLiteDatabase db = helper.getWritableDatabase("your_db_password");
		ContentValues values = new ContentValues();
		values.put("type", type);
		String sql = "schedule_id = ? and self_id = ?";
		String args[] = {scheduleid, String.valueOf(selfid)};
		if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
			NBSSQLiteInstrumentation.update((android.database.sqlite.SQLiteDatabase) (Object)db , "schedule", values, sql, args);
		} else {
			db.update("schedule", values, sql , args);
		}
	}
	
	public void updateUnreadSchedule(String scheduleid, int readflag, int selfid) {
		SQLiteDatabase db = helper.getWritableDatabase("your_db_password");
		ContentValues values = new ContentValues();
		values.put("readflag", readflag);
		String sql = "schedule_id = ? and self_id = ?";
		String args[] = {scheduleid, String.valueOf(selfid)};
		if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
			NBSSQLiteInstrumentation.update((android.database.sqlite.SQLiteDatabase) (Object)db , "schedule", values, sql, args);
		} else {
			db.update("schedule", values, sql , args);
		}
		context.getContentResolver().notifyChange(Schedule.CONTENT_URI, null);
	}
	
	/**
	 * Sets readflag to 1 on every schedule row of this user, marking them all read, then notifies
	 * observers.
	 */
	public void updateAllScheduleUnread(int selfid) {
		SQLiteDatabase db = helper.getWritableDatabase("your_db_password");
		ContentValues values = new ContentValues();
		values.put("readflag", 1);
		String sql = "self_id = ?";
		String args[] = {String.valueOf(selfid)};
		if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
			NBSSQLiteInstrumentation.update((android.database.sqlite.SQLiteDatabase) (Object)db , "schedule", values, sql, args);
		} else {
			db.update("schedule", values, sql , args);
		}
		context.getContentResolver().notifyChange(Schedule.CONTENT_URI, null);
	}
	
	/**
	 * Counts this user's schedule rows with readflag 0.
	 */
	public int getScheduleUnreadCount(int selfid) {
		String sql = "select _id from schedule where readflag = 0 and self_id = ?";
		SQLiteDatabase db = helper.getReadableDatabase("your_db_password");
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(selfid)});
		int size = cursor.getCount();
		cursor.close();
		return size;
	}

	/**
	 * Looks the column index up by name on each call, so the column must be in the cursor's
	 * projection.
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
