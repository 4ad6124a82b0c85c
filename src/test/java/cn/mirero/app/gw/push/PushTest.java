/*
 * Exercises the app's push paths. A settings switch arms or cancels an alarm that starts
 * PullService. PullService polls the backend's unpush endpoint and stores the interval the server
 * returns, and messages queued on OaServer become notifications after a login. Messages handed to
 * the push intent service also post notifications, and tapping one opens its page, through the
 * login screen when no user is logged in. The helpers count unpush requests in the backend's
 * request log, count alarms whose PendingIntent targets PullService, list the notifications'
 * texts, and tap a notification by sending its content intent.
 */
package cn.mirero.app.gw.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.view.framework.home.HomeActivity;
import cn.mirero.app.gw.view.framework.home.LoadingActivity;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.office.home.NoticeFragment;
import com.umeng.message.UmengBaseIntentService;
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
		// The poll count is recorded before switching on, so only a new unpush request passes the
		// wait below.
		long polls = polls(b);
		push.performClick();
		assertTrue("switched on, PullService polls", Host.waitFor(() -> polls(b) > polls, 5000));
		// its answer taken (the server's interval stored, the poll armed again with it)
		assertTrue(Host.waitFor(() -> home.getSharedPreferences("PullService", Context.MODE_PRIVATE).getInt("interval", 0) == 60, 10000));
		assertEquals(1, pullAlarms(am));
		push.performClick();
		Host.waitFor(() -> true, 0);
		assertEquals("switched off, no poll is armed", 0, pullAlarms(am));

		// The switch is turned back on before leaving, so polling runs for the next login.
		push.performClick();
		home.onBackPressed();
		OaServer oa = OaServer.current();
		oa.addPush("lisi", "JTOA", "请查看办公首页", "wdappoa://officehome");
		// Two messages for one user in the same group.
		oa.addPush("lisi", "JTOA", "新公告：年会安排", "wdappoa://notice?type=0");
		App.enter(App.loginScreen(home), "lisi", App.PASSWORD);
		App.waitFor(OfficeFragmentActivity.class, 15000);
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue("one notification for the group, with its newest message", Host.waitFor(
				() -> texts(nm).contains("新公告：年会安排"), 10000));
		// Exactly one notification exists, holding the newer of the two messages.
		assertEquals(List.of("新公告：年会安排"), texts(nm));

		// The message's link carries "type=0", and the tap must land on the office home's
		// NoticeFragment.
		tap(home, "新公告：年会安排");
		OfficeFragmentActivity opened = App.waitFor(OfficeFragmentActivity.class, 5000);
		assertTrue("the notice page of the office home", Host.waitFor(() -> opened.getSupportFragmentManager()
				.findFragmentById(R.id.main_content_frame) instanceof NoticeFragment, 5000));
	}

	@Test
	public void pushServiceMessageOpensItsUrlInTheBrowserAfterLoginOrAtOnce() throws Exception {
		HomeActivity home = App.home();
		// Makes the app look already running, so the tap is handled as for a running app.
		running(home);
		String page = "https://app.corp.example/oa3v/page.html?id=admin-guide";
		UmengBaseIntentService.deliver(home, message("行政服务指南", "wdappoa://officehome?url=" + page));
		tap(home, "行政服务指南");
		// Nobody is logged in yet, so the tap leads to the login screen first, and the page in the
		// link's url parameter opens only after login.
		App.enter(App.waitFor(LoginActivity.class, 5000), App.USER, App.PASSWORD);
		assertEquals("opened after login", page, loaded(App.waitFor(BrowserActivity.class, 15000)));

		// Now logged in, a message whose link is a plain https address opens in the browser with
		// no login step.
		UmengBaseIntentService.deliver(home, message("年度技术大会", "https://app.corp.example/oa3v/page.html?id=advert"));
		tap(home, "年度技术大会");
		assertEquals("opened at once when logged in", "https://app.corp.example/oa3v/page.html?id=advert",
				loaded(App.waitFor(BrowserActivity.class, 5000)));
	}

	@Test
	public void pushSwitchedOffBeforeThePollsAnswerArmsNoPoll() throws Exception {
		HomeActivity home = App.home();
		AlarmManager am = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
		home.findViewById(R.id.home_table_setting).performClick();
		CheckBox push = pushSwitch(home);
		push.performClick();
		assertTrue(Host.waitFor(() -> home.getSharedPreferences("PullService", Context.MODE_PRIVATE).getInt("interval", 0) == 60, 10000));
		// Off, then on and at once off again, so the second poll's answer arrives after the switch
		// is already off.
		push.performClick();
		// on again and off before the poll's answer comes
		push.performClick();
		push.performClick();
		// waitFor returns false on timeout, so the assertion needs three seconds with no
		// PullService alarm.
		assertFalse("the answer after the switch-off arms nothing", Host.waitFor(() -> pullAlarms(am) > 0, 3000));
	}

	@Test
	public void polledMessageWithoutAPageIsShown() throws Exception {
		HomeActivity home = App.home();
		home.findViewById(R.id.home_table_setting).performClick();
		pushSwitch(home).performClick();
		home.onBackPressed();
		// The null link gives a message with no page, which must still post a notification.
		OaServer.current().addPush("lisi", "SJBPT", "请到前台领取包裹", null);
		App.enter(App.loginScreen(home), "lisi", App.PASSWORD);
		App.waitFor(OfficeFragmentActivity.class, 15000);
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Host.waitFor(() -> texts(nm).contains("请到前台领取包裹"), 10000));
	}

	@Test
	public void pushServiceMessageWithoutABadgeOpensItsPage() throws Exception {
		OfficeFragmentActivity office = App.login();
		running(office);
		String page = "https://app.corp.example/oa3v/page.html?id=admin-bus";
		JSONObject message = new JSONObject(message("新班车线路", page));
		// Removing "badge" checks that a message without it still opens its page.
		message.getJSONObject("extra").remove("badge");
		UmengBaseIntentService.deliver(office, message.toString());
		tap(office, "新班车线路");
		assertEquals(page, loaded(App.waitFor(BrowserActivity.class, 5000)));
	}

	/** The address the browser loads. */
	private static String loaded(BrowserActivity browser) throws Exception {
		WebView view = browser.findViewById(R.id.browser);
		// Waits up to three seconds, then reads the last URL even if the wait timed out.
		Host.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null, 3000);
		return shadowOf(view).getLastLoadedUrl();
	}

	/** The host's task list: the app has a task (Robolectric keeps none). */
	private static void running(Context context) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(context, LoadingActivity.class);
		task.topActivity = new ComponentName(context, HomeActivity.class);
		// The list is replaced with this single task, whose base is LoadingActivity and whose top
		// is HomeActivity.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	private static String message(String title, String url) throws Exception {
		// Title, text and ticker all get the same string, so tap() matches it through either title
		// or text.
		return new JSONObject().put("body", new JSONObject().put("title", title).put("text", title).put("ticker", title))
				.put("extra", new JSONObject().put("url", url).put("badge", "1")).toString();
	}

	/** Taps the notification with this title or text (waiting for it to be posted). */
	private static void tap(Context context, String shown) throws Exception {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification[] found = new Notification[1];
		assertTrue("notification " + shown, Host.waitFor(() -> {
			// The loop does not stop at the first match, so the last matching notification is the
			// one tapped. The one-element array lets the lambda hand it out.
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if (shown.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
						|| shown.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
					found[0] = n;
				}
			}
			return found[0] != null;
		}, 5000));
		// Sending the content intent does what a user's tap on the notification does.
		found[0].contentIntent.send();
	}

	private static CheckBox pushSwitch(HomeActivity home) throws Exception {
		Host.waitFor(() -> home.findViewById(R.id.settings_listview) != null
				&& ((ListView) home.findViewById(R.id.settings_listview)).getChildCount() > 3, 3000);
		ListView list = home.findViewById(R.id.settings_listview);
		// The push switch is the checkbox of the settings list's fourth row. The wait above needs
		// more than three rows before reading it.
		return list.getChildAt(3).findViewById(R.id.settings_listitem_check);
	}

	private static long polls(Backend b) {
		// Counts over the whole request log, so callers compare against an earlier count.
		return b.seen.stream().filter(r -> r.path.endsWith("/message/unpush.html")).count();
	}

	private static int pullAlarms(AlarmManager am) {
		int n = 0;
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			// Alarms with no PendingIntent are skipped, and the rest count when their saved intent
			// names PullService.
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
			// String.valueOf turns a missing text into "null" rather than dropping the entry.
			out.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		return out;
	}
}
