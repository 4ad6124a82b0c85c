/*
 * Exercises the home shown before login. Each test launches the app through App.home() and then
 * taps tiles or the settings panel. It checks the intent that was started, the requests the server
 * recorded, or the stored preferences. tiles() and settings() are the two entry points, and each
 * returns only after a known label is visible, so later taps do not race the asynchronous service
 * list. ServerData.mark() is taken before an action so that only the requests made after it are
 * searched.
 */
package cn.mirero.app.gw.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.view.Screen;
import cn.mirero.app.gw.view.ServerData;
import cn.mirero.app.gw.view.framework.home.HomeActivity;
import standin.oa.OaServer;

/**
 * The jobs of the home before login, each from the launcher: the tiles and the home settings (its
 * update check: common.util.UpdateTest).
 */
@RunWith(AppTestRunner.class)
public class HomeTest {

	@Test
	public void tilesComeFromTheServiceListAndTheNewspaperLosesItsNewFlagOnceRead() throws Exception {
		HomeActivity home = tiles();
		View flag = home.findViewById(R.id.pos_one).findViewById(R.id.home_table_item_new_flag);
		Screen.until("the newspaper's new flag", () -> flag.getVisibility() == View.VISIBLE, 5000);

		// the device's registration at launch has not answered: no vid yet
		OaApplication.getInstance().spLogin.edit().remove("vid").commit();
		// Clears both the stored vid and the static copy on the request params, so the last
		// assertion shows that the read request carries the vid that is stored afterwards.
		OaRequestParams.vid = null;
		// Marks the server's request log so the read-mark wait looks only at requests from this
		// tap on.
		int mark = ServerData.mark();
		Screen.tap("手机报");
		Intent browser = Screen.started(2000);
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("https://app.corp.example/newspaper/front/news", browser.getStringExtra("url"));
		String read = "/newspaper/news/readnews";
		Screen.until("the read mark", () -> !ServerData.requests(mark, read).isEmpty(), 5000);

		// The flag is checked only after the home is back in front.
		Screen.returnTo(home, browser);
		Screen.until("the new flag gone", () -> flag.getVisibility() != View.VISIBLE, 5000);
		// get(0) is the first read request after the mark, and its vid must equal the one stored
		// by now.
		assertEquals(OaApplication.getInstance().spLogin.getString("vid", null),
				ServerData.requests(mark, read).get(0).param("vid"));
	}

