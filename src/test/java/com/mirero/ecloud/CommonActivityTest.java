/*
 * Drives the IM settings screen (CommonActivity), which is reached from the office home's "me" tab
 * through an intermediate settings activity, using the App helpers to tap views and wait for each
 * activity a tap starts. The shared imSettings helper walks that route and stores the intermediate
 * activity in a one-element array, so a caller can finish it later. The language helper reuses
 * imSettings and returns the office home that comes up after the switch. The first test sets font
 * size, chat background and language and checks them in a chat with a logged-in peer. The second
 * refreshes contacts after a user is added to the IM services, and the third sets the
 * "invaliduser" preference and checks that the background screen finishes.
 */
package com.mirero.ecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.OrganizationDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.Peer;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import standin.im.Services;

/** The IM settings (万信设置) of the office home's settings: the chats' look and language, contacts. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CommonActivityTest {

	@Test
	public void fontSizeBackgroundAndLanguageOfTheChats() throws Exception {
		// The peer stays logged in as 1002 for the whole scenario, including both language
		// switches, and try-with-resources closes it at the end.
		try (Peer lisi = Peer.login("lisi", 1002)) {
			OfficeFragmentActivity office = App.login();
			App.tab(office, R.id.bottom_tab_chat);
			ListView chats = office.findViewById(R.id.lv_conversation);
			// A one-element holder that imSettings fills with the intermediate settings activity,
			// so that activity can be finished directly later.
			Activity[] settings = new Activity[1];
			CommonActivity common = imSettings(office, settings);

			common.findViewById(R.id.font_size_layout).performClick();
			// The font size row opens a list dialog; picking "大" must then show in the row's own
			// texts.
			App.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_listview), "大");
			assertTrue(App.texts(common.findViewById(R.id.font_size_layout)).contains("大"));

			// the background picker: while it is in front (the screens under it stop, as on a device)
			// a message comes in as to an app in use, with no status-bar notification
			common.findViewById(R.id.chat_bg_layout).performClick();
			ChatSettingActivity background = App.waitFor(ChatSettingActivity.class, 3000);
			background.findViewById(R.id.default_bg_layout).performClick();
			ChatBgSelectActivity picker = App.waitFor(ChatBgSelectActivity.class, 3000);
			// The four activities lying under the picker; stopping each through Instrumentation
			// puts them in the state a device would give covered screens before the message
			// arrives.
			Activity[] covered = { office, settings[0], common, background };
			Instrumentation host = InstrumentationRegistry.getInstrumentation();
			for (Activity a : covered) {
				host.callActivityOnStop(a);
			}
			lisi.say(1001, null, "今天开会吗");
			// The message must reach the chat list within 10 s, while notified must stay false for
			// the full 2 s window; a false result from waitFor means the condition never held in
			// that time.
			assertTrue(Host.waitFor(() -> App.rows(chats).toString().contains("今天开会吗"), 10000));
			assertFalse(Host.waitFor(CommonActivityTest::notified, 2000));
			// Restart and start run in the same order as the stops, so every covered screen is
			// live again before the picker is touched.
			for (Activity a : covered) {
				host.callActivityOnRestart(a);
				host.callActivityOnStart(a);
			}

			// the second built-in background, kept when the background screen is opened again
			picker.findViewById(R.id.default_chat_bg1).performClick();
			picker.findViewById(R.id.btn_back).performClick();
			App.front();
			background.findViewById(R.id.btn_back).performClick();
			App.front();
			common.findViewById(R.id.chat_bg_layout).performClick();
			App.waitFor(ChatSettingActivity.class, 3000).findViewById(R.id.btn_back).performClick();
			App.front();
			common.findViewById(R.id.btn_back).performClick();
			App.front();
			// The intermediate settings activity is not backed out of here; it is finished through
			// the holder instead.
			settings[0].finish();
			App.front();

			// the chat: large text on the chosen background
			App.tab(office, R.id.bottom_tab_chat);
			App.tapRow(chats, "李四");
			ChatActivity chat = App.waitFor(ChatActivity.class, 3000);
			View screen = chat.findViewById(R.id.chatRelativeLayout);
			// The chat layout's background must be built from chat_bg_default1, the drawable the
			// default_chat_bg1 choice leads to.
			assertEquals(R.drawable.chat_bg_default1, shadowOf(screen.getBackground()).getCreatedFromResId());
			ListView messages = chat.findViewById(R.id.listview);
			// getView with no recycled view builds a fresh row for the message's adapter position,
			// so the check works whether or not that row is on screen.
			View row = messages.getAdapter().getView(App.row(messages, "今天开会吗"), null, messages);
			// The "大" choice is expected to give 25sp, converted with the chat's display metrics;
			// for example, with a scaled density of 2 the expected text size is 50 px.
			float large = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25,
					chat.getResources().getDisplayMetrics());
			assertEquals(large, ((TextView) row.findViewById(R.id.tvChatContent)).getTextSize(), 0.01);
			chat.finish();
			App.front();

			// English: the app's main screen comes again in it, and so do a chat and these settings
			OfficeFragmentActivity again = language(office, settings, "English");
			App.tab(again, R.id.bottom_tab_chat);
			assertTrue(App.texts(again.findViewById(R.id.lv_conversation).getRootView()).contains("Chats"));
			// The decor view's text lists the bottom tab labels in order, one per line, so this
			// checks every tab in English.
			assertTrue(App.texts(again.getWindow().getDecorView()).contains("Home\nChats\nContacts\nServices\nMe\n"));
			App.tapRow(again.findViewById(R.id.lv_conversation), "李四");
			chat = App.waitFor(ChatActivity.class, 3000);
			assertTrue(App.texts(chat.getWindow().getDecorView()).contains("Pull down to load earlier messages"));
			chat.finish();
			App.front();
			// The whole screen text is used as the assertion message, so a failure shows what was
			// on screen.
			String english = App.texts(imSettings(again, settings).getWindow().getDecorView());
			assertTrue(english, english.contains("IM settings\n") && english.contains("Font size\nLarge\nChat background\nLanguage"));

			// and back to Chinese
			again = language(again, settings, "中文");
			App.tab(again, R.id.bottom_tab_chat);
			assertTrue(App.texts(again.getWindow().getDecorView()).contains("首页\n万信\n通讯录\n服务\n我\n"));
			String chinese = App.texts(imSettings(again, settings).getWindow().getDecorView());
			assertTrue(chinese, chinese.contains("万信设置\n") && chinese.contains("字体大小\n大\n聊天背景\n语言"));
		}
	}

	/** Chooses the language in 万信设置: the office home comes again. */
	private static OfficeFragmentActivity language(OfficeFragmentActivity office, Activity[] settings, String name)
			throws Exception {
		imSettings(office, settings).findViewById(R.id.language_bg_layout).performClick();
		LanguageSettingActivity language = App.waitFor(LanguageSettingActivity.class, 3000);
		App.tapRow(language.findViewById(R.id.lang_listview), name);
		// The tapped row is confirmed with the screen's function_text_button, after which the
		// helper waits up to 3 s for an OfficeFragmentActivity.
		language.findViewById(R.id.function_text_button).performClick();
		return App.waitFor(OfficeFragmentActivity.class, 3000);
	}

	@Test
	public void refreshContactsBringsANewColleague() throws Exception {
		OfficeFragmentActivity office = App.login();
		// User 1005 exists only in the IM services and not yet on the device; the finally block
		// removes the user whatever the outcome.
		Services.current().addUser(1005, "sunqi", "孙七", 2);
		try {
			CommonActivity common = imSettings(office, new Activity[1]);
			common.findViewById(R.id.setting_refresh_contact).performClick();
			// The refresh first asks for confirmation, and the positive button starts it.
			AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The refresh is done once OrganizationDAO knows the new user's name, which is checked
			// for up to 15 s.
			assertTrue(Host.waitFor(() -> "孙七".equals(OrganizationDAO.getInstance().getEmployeeName(1005)), 15000));
			common.findViewById(R.id.btn_back).performClick();
			App.front();
			// Once back out of CommonActivity, the activity in front is the intermediate settings
			// screen; it is finished so the office home returns.
			App.front().finish();
			App.front();
			App.tab(office, R.id.bottom_tab_contacts);
			ListView list = office.findViewById(R.id.lv_deptview);
			((EditText) office.findViewById(R.id.et_search)).setText("孙七");
			office.findViewById(R.id.search_button).performClick();
			// A search result row joins the name, the user code in brackets and the department.
			assertTrue(Host.waitFor(() -> App.rows(list).toString().contains("孙七 (sunqi) 研发部"), 5000));
		} finally {
			Services.current().removeUser(1005);
		}
	}

	/** Whether the status bar tells of the message (the service's own notification or another). */
	private static boolean notified() {
		// Two places are checked: the foreground notification of the running CommunicationService,
		// and every notification held by NotificationManager.
		Notification shown = shadowOf(Host.running(CommunicationService.class)).getLastForegroundNotification();
		// String.valueOf turns a null ticker into "null", so a notification with no ticker text
		// counts as not telling of the message.
		boolean told = shown != null && String.valueOf(shown.tickerText).contains("今天开会吗");
		for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// A single match among all posted notifications is enough to make the result true.
			told |= String.valueOf(n.tickerText).contains("今天开会吗");
		}
		return told;
	}

	/** From the office home's "me" tab: settings, then 万信设置 (IMManager.openIMSetting). */
	@Test
	public void theBackgroundScreenClosesOnceTheImServerTurnedTheUserDown() throws Exception {
		// Javadoc above this test describes the imSettings route it uses.
		OfficeFragmentActivity office = App.login();
		CommonActivity common = imSettings(office, new Activity[1]);
		// the mark the IM service keeps when the server turns its login down
		office.getSharedPreferences("com.mirero.ecloud", Context.MODE_PRIVATE).edit().putBoolean("invaliduser", true)
				.commit();
		// The flag is committed before the tap, so ChatSettingActivity reads it as it starts and
		// is already finishing when waitFor returns it.
		common.findViewById(R.id.chat_bg_layout).performClick();
		assertTrue(App.waitFor(ChatSettingActivity.class, 3000).isFinishing());
	}

	/**
	 * Each call walks me tab, rl_setup, then ll_ctx_setting, and overwrites settings[0] with
	 * whatever activity App.follow reports after the rl_setup tap.
	 */
	private static CommonActivity imSettings(OfficeFragmentActivity office, Activity[] settings) throws Exception {
		App.tab(office, R.id.bottom_tab_oneself);
		office.findViewById(R.id.rl_setup).performClick();
		settings[0] = App.follow(3000);
		settings[0].findViewById(R.id.ll_ctx_setting).performClick();
		return App.waitFor(CommonActivity.class, 3000);
	}
}
