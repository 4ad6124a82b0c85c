package cn.mirero.app.gw.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.home.HomeActivity;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.office.home.NoticeFragment;
import standin.Backend;
import standin.oa.OaServer;

/** The push jobs from the app's start: PullService behind the settings' push switch, the push service's messages. */
@RunWith(AppTestRunner.class)
public class PushTest {

	@Test
	public void pushSwitchPollsUnpushedMessagesIntoNotificationsThatOpenTheirPage() throws Exception {
		HomeActivity home = App.home();
		Backend b = Host.backend();
		AlarmManager am = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
		assertEquals("the switch is off after a launch: nothing polls", 0, pullAlarms(am));

		home.findViewById(R.id.home_table_setting).performClick();
		CheckBox push = pushSwitch(home);
		assertFalse(push.isChecked());
		long polls = polls(b);
		push.performClick();
		assertTrue("switched on, PullService polls", Host.waitFor(() -> polls(b) > polls, 5000));
		assertEquals(1, pullAlarms(am));
		push.performClick();
		Host.waitFor(() -> true, 0);
		assertEquals("switched off, no poll is armed", 0, pullAlarms(am));

		push.performClick();
		home.onBackPressed();
		OaServer oa = OaServer.current();
		oa.addPush("lisi", "JTOA", "新公告：年会安排", "wdappoa://notice?type=0");
		oa.addPush("lisi", "JTOA", "请查看办公首页", "wdappoa://officehome");
		App.enter(App.loginScreen(home), "lisi", App.PASSWORD);
		App.waitFor(OfficeFragmentActivity.class, 15000);
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue("a notification for each message", Host.waitFor(
				() -> texts(nm).contains("新公告：年会安排") && texts(nm).contains("请查看办公首页"), 10000));

		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if ("新公告：年会安排".equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
				n.contentIntent.send();
			}
		}
		OfficeFragmentActivity opened = App.waitFor(OfficeFragmentActivity.class, 5000);
		assertTrue("the notice page of the office home", Host.waitFor(() -> opened.getSupportFragmentManager()
				.findFragmentById(R.id.main_content_frame) instanceof NoticeFragment, 5000));
	}

	private static CheckBox pushSwitch(HomeActivity home) throws Exception {
		Host.waitFor(() -> home.findViewById(R.id.settings_listview) != null
				&& ((ListView) home.findViewById(R.id.settings_listview)).getChildCount() > 3, 3000);
		ListView list = home.findViewById(R.id.settings_listview);
		return list.getChildAt(3).findViewById(R.id.settings_listitem_check);
	}

	private static long polls(Backend b) {
		return b.seen.stream().filter(r -> r.path.endsWith("/message/unpush.html")).count();
	}

	private static int pullAlarms(AlarmManager am) {
		int n = 0;
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (a.operation != null && PullService.class.getName().equals(
					shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
				n++;
			}
		}
		return n;
	}

	private static List<String> texts(NotificationManager nm) {
		List<String> out = new ArrayList<>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			out.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		return out;
	}
}