	@Test
	public void tileOpensItsTargetByTheAppTypeOfItsService() throws Exception {
		// the device has a browser and the partner app of the smile wall tile
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo partner = new PackageInfo();
		partner.packageName = "com.mirero.smilewall";
		pm.installPackage(partner);
		ResolveInfo browserApp = new ResolveInfo();
		browserApp.activityInfo = new ActivityInfo();
		browserApp.activityInfo.packageName = "com.android.browser";
		browserApp.activityInfo.name = "com.android.browser.BrowserActivity";
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW), browserApp);
		tiles();

		Screen.tap("新闻中心"); // 2: the app's browser
		Intent in = Screen.started(2000);
		assertEquals(BrowserActivity.class.getName(), in.getComponent().getClassName());
		// The app's own BrowserActivity gets the page address as its url extra.
		assertEquals(OaServer.BASE + "page.html?id=newsroom", in.getStringExtra("url"));

		Screen.tap("企业杂志"); // 4: the system browser
		in = Screen.started(2000);
		assertEquals(Intent.ACTION_VIEW, in.getAction());
		// Here the address travels as the intent's data rather than as an extra.
		assertEquals(OaServer.BASE + "page.html?id=magazine", in.getDataString());

		Screen.tap("笑脸墙"); // 3: the partner app
		in = Screen.started(2000);
		// Starts a fixed splash activity inside the installed partner package.
		assertEquals(new ComponentName("com.mirero.smilewall", "com.mirero.smilewall.activity.SplashActivity"),
				in.getComponent());
	}

	@Test
	public void feedbackFromTheHomeSettingsReachesTheServer() throws Exception {
		HomeActivity home = settings();
		Screen.tap("意见反馈");
		// The feedback page appears in the home's own view tree, so the wait polls the home for
		// its text field.
		Screen.until("the feedback page", () -> home.findViewById(R.id.feedback_context) != null, 3000);
		((EditText) home.findViewById(R.id.feedback_context)).setText("首页磁贴希望可以自定义");
		((EditText) home.findViewById(R.id.feedback_email)).setText("guest@example.com");
		home.findViewById(R.id.feedback_commit).performClick();

		// Polls until the newest feedback carries this content, so the email and vid read below
		// come from this record and not from an older one.
		Screen.until("the feedback on the server", () -> ServerData.lastFeedback().get("content").getAsString()
				.equals("首页磁贴希望可以自定义"), 5000);
		JsonObject f = ServerData.lastFeedback();
		assertEquals("guest@example.com", f.get("email").getAsString());
		// The feedback carries the vid stored on the device.
		assertEquals(OaApplication.getInstance().spLogin.getString("vid", null), f.get("vid").getAsString());
		Screen.see("检查更新"); // back on the settings list
	}

	@Test
	public void clearingTheBrowserCacheEmptiesItWhenTheBrowserNextOpens() throws Exception {
		HomeActivity home = tiles();
		Screen.tap("新闻中心");
		BrowserActivity browser = App.waitFor(BrowserActivity.class, 3000);
		// Writes a one-byte file into the browser's cache directory so its deletion can be
		// observed.
		File page = new File(browser.getDir("cache", 0), "page.cache"); // what the web engine keeps
		Files.write(page.toPath(), new byte[] { 1 });
		// Closes the browser and brings the home to the front before the settings are opened.
		browser.finish();
		App.front();

		Screen.tap(home.findViewById(R.id.home_table_setting));
		Screen.tap("清除浏览器缓存");
		Screen.back(home);
		Screen.tap("新闻中心");
		App.waitFor(BrowserActivity.class, 3000);
		// Asserts only after the browser has opened again, which is when the test expects the
		// cache to be emptied, not when the option is tapped.
		assertFalse(page.exists());
	}

	@Test
	public void homeStyleChosenInTheSettingsIsTheHomeOfTheNextStart() throws Exception {
		settings();
		Screen.tap("首页样式");
		Screen.tap("选用此样式"); // the first page: the home with the login panel and the grid
		// Choosing a style lands on the login activity.
		App.waitFor(LoginActivity.class, 3000);

		// Launches again, so the chosen style has to persist across starts.
		App.home();
		Screen.see("报销单");
		// The grid item and the login tip together show that the login-panel style is in effect.
		Screen.see(RuntimeEnvironment.getApplication().getString(R.string.grouphome_login_tip));
	}

	@Test
	public void gridItemsOfTheGroupHomeLeaveNoSpinnerBehind() throws Exception {
		settings();
		Screen.tap("首页样式");
		Screen.tap("选用此样式"); // the home with the login panel and the grid
		App.waitFor(LoginActivity.class, 3000);

		App.home();
		Screen.tap("公文单"); // only the first item (报销单) opens a page
		// Tapping an item that opens nothing must not leave a dialog showing.
		assertNull(Screen.dialog());
		Screen.tap("报销单");
		App.waitFor(BrowserActivity.class, 3000).finish();
		App.front(); // back on the home
		// After the browser closes and the home returns, no dialog is left open.
		assertNull(Screen.dialog());
	}

	@Test
	public void arrowOfTheHomeStylesTurnsToTheOtherStyle() throws Exception {
		HomeActivity home = settings();
		Screen.tap("首页样式");
		Screen.tap(Screen.visible(home.getWindow().getDecorView(), R.id.settings_homestyle_right));
		Screen.tap("选用此样式"); // the second page: the home of tiles
		App.waitFor(LoginActivity.class, 3000);
		// The second page stores 1 under "home". The default here is 0, so the test passes only if
		// the value was actually written.
		assertEquals(1, OaApplication.getInstance().spLogin.getInt("home", 0));
	}

	/** Launches the app and waits for the tiles of the service list. */
	private static HomeActivity tiles() throws Exception {
		HomeActivity home = App.home();
		Screen.see("笑脸墙"); // the sixth service of the APPHOME list
		return home;
	}

	/**
	 * Launches the app, opens the home settings, and returns once the feedback entry shows, which
	 * means the panel has loaded.
	 */
	private static HomeActivity settings() throws Exception {
		HomeActivity home = App.home();
		Screen.tap(home.findViewById(R.id.home_table_setting));
		Screen.see("意见反馈");
		return home;
	}
}
