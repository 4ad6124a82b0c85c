/*
 * Turns the alarm broadcast into one notification. It first checks the action and the schedule_id
 * extra, then loads the schedule for the logged-in user through ScheduleDAO. It builds the text
 * from the start time and the title, and attaches a PendingIntent that starts
 * ScheduleDetailActivity with the same schedule_id.
 */
package com.mirero.ecloud.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.schedule.activity.ScheduleDetailActivity;
import com.mirero.ecloud.store.ScheduleDAO;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日程提醒
 * Receives the alarm that ScheduleDAO.setAlarm sets for a schedule (action "schedule_notice",
 * extras schedule_id and notice_type) and shows a reminder that opens the schedule. A schedule
 * deleted since the alarm was set shows nothing.
 */
public class AlarmReceiver extends BroadcastReceiver {

	public static final String ACTION_SCHEDULE_NOTICE = "schedule_notice";

	/**
	 * Reminders share this notification id, so only the latest one is shown.
	 */
	private static final int NOTIFICATION_ID = 120;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast with any other action returns at once, and so does one with no action,
		// because equals(null) is false.
		if (!ACTION_SCHEDULE_NOTICE.equals(intent.getAction())) {
			return;
		}
		String scheduleId = intent.getStringExtra("schedule_id");
		int userid = ECloudApp.getAppInstance().getLoginInfo().getUserid();
		// A userid of 0 is taken as no logged-in user, so no database lookup is made.
		if (scheduleId == null || userid == 0) {
			return;
		}
		ScheduleModel model = ScheduleDAO.getInstance().queryScheduleByID(scheduleId, userid);
		// A missing row and a model without a schedule id both stop here, and no notification is
		// shown.
		if (model == null || model.getScheduleId() == null) {
			return;
		}
		// Two-digit month and day, then 24-hour hour and minute, formatted in the device's default
		// time zone.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		// starttime is in seconds. The 1000L literal makes the product a long; an int product
		// would overflow for any starttime above 2,147,483.
		String content = format.format(new Date(model.getStarttime() * 1000L)) + " " + model.getTitle();

		Intent detail = new Intent(context, ScheduleDetailActivity.class);
		detail.putExtra("schedule_id", scheduleId);
		// A new task is required because the activity is started from a receiver's context, not
		// from an activity.
		detail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The schedule's row id is the request code, so each schedule keeps its own PendingIntent.
		// FLAG_UPDATE_CURRENT puts the new extras into an existing PendingIntent with the same id
		// instead of keeping the old ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context, model.getId(), detail,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Notification noti = builder.setWhen(System.currentTimeMillis())
				.setContentTitle(context.getString(R.string.schedule_notice_title))
				.setContentText(content)
				.setTicker(content)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setSmallIcon(R.drawable.ic_notificatioin)
				.setContentIntent(contentIntent).build();
		// Auto-cancel removes the notification once the user taps it.
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, noti);
	}
}
