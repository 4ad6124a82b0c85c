/*
 * Drives the chat tab of the logged-in office home while peers log in as other users and send
 * messages, then reads the tab's rows as text. The first test checks order and unread counts, the
 * long-press menu, local search and the network warning bar. The second checks that a message
 * arriving while the home is stopped posts a notification, and that tapping it brings back the
 * chat list. Each peer is opened in try-with-resources, so it is closed when the test ends. The
 * helper network replaces the connectivity state and then broadcasts it.
 */
package com.mirero.ecloud.im.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.Peer;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;

/** The office home's chat tab (IndexConversationFragment) with two other users chatting in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ConversationFragmentTest {

	@Test
	public void listsChatsUpdatesSearchesPinsDeletesAndShowsTheReloginBar() throws Exception {
		try (Peer lisi = Peer.login("lisi", 1002); Peer wangwu = Peer.login("wangwu", 1003)) {
			OfficeFragmentActivity office = App.login();
			App.tab(office, R.id.bottom_tab_chat);
			ListView chats = office.findViewById(R.id.lv_conversation);

			lisi.say(1001, null, "你好张三");
			// The first chat must be listed before the sleep starts, so its time is fixed earlier
			// than the second chat's.
			assertTrue(Host.waitFor(() -> App.rows(chats).toString().contains("你好张三"), 10000));
			Thread.sleep(1100); // a later second: the newer chat goes first
			wangwu.say(1001, null, "周会改到三点");
			wangwu.say(1001, null, "记得带电脑");
			assertTrue(Host.waitFor(() -> App.rows(chats).toString().contains("记得带电脑"), 10000));
			List<String> rows = App.rows(chats);
			// Each row reads time, sender, unread count and last text. wangwu sent two messages,
			// so its count is 2, and it sorts first because its last message is at least a second
			// newer; lisi sent one, so its count is 1. The row text is the failure message.
			assertTrue(rows.get(0), rows.get(0).matches("\\d\\d:\\d\\d 王五 2 记得带电脑"));
			assertTrue(rows.get(1), rows.get(1).matches("\\d\\d:\\d\\d 李四 1 你好张三"));

			// pinned, the older chat goes on top; then the other one is deleted
			menu(chats, "李四", "置顶会话");
			assertTrue(App.rows(chats).get(0).contains("李四"));
			menu(chats, "王五", "删除会话");
			// Only the pinned row is left after the delete.
			assertEquals(1, App.rows(chats).size());

			// local search over subjects and last messages
			EditText search = office.findViewById(R.id.et_search);
			search.setText("你好");
			office.findViewById(R.id.search_button).performClick();
			// The condition is already true, so the call is made for what the wait itself does
			// between steps, not for its result.
			Host.waitFor(() -> true, 0);
			ExpandableListView found = office.findViewById(R.id.listView_search);
			// Results show in a separate expandable list, so the checks look at its visibility and
			// texts, not at the chat list.
			assertEquals(View.VISIBLE, found.getVisibility());
			assertTrue(App.texts(found).contains("你好张三"));

			// the network goes, the relogin bar shows; it comes back, the app logs in again and the bar goes
			View bar = office.findViewById(R.id.net_warn_layout);
			network(false);
			// The bar has 5 s to show after the loss. Hiding it needs a full relogin, so that wait
			// gets 15 s.
			assertTrue(Host.waitFor(() -> bar.getVisibility() == View.VISIBLE, 5000));
			assertTrue(App.texts(bar), App.texts(bar).contains("网络连接已断开"));
			network(true);
			assertTrue(Host.waitFor(() -> bar.getVisibility() == View.GONE, 15000));
		}
	}

	@Test
	public void aChatNotificationOpensTheChats() throws Exception {
		try (Peer lisi = Peer.login("lisi", 1002)) {
			OfficeFragmentActivity office = App.login();
			App.awaitIm();
			// the user leaves the app (home key): the office home stops, what comes in is notified
			Instrumentation host = InstrumentationRegistry.getInstrumentation();
			// Pause and then stop, in the order the platform uses, so the home is stopped when the
			// message arrives.
			host.callActivityOnPause(office);
			host.callActivityOnStop(office);
			lisi.say(1001, null, "下午开会");
			NotificationManager nm = (NotificationManager) office.getSystemService(Context.NOTIFICATION_SERVICE);
			// A one-element array lets the lambda record the match, since a captured local must be
			// effectively final. When several notifications carry the text, the last one scanned
			// is kept.
			Notification[] chat = new Notification[1];
			assertTrue(Host.waitFor(() -> {
				for (Notification n : shadowOf(nm).getAllNotifications()) {
					if ("下午开会".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
						chat[0] = n;
					}
				}
				return chat[0] != null;
			}, 10000));
			// its tap takes the launcher's chat route to the chat tab, not the splash of a fresh start
			chat[0].contentIntent.send();
			// A new office activity must appear within 5 s, and its chat list must be on screen
			// within 3 s after that.
			OfficeFragmentActivity opened = App.waitFor(OfficeFragmentActivity.class, 5000);
			assertTrue(Host.waitFor(() -> opened.findViewById(R.id.lv_conversation) != null
					&& opened.findViewById(R.id.lv_conversation).isShown(), 3000));
		}
	}

	/** Long-presses the chat's row and picks an entry of its menu. */
	private static void menu(ListView chats, String chat, String entry) throws Exception {
		App.longPressRow(chats, chat);
		// The long-press is expected to open a dialog at once, taken as the most recent one shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		App.tapRow(dialog.findViewById(R.id.dialog_content_listview), entry);
		// The test goes on only once the dialog has closed, which shows the chosen entry was
		// handled.
		assertTrue(Host.waitFor(() -> !dialog.isShowing(), 1000));
	}

	/**
	 * Sets Wi-Fi up or down and mobile always down, then sends the connectivity broadcast so
	 * receivers read the new state. The state must be in place before the broadcast, or receivers
	 * would read the old one.
	 */
	private static void network(boolean up) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
		// When the network is down, the active network is null rather than a disconnected Wi-Fi
		// entry.
		shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
