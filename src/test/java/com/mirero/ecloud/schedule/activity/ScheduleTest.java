/*
 * Exercises schedules end to end: publishing one through the IM server, its reminder alarm and
 * notification, and deleting it. It then covers schedules a peer creates or moves, which must show
 * up as a chat row, a notification and list entries. Alarms are found in the shadow alarm manager
 * by the "schedule_notice" action of their pending intent, and notifications are found by title
 * through notice. The peer sends times in epoch seconds, while alarm trigger times are epoch
 * milliseconds, so expected values are multiplied by 1000.
 */
package com.mirero.ecloud.schedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirero.ecloud.communication.protocol.outgoing.Out0102;
import com.mirero.ecloud.im.fragment.MainFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.Peer;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;

/**
 * Schedules from the IM main screen's "我的" page (the screen the first commit's MyFragment lives
 * in, which nothing in the app opens; a run opens it itself): published through the IM server,
 * reminded by the alarm it sets, deleted.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ScheduleTest {

	@Test
	public void publishesGetsTheReminderAndDeletes() throws Exception {
		OfficeFragmentActivity office = App.login();
		MainFragmentActivity main = (MainFragmentActivity) App.start(new Intent(office, MainFragmentActivity.class));
		((RadioButton) main.findViewById(R.id.im_main_tab_my)).setChecked(true);
		// The condition is already true, so the call is made for what the wait itself does before
		// the grid is read.
		Host.waitFor(() -> true, 0);
		// The "日程" entry of the menu grid opens the schedule list.
		App.tapRow(main.findViewById(R.id.menu_grid_view), "日程");
		ScheduleListActivity schedules = App.waitFor(ScheduleListActivity.class, 3000);
		ListView list = schedules.findViewById(R.id.schedule_lv);

		// a new one, starting at the next full hour, reminded ten minutes before
		schedules.findViewById(R.id.function_text_button).performClick();
		PublishScheduleActivity publish = App.waitFor(PublishScheduleActivity.class, 3000);
		((EditText) publish.findViewById(R.id.schedule_title_et)).setText("周会");
		publish.findViewById(R.id.schedule_type_tv).performClick();
		// The type field opens a list dialog of reminder choices, and the ten-minutes-ahead entry
		// is picked by its text.
		App.tapRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "提前10分钟");
		publish.findViewById(R.id.function_text_button).performClick();
		// The publish screen is expected to close after the save, so finishing is polled for up to
		// 10 s.
		assertTrue(Host.waitFor(publish::isFinishing, 10000));
		App.front();
		assertTrue(Host.waitFor(() -> App.rows(list).toString().contains("周会"), 5000));

		// the reminder: the alarm goes off ten minutes before the start and tells of it
		Calendar start = Calendar.getInstance();
		// The test never sets a start on the form, so the expected start is the next full hour:
		// one hour is added and the smaller fields are zeroed. For example, 14:37:12 gives
		// 15:00:00 and a reminder at 14:50:00.
		start.add(Calendar.HOUR_OF_DAY, 1);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		AlarmManager alarms = (AlarmManager) schedules.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm reminder = null;
		// When several schedule alarms exist, the last one listed is kept.
		for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
			if ("schedule_notice".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				reminder = a;
			}
		}
		assertNotNull(reminder);
		// Ten minutes before the start is 600000 ms earlier.
		assertEquals(start.getTimeInMillis() - 10 * 60 * 1000, reminder.triggerAtTime);
		// Sending the pending intent directly plays the part of the alarm going off.
		reminder.operation.send();
		// The reminder text is the start as month-day and hour:minute, then a space and the title.
		String told = new SimpleDateFormat("MM-dd HH:mm").format(start.getTime()) + " 周会";
		// reminderText returns null until the reminder is posted, so the comparison simply fails
		// until then.
		assertTrue(Host.waitFor(() -> told.equals(reminderText()), 5000));

		// deleted from its detail, on the server's word
		App.tapRow(list, "周会");
		ScheduleDetailActivity detail = App.waitFor(ScheduleDetailActivity.class, 3000);
		detail.findViewById(R.id.delete_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Finishing of the detail screen is polled for up to 10 s after the confirmation.
		assertTrue(Host.waitFor(detail::isFinishing, 10000));
		App.front();
		// The list is expected to be empty as soon as it is back in front.
		assertTrue(App.rows(list).isEmpty());
	}

	@Test
	public void aColleaguesScheduleIsNotifiedAndInTheChatList() throws Exception {
		try (Peer lisi = Peer.login("lisi", 1002)) {
			OfficeFragmentActivity office = App.login();
			App.awaitIm();
			App.tab(office, R.id.bottom_tab_chat);
			ListView chats = office.findViewById(R.id.lv_conversation);
			Calendar start = Calendar.getInstance();
			start.add(Calendar.DAY_OF_MONTH, 1);
			start.set(Calendar.HOUR_OF_DAY, 10);
			// Epoch seconds as an int: tomorrow at 10 o'clock, keeping the current minutes and
			// seconds.
			int at = (int) (start.getTimeInMillis() / 1000);
			// The peer sends a one-hour schedule addressed to this user alone (receiver 1001).
			lisi.send(new Out0102(1002, "1002-review", "方案评审", "带上方案", "", at, at + 3600, 0, 1, new int[] { 1001 }));

			// the chat list's schedule row, with the notice and one unread
			assertTrue(Host.waitFor(() -> App.rows(chats).toString().contains("日程助手 1 李四创建了新日程 标题:方案评审"), 10000));

			// the notification tells who and what, and its tap opens the list on the schedule's day
			Notification notice = notice("李四创建了新日程");
			// The title names the creator and the action; the text carries the schedule title.
			assertNotNull(notice);
			assertEquals("标题:方案评审", String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT)));
			notice.contentIntent.send();
			ScheduleListActivity schedules = App.waitFor(ScheduleListActivity.class, 3000);
			// The list opens on the schedule's day, formatted year-month-day, not on today.
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(start.getTime()),
					((TextView) schedules.findViewById(R.id.schedule_date_tv)).getText().toString());
			assertTrue(App.rows(schedules.findViewById(R.id.schedule_lv)).toString().contains("方案评审"));

			// once shown, the row's unread count is gone; the row opens the list
			schedules.finish();
			App.front();
			// The same row text without the 1 shows that the unread count has been cleared.
			assertTrue(Host.waitFor(() -> App.rows(chats).toString().contains("日程助手 李四创建了新日程 标题:方案评审"), 5000));
			// Tapping the row opens the schedule list again.
			App.tapRow(chats, "日程助手");
			schedules = App.waitFor(ScheduleListActivity.class, 3000);
			assertTrue(App.rows(schedules.findViewById(R.id.schedule_lv)).toString().contains("方案评审"));
		}
	}

	@Test
	public void aLongScheduleShowsThreeLinesThatTheToggleOpensAndCloses() throws Exception {
		try (Peer lisi = Peer.login("lisi", 1002)) {
			App.login();
			App.awaitIm();
			Calendar start = Calendar.getInstance();
			start.add(Calendar.DAY_OF_MONTH, 1);
			int at = (int) (start.getTimeInMillis() / 1000);
			// The content is ten lines joined by newlines, more than the three shown when folded.
			lisi.send(new Out0102(1002, "1002001", "年度计划", "一\n二\n三\n四\n五\n六\n七\n八\n九\n十", "", at, at + 3600, 0, 1,
					new int[] { 1001 }));
			assertTrue(Host.waitFor(() -> notice("李四创建了新日程") != null, 10000));
			notice("李四创建了新日程").contentIntent.send();
			App.tapRow(App.waitFor(ScheduleListActivity.class, 3000).findViewById(R.id.schedule_lv), "年度计划");
			ScheduleDetailActivity detail = App.waitFor(ScheduleDetailActivity.class, 3000);
			TextView content = detail.findViewById(R.id.content_text);
			View more = detail.findViewById(R.id.more_view);
			// ten lines show folded to three under the "展开" toggle, which opens them and folds them again
			assertTrue(Host.waitFor(() -> more.getVisibility() == View.VISIBLE, 5000));
			// This condition never holds, so the call is a fixed 100 ms pause before heights are
			// read.
			Host.waitFor(() -> false, 100);
			int folded = content.getHeight();
			// Folded to three lines, the height stays under four line heights.
			assertTrue(folded < 4 * content.getLineHeight());
			more.performClick();
			Host.waitFor(() -> false, 100);
			assertTrue(content.getHeight() > folded);
			more.performClick();
			Host.waitFor(() -> false, 100);
			// Folding again must give back exactly the first height.
			assertEquals(folded, content.getHeight());
		}
	}

	@Test
	public void aMovedScheduleIsRemindedOnlyAtItsNewStart() throws Exception {
		try (Peer lisi = Peer.login("lisi", 1002)) {
			App.login();
			App.awaitIm();
			Calendar start = Calendar.getInstance();
			start.add(Calendar.DAY_OF_MONTH, 1);
			int at = (int) (start.getTimeInMillis() / 1000);
			// reminded ten minutes before; then lisi moves it an hour later
			lisi.send(new Out0102(1002, "1002-moved", "周会", "", "", at, at + 3600, 2, 1, new int[] { 1001 }));
			assertTrue(Host.waitFor(() -> notice("李四创建了新日程") != null, 10000));
			// Same id, with start and end each one hour later. The notice title changes from
			// created to modified.
			lisi.send(new Out0102(1002, "1002-moved", "周会", "", "", at + 3600, at + 7200, 2, 2, new int[] { 1001 }));
			assertTrue(Host.waitFor(() -> notice("李四修改了日程") != null, 10000));
			// Collects the trigger time of every schedule alarm, so a reminder left for the old
			// start would show up as a second entry.
			List<Long> reminders = new ArrayList<>();
			for (ScheduledAlarm a : shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
				if ("schedule_notice".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
					reminders.add(a.triggerAtTime);
				}
			}
			// Only the new start's reminder may remain: (at + 3600) seconds times 1000, less
			// 600000 ms. The 1000L makes the product a long, since a second count near 1.7 billion
			// times 1000 overflows int.
			assertEquals(List.of((at + 3600) * 1000L - 10 * 60 * 1000), reminders);
		}
	}

	@Test
	public void openingOneScheduleLeavesTheOneNotShownUnread() throws Exception {
		try (Peer lisi = Peer.login("lisi", 1002)) {
			App.login();
			App.awaitIm();
			Calendar start = Calendar.getInstance();
			start.add(Calendar.DAY_OF_MONTH, 1);
			int at = (int) (start.getTimeInMillis() / 1000);
			// one tomorrow, one two days later, whose notice opens the list on its own day
			lisi.send(new Out0102(1002, "1002011", "早会", "", "", at, at + 3600, 0, 1, new int[] { 1001 }));
			assertTrue(Host.waitFor(() -> notice("李四创建了新日程") != null, 10000));
			// The second schedule starts 2 × 86400 s, two days, after the first.
			lisi.send(new Out0102(1002, "1002012", "周报", "", "", at + 2 * 86400, at + 2 * 86400 + 3600, 0, 1, new int[] { 1001 }));
			// the notice is replaced (cancelled, then posted again), so it can be missing for a moment
			assertTrue(Host.waitFor(() -> {
				Notification n = notice("李四创建了新日程");
				return n != null && "标题:周报".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
			}, 10000));
			// The tap opens the list on the second schedule's day.
			notice("李四创建了新日程").contentIntent.send();
			ScheduleListActivity schedules = App.waitFor(ScheduleListActivity.class, 3000);
			ListView list = schedules.findViewById(R.id.schedule_lv);
			App.tapRow(list, "周报");
			// Only the second schedule is opened; its detail is closed at once.
			App.waitFor(ScheduleDetailActivity.class, 3000).finish();
			App.front();
			((RadioButton) schedules.findViewById(R.id.schedule_tab_unread)).setChecked(true);
			// The first schedule, never opened, is expected on the unread tab.
			assertTrue(App.rows(list).toString().contains("早会"));
		}
	}

	/**
	 * Returns the first posted notification whose title equals the given one, or null.
	 * String.valueOf turns a missing title into the text "null", so the comparison never throws.
	 */
	private static Notification notice(String title) {
		for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				return n;
			}
		}
		return null;
	}

	private static String reminderText() {
		Notification n = notice("日程提醒");
		// Null until a notification titled "日程提醒" is posted.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
