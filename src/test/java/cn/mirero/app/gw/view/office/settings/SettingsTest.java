/*
 * Tests the office settings reached from the "me" tab after login: the update check, the
 * auto-login and message-notice switches, the language switch, feedback with a log upload, the
 * feedback list, and clearing caches. settings() logs in and opens the screen. The two open()
 * overloads reopen it, either from a given office or from the "me" tab already in front. Most
 * tests assert on both the widget state and the shared preferences or server records behind it.
 * uploaded() looks for a log upload by name after a saved count.
 */
package cn.mirero.app.gw.view.office.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.utils.FileHelper;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Const;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.Screen;
import cn.mirero.app.gw.view.ServerData;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import standin.oa.OaServer;

/**
 * The jobs of the settings, each opened from the "me" tab after logging in from the launcher (setting
 * the gesture password there and logging in with it: StartTest; the logout: receiver.LogoutTest).
 */
@RunWith(AppTestRunner.class)
public class SettingsTest {

	@Test
	public void updateCheckOffersTheNewerVersion() throws Exception {
		settings();
		Screen.tap("检查更新");
		Screen.see("发现新版本，是否立即更新？");
		Screen.tap("立即更新");
		// Allows ten seconds for the installer intent, longer than the other waits.
		Intent install = Screen.started(10000);
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void autoLoginSwitchTurnsOffWhatWasTurnedOnBefore() throws Exception {
		SettingFragmentActivity settings = settings();
		CompoundButton auto = (CompoundButton) settings.findViewById(R.id.tb_auto_login);
		Screen.tap(auto);
		assertTrue(auto.isChecked());
		// The switch writes its state to the auto-login preferences at once.
		assertTrue(OaApplication.getInstance().spAotuLogin.getBoolean("autoLogin", false));
		Screen.back(settings);

		// After going back, the "me" tab is still in front, so the no-argument open() is enough.
		settings = open();
		CompoundButton again = (CompoundButton) settings.findViewById(R.id.tb_auto_login);
		assertTrue(again.isChecked());
		Screen.tap(again);
		assertFalse(again.isChecked());
		// Reads with a default of true, so the check fails if the key is missing rather than
		// false.
		assertFalse(OaApplication.getInstance().spAotuLogin.getBoolean("autoLogin", true));
	}

	@Test
	public void chatNoticeSwitchTurnsTheSoundAndVibrationOff() throws Exception {
		SettingFragmentActivity settings = settings();
		Screen.tap("消息提醒");
		CompoundButton chat = (CompoundButton) Screen.visible(settings.getWindow().getDecorView(), R.id.tb_chat_notice);
		assertTrue(chat.isChecked());
		Screen.tap(chat);
		assertFalse(((CompoundButton) settings.findViewById(R.id.tb_voice_notice)).isChecked());
		assertFalse(((CompoundButton) settings.findViewById(R.id.tb_shake_notice)).isChecked());
		// With chat notices off, both sub-switches are off and their group is hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.ll_message_layout).getVisibility());
		SharedPreferences im = RuntimeEnvironment.getApplication().getSharedPreferences("com.mirero.ecloud",
				Context.MODE_PRIVATE); // what the IM service reads for an incoming message
		assertFalse(im.getBoolean("playbytang", true));
		assertFalse(im.getBoolean("playbyshake", true));
	}

	@Test
	public void soundNoticeTurnedOffStaysOffWhenTheNoticesOpenAgain() throws Exception {
		SettingFragmentActivity settings = settings();
		Screen.tap("消息提醒");
		Screen.tap(Screen.visible(settings.getWindow().getDecorView(), R.id.tb_voice_notice));
		Screen.back(settings);
		Screen.tap("消息提醒");
		assertFalse(((CompoundButton) Screen.visible(settings.getWindow().getDecorView(), R.id.tb_voice_notice)).isChecked());
		// The state persists in the OA settings preferences under the voice-notice key, and the
		// default of true means the key had to be written.
		assertFalse(OaApplication.getInstance().spOASetting.getBoolean(Const.VOICE_NOTICE, true));
	}

	@Test
	public void englishChosenInTheSettingsReloadsTheOfficeInEnglish() throws Exception {
		SettingFragmentActivity settings = settings();
		Screen.tap("多语言");
		Screen.tap("English");
		Screen.tap("保存");
		Screen.see("Check for updates"); // the settings come back in English
		Screen.back(settings);
		App.front(); // the office comes back to the front, and opens again in the new language
		OfficeFragmentActivity office = App.waitFor(OfficeFragmentActivity.class, 5000);
		Screen.see("Notices");
		Screen.see("Frequent apps");
		Screen.see("Latest notices");
		// The bottom tabs appear in order as consecutive lines of the window's text.
		assertTrue(App.texts(office.getWindow().getDecorView()).contains("Home\nChats\nContacts\nServices\nMe\n"));
		App.tab(office, R.id.bottom_tab_oneself);
		Screen.see("File assistant");

		// and back to Chinese
		Screen.tap("Settings");
		settings = App.waitFor(SettingFragmentActivity.class, 3000);
		Screen.tap("Language");
		Screen.tap("简体中文");
		Screen.tap("Save");
		Screen.see("检查更新");
		Screen.back(settings);
		App.front();
		office = App.waitFor(OfficeFragmentActivity.class, 5000);
		Screen.see("最新公告");
		assertTrue(App.texts(office.getWindow().getDecorView()).contains("首页\n万信\n通讯录\n服务\n我\n"));
	}

	@Test
	public void feedbackWithTheLogUploadReachesTheServer() throws Exception {
		SettingFragmentActivity settings = settings();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		File[] logs = new File(Environment.getExternalStorageDirectory(), "WandaOa/ErrorLog")
				.listFiles(f -> f.getName().endsWith("_" + today + ".txt")); // the app's error log of today
		// At least one error log named with today's date must exist, or the upload check below
		// would have nothing to look for.
		assertTrue(logs != null && logs.length > 0);
		// Takes the upload count before submitting, so only uploads caused by this feedback are
		// searched.
		int uploads = OaServer.current().logUploads.size();

		Screen.tap("意见反馈");
		((EditText) settings.findViewById(R.id.feedback_context)).setText("会议中声音断续");
		Screen.tap(settings.findViewById(R.id.feedback_commit));
		for (File log : logs) {
			// Waits for each of today's logs in turn, so all of them must reach the server.
			Screen.until("the log on the server", () -> uploaded(uploads, log.getName()) != null, 5000);
		}
		JsonObject f = ServerData.lastFeedback();
		assertEquals("会议中声音断续", f.get("content").getAsString());
		assertEquals("zhangsan", f.get("userId").getAsString());
		// isUpload is 1 because the log upload was part of this feedback.
		assertEquals(1, f.get("isUpload").getAsInt());
	}

	@Test
	public void myFeedbackListShowsTheRepliesAndLeadsToANewFeedback() throws Exception {
		SettingFragmentActivity settings = settings();
		Screen.tap("意见反馈");
		Screen.tap("我的反馈");
		ListView list = (ListView) settings.findViewById(R.id.content_list);
		Screen.until("the feedback list", () -> list.getAdapter() != null
				&& Screen.rows(list).contains("希望服务号支持搜索历史消息。"), 5000);
		assertTrue(Screen.rows(list).contains("感谢反馈，已列入下个版本计划。"));
		Screen.back(settings);
		Screen.see("同时上传日志"); // back on the feedback page

		int mark = ServerData.mark();
		Screen.tap("我的反馈");
		Screen.tap("添加反馈");
		Screen.see("同时上传日志");
		String load = "/oa3v/api/internal/feedback/load.html";
		// Takes the mark before leaving the list, so the count covers the list's own load and any
		// request made on leaving it.
		Screen.until("the list's request", () -> ServerData.requests(mark, load).size() > 0, 3000);
		Screen.idle(500);
		// Idles half a second first, so a second request, if one came, would be counted.
		assertEquals(1, ServerData.requests(mark, load).size()); // asked for by the list only, not again on leaving it
	}

	@Test
	public void clearingAllCachesEmptiesTheChatFiles() throws Exception {
		OfficeFragmentActivity office = App.login();
		App.awaitIm();
		// The file goes under the IM chat folder of the logged-in user, so the IM login has to
		// finish before the path can be built.
		File chatFile = new File(String.format(FileHelper.ECLOUD_FILE, ECloudApp.i().getLoginInfo().getUsercode()),
				"方案.pdf");
		chatFile.getParentFile().mkdirs();
		// 300 × 1024 = 307200 bytes, and 307200 / 1048576 ≈ 0.29, which is the size the cache
		// screen shows.
		Files.write(chatFile.toPath(), new byte[300 * 1024]);
		SettingFragmentActivity settings = open(office);
		Screen.tap("清除缓存");
		Screen.see("0.29M");
		Screen.tap("全部缓存");
		Screen.tap("确定");
		assertFalse(chatFile.exists());
		// After clearing, the size reads 0M.
		Screen.see("0M");
	}

	/** Logs in from the launcher and opens the settings from the "me" tab. */
	private static SettingFragmentActivity settings() throws Exception {
		return open(App.login());
	}

	/**
	 * Switches to the "me" tab first, since the settings entry is found by its text on that tab.
	 */
	private static SettingFragmentActivity open(OfficeFragmentActivity office) throws Exception {
		App.tab(office, R.id.bottom_tab_oneself);
		Screen.tap("设置");
		return App.waitFor(SettingFragmentActivity.class, 3000);
	}

	/** Opens the settings again from the "me" tab in front. */
	private static SettingFragmentActivity open() throws Exception {
		Screen.tap("设置");
		return App.waitFor(SettingFragmentActivity.class, 3000);
	}

	/** The log file of the name that the OA server got since the mark (its count of uploads then). */
	private static Map<String, Object> uploaded(int mark, String name) {
		// Scans only the entries from the mark index onward and returns the first one with that
		// name, or null when none has arrived yet.
		List<Map<String, Object>> all = OaServer.current().logUploads;
		for (int i = mark; i < all.size(); i++) {
			if (name.equals(all.get(i).get("name"))) {
				return all.get(i);
			}
		}
		return null;
	}
}
