/*
 * Keeps conference meetings in the device calendar through the Android calendar provider.
 * createCalendar adds a new local calendar for each call, puts one timed event with a five-minute
 * alert reminder into it, and returns that calendar's id. updateCalendar, onDeleted and
 * deleteAccount later reach the events through a calendar_id selection. Each event description
 * ends with a "\n会议ID：" line carrying the meeting id, and queryCalendar parses that line back to
 * find a meeting that was already added.
 */
package com.mirero.ecloud.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.widget.Toast;

import com.mirero.ecloud.model.ConferenceBasicInfo;
import com.mirero.ecloud.store.ConferenceDAO;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class CalendarUtil {

	private Context context;

	public CalendarUtil(Context context) {
		this.context = context;
	}

	/**
	 * Returns the new calendar's row id. The event is added only when that id is non-zero. The
	 * description holds the creator id and the meeting type (type 1 versus any other value), then
	 * the remark when there is one, and it always ends with the meeting id line.
	 */
	@SuppressLint("NewApi")
	public long createCalendar(String meetingID, String title,
			ConferenceBasicInfo confBasicInfo, String eclcID,
			String eclcPassword, long alarmTime, long endAlarmTime) {
		long calendarID  = 0;
		int color = Color.rgb(255, 0, 0);
		// 设置新的账户的相关信息
		ContentValues value = new ContentValues();
		value.put(Calendars.ACCOUNT_NAME, eclcID);
		value.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
		value.put(Calendars.NAME, eclcID);
		// 设置日历显示名称
		value.put(Calendars.CALENDAR_DISPLAY_NAME, title);
		// 应用于日历表上不同账户对应颜色的显示
		value.put(Calendars.CALENDAR_COLOR, color);
		// 日历的访问权限
		value.put(Calendars.CALENDAR_ACCESS_LEVEL,
				Calendars.CAL_ACCESS_OWNER);
		value.put(Calendars.VISIBLE, 1);
		value.put(Calendars.SYNC_EVENTS, 0);
		value.put(Calendars.OWNER_ACCOUNT, eclcID);

		ContentResolver contentResolver = context.getContentResolver();

		// The Calendars table accepts inserts only from sync adapters. The URI is therefore marked
		// with caller_is_syncadapter and carries the same local account name and type as the row.
		Uri uri = contentResolver
				.insert(asSyncAdapter(CalendarContract.Calendars.CONTENT_URI,
						eclcID, CalendarContract.ACCOUNT_TYPE_LOCAL),
						value);
		// The inserted row's id is the last path segment of the returned URI.
		calendarID = Long.parseLong(uri.getLastPathSegment());
		if (0 != calendarID) {
			DateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			String time = df.format(new java.util.Date(alarmTime)).toString();
			String confType = "";
			if(confBasicInfo.getcConfType()==1){
				confType = "视频会议";
			}else{
				confType = "会议室会议";
			}
			String EClcDescription = "";
			try {
				if(confBasicInfo.getStrConfRemark() != null && confBasicInfo.getStrConfRemark().length() > 0 ){
					EClcDescription ="创建人："+eclcID+"\n会议类型："+confType+"\n备注："+confBasicInfo.getStrConfRemark()+"\n会议ID："+ meetingID;
				}else{
					EClcDescription ="创建人："+eclcID+"\n会议类型："+confType+"\n会议ID："+ meetingID;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// A null location throws inside this try. The exception is printed and no event is
				// added, but the calendar id is still returned.
				if(confBasicInfo.getStrLocation().length()>0){
					addCalendar(calendarID, title+"\n地点："+confBasicInfo.getStrLocation()+"\n", EClcDescription,
							alarmTime, endAlarmTime);
				}else{
					addCalendar(calendarID, title+"\n", EClcDescription,
							alarmTime, endAlarmTime);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return calendarID;
	}

	/**
	 * The third argument becomes the event start and the fourth its end, both in epoch
	 * milliseconds, stored under the device's default time zone. The reminder is tied to the event
	 * through the id parsed from the insert URI.
	 */
	@SuppressLint("NewApi")
	public void addCalendar(Long id, String cTitle, String cDescription,
			long endTime,long endAlarmTime) {

		ContentResolver contentResolver = context.getContentResolver();
		   
		ContentValues cEvent = new ContentValues();
		   
		// buid添加日历的event.
		cEvent.put(Events.CALENDAR_ID, id); 
		cEvent.put(Events.DTSTART, endTime);
		cEvent.put(Events.DTEND, endAlarmTime);
		
		cEvent.put(Events.HAS_ALARM, 1);
		cEvent.put(Events.TITLE, cTitle);
		cEvent.put(Events.DESCRIPTION, cDescription);
		cEvent.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID().toString());
		cEvent.put(Events.EVENT_END_TIMEZONE, TimeZone.getDefault().getID().toString());

		Uri uri = contentResolver.insert(Events.CONTENT_URI, cEvent);
		Long eventAlarmID = Long.parseLong(uri.getLastPathSegment()); // 返回event的ID
		// 为event添加提醒
		ContentValues cValue = new ContentValues();
		cValue.put(Reminders.EVENT_ID, eventAlarmID);
		// MINUTES counts back from the event start, so an event starting at 10:00 alerts at 9:55.
		cValue.put(Reminders.MINUTES, "5"); // 提前五分钟提醒
		cValue.put(Reminders.METHOD, Reminders.METHOD_ALERT); // 弹出提醒
		context.getContentResolver().insert(Reminders.CONTENT_URI, cValue); // 把event和alarm添加入去。
	}

	/**
	 * Rebuilds the description exactly as createCalendar does, so queryCalendar can still find the
	 * meeting id line after an update.
	 */
	@SuppressLint("NewApi")
	public void updateCalendar(ConferenceBasicInfo confBasicInfo,String calID, String meetingID, String title, String eclcID,
			String eclcPassword, long alarmTime, long endAlarmTime) {
		
		// 修改 事件内容
		DateFormat df = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		
		
		String EClcDescription = ""; //事件内容
		String time = df.format(new java.util.Date(alarmTime)).toString();
		String confType = "";
		if(confBasicInfo.getcConfType()==1){
			confType = "视频会议";
		}else{
			confType = "会议室会议";
		}

		try {
			if(confBasicInfo.getStrConfRemark() != null && confBasicInfo.getStrConfRemark().length() > 0 ){
				EClcDescription ="创建人："+eclcID+"\n会议类型："+confType+"\n备注："+confBasicInfo.getStrConfRemark()+"\n会议ID："+ meetingID;
			}else{
				EClcDescription ="创建人："+eclcID+"\n会议类型："+confType+"\n会议ID："+ meetingID;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.DESCRIPTION, EClcDescription);
		values.put(CalendarContract.Events.DTSTART, alarmTime);
		values.put(CalendarContract.Events.DTEND, endAlarmTime);
		// The selection matches by calendar, so every event in calendar calID receives the same
		// values. The location is not put back into the title here.
		contentResolver.update(CalendarContract.Events.CONTENT_URI, values,
				"calendar_id=?", new String[] { calID });
			
	}

	/**
	 * Only events are removed; the calendar row itself stays.
	 */
	@SuppressLint("NewApi")
	public void onDeleted(String calID) {
		
		Uri uri = CalendarContract.Events.CONTENT_URI;

		context.getContentResolver().delete(uri, "calendar_id=?", new String[] { calID });
	}

	/**
	 * Returns the calendar id, as a string, of the first event in the window whose meeting id
	 * equals meetingID. Returns null when nothing matches or the query gives no cursor.
	 */
	public String queryCalendar(String meetingID, long alarmTime) {
		
		// 判断当天是不是已经创建了
		long sTime = getTodayZero(alarmTime);
		// The start is 8 to 32 hours before alarmTime, depending on its time of day, so the window
		// spans between 32 and 56 hours.
		long eTime = alarmTime + 1000 * 60 * 60 * 24;
		String[] projection = new String[] { Events._ID, Events.CALENDAR_ID,
				Events.TITLE, Events.DESCRIPTION, Events.DTSTART,
				Events.DTEND, Events.ALL_DAY, Events.EVENT_LOCATION,
				Events.DURATION };
		String selections = "((" + Events.DTSTART + ">=" + sTime + ")AND("
				+ Events.DTSTART + "<=" + eTime + "))";
		long id;
		String title;
		String description;
		String startDate;
		String endDate;
		String allDay;
		String location;
		String duration;
		String cEclcDuration;
		Cursor cursor = context.getContentResolver().query(
				CalendarContract.Events.CONTENT_URI, projection, selections, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				id = cursor.getLong(0);
				cEclcDuration = cursor.getString(1);
				title = cursor.getString(2);
				description = cursor.getString(3);
				startDate = cursor.getString(4);
				endDate = cursor.getString(5);
				allDay = cursor.getString(6);
				location = cursor.getString(7);
				duration = cursor.getString(8);

				// 根据说明，如果包含这个字段，则说明已经在日历中创建了
				if (description == null || description.equals("")) {
					continue;
				}
				// Only the text after the last marker is kept. For a description ending in
				// "\n会议ID：123", the remainder is "123".
				int idIndex = description.lastIndexOf("\n会议ID：");
				if(idIndex < 0){continue;}
				description = description.substring(idIndex + "\n会议ID：".length());
				// str is empty only when the remainder consists solely of the "会议创建人" marker.
				String[] str = description.split("会议创建人");
				if (str.length > 0) {
					String meetingCompare = str[0];
					if (meetingID != null && meetingID.equals(meetingCompare)) {
						cursor.close();
						// Column 1 is CALENDAR_ID, so a calendar id is returned. The cursor is
						// closed before this early return.
						return cEclcDuration;
					}
				}
			}
			cursor.close();
		}

		return null;
	}

	/**
	 * Cuts alarmTime down to the start of its UTC day, then subtracts eight hours. For 90,000,000
	 * the remainder is 3,600,000, which gives 86,400,000 - 28,800,000 = 57,600,000.
	 */
	public long getTodayZero(long alarmTime) {
		return alarmTime - (alarmTime % (1000 * 60 * 60 * 24))
				- (1000 * 60 * 60 * 8);
	}
	private Uri asSyncAdapter(Uri uri, String account, String accountType) {
		return uri.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME, account)
				.appendQueryParameter(Calendars.ACCOUNT_TYPE, accountType).build();
	}
	
	/**
	 * For each calendar id stored by ConferenceDAO, deletes that calendar's events and then passes
	 * the id to updateCalender. The success text is shown and returned whatever the number of
	 * deleted rows.
	 */
	public String deleteAccount() {
		StringBuilder sb = new StringBuilder();
		List<Integer> list = ConferenceDAO.getInstance().getConfCalendarIds();
		int deletedCount = 0;
		for (int i = 0; i < list.size(); i++) {
			String calendarId = String.valueOf(list.get(i));
			deletedCount += context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,"calendar_id=?", new String[] { calendarId });
			ConferenceDAO.getInstance().updateCalender(calendarId);
		}

		sb.append("删除日历账户成功！\n");
		sb.append("\n");
		Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();
		return sb.toString();
	}
	
}
