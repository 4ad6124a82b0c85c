/*
 * Exercises BrowserActivity through WebEngine, which fetches pages from the test server and calls
 * the web view's clients the way an engine would. Most tests log in, tap the first notice on the
 * office home and load its page. They then check the cookies sent, the titles, the back key before
 * and after recreation, and location prompts. Further tests cover offline retry, attachment
 * downloads, links handed to other apps, a session expiring while browsing, and the one-time cache
 * clear. Requests are checked against Host.backend().seen and OaServer's sessions.
 */
package cn.mirero.app.gw.common.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import standin.Backend;
import standin.oa.OaServer;

/** The jobs of the app's browser, each from a notice of the office home opened after login. */
@RunWith(AppTestRunner.class)
public class BrowserTest {

	/**
	 * The portal page loads as a second page after the notice, giving the back key a history entry
	 * to return to.
	 */
	private static final String PORTAL = OaServer.BASE + "page.html?id=portal";

	/**
	 * Reads the current text of a TextView in the browser by id.
	 */
	private static String text(WebEngine e, int id) {
		return ((TextView) e.activity.findViewById(id)).getText().toString();
	}

	@Test
	public void pageOpensWithTheSessionCookiesAndShowsItsTitle() throws Exception {
		WebEngine e = WebEngine.openNotice();

		OaServer.Session s = OaServer.current().session(App.USER);
		// The page request itself must carry the session's signature and userId as cookies, set
		// before loading.
		String cookie = lastRequest(e.url).header("Cookie");
		assertTrue(cookie, cookie.contains("signature=" + s.signature));
		assertTrue(cookie, cookie.contains("userId=" + s.userId));
		assertEquals(200, e.httpStatus);
		assertEquals("关于2024年端午节放假安排的通知", text(e, R.id.browser_single_title));
	}

	/**
	 * Walks the seen requests from newest to oldest. It returns the most recent one with the url's
	 * path whose query is exactly id= plus that request's id parameter, so PORTAL matches a
	 * request for page.html with id portal. If none matches it throws, failing the test.
	 */
	private static Backend.Request lastRequest(String url) throws Exception {
		Uri u = Uri.parse(url);
		List<Backend.Request> seen = Host.backend().seen;
		for (int i = seen.size() - 1; i >= 0; i--) {
			if (seen.get(i).path.equals(u.getPath()) && u.getQuery().equals("id=" + seen.get(i).param("id"))) {
				return seen.get(i);
			}
		}
		throw new AssertionError("not requested: " + url);
	}

	@Test
	public void secondTitleOfThePageShowsUnderTheTitle() throws Exception {
		// The report-daily page carries a second title, so the script run after loading asks for
		// the two-line heading, and the single title must be hidden.
		WebEngine e = WebEngine.openNotice().tap(OaServer.BASE + "page.html?id=report-daily");

		assertEquals(View.VISIBLE, e.activity.findViewById(R.id.browser_due_title_container).getVisibility());
		assertEquals("经营日报", text(e, R.id.browser_due_title_main));
		assertEquals("2024年5月21日", text(e, R.id.browser_due_title_countpart));
		assertEquals(View.GONE, e.activity.findViewById(R.id.browser_single_title).getVisibility());
	}

	@Test
	public void backGoesBackThenClosesTheBrowser() throws Exception {
		WebEngine e = WebEngine.openNotice().tap(PORTAL);
		assertEquals("企业门户", text(e, R.id.browser_single_title));

		// The first back must call goBack once and keep the browser open. The second must finish
		// it and return to the office home.
		e.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(e.view).getGoBackInvocations());
		assertFalse(e.activity.isFinishing());

		e.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(e.activity.isFinishing());
		assertTrue(App.front() instanceof OfficeFragmentActivity);
	}

	@Test
	public void backAfterTheScreenTurnsClosesTheBrowser() throws Exception {
		WebEngine.openNotice();
		// App's private stack of controllers is read by reflection to recreate the top one, the
		// browser. browser.get() then gives the new activity, whose back key must still close it.
		List<ActivityController<?>> stack = ReflectionHelpers.getStaticField(App.class, "stack");
		ActivityController<?> browser = stack.get(stack.size() - 1);
		browser.recreate();
		BrowserActivity turned = (BrowserActivity) browser.get();

		turned.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(turned.isFinishing());
		assertTrue(App.front() instanceof OfficeFragmentActivity);
	}

	@Test
	public void pageGetsTheLocationOnlyWhenTheUserAllowsIt() throws Exception {
		WebEngine e = WebEngine.openNotice();

		// The first request has no answer until the dialog, which names the page's host, is
		// answered; declining it must record exactly one false.
		List<Boolean> first = e.askLocation();
		assertTrue(first.toString(), first.isEmpty());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains(OaServer.HOST));
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> true, 0);
		assertEquals(List.of(false), first);

		// A second request answered by allowing must record exactly one true.
		List<Boolean> second = e.askLocation();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> true, 0);
		assertEquals(List.of(true), second);
	}

	@Test
	public void offlinePageRetriesWhenTapped() throws Exception {
		OfficeFragmentActivity office = App.login();
		ConnectivityManager cm = (ConnectivityManager) office.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored. A disconnected Wi-Fi one replaces it
		// before the tap, so the browser must show reset_info and hide the web view instead of
		// loading.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		WebEngine e = new WebEngine(WebEngine.tapNotice(office));
		View reset = e.activity.findViewById(R.id.reset_info);
		assertEquals(View.VISIBLE, reset.getVisibility());
		assertEquals(View.GONE, e.view.getVisibility());

		// With the network back, tapping reset_info must ask the web view to load again. e.load()
		// then fetches that address, so the title comes from the real page.
		shadowOf(cm).setActiveNetworkInfo(online);
		reset.performClick();
		e.load();
		assertEquals(View.GONE, reset.getVisibility());
		assertEquals(View.VISIBLE, e.view.getVisibility());
		assertEquals("关于2024年端午节放假安排的通知", text(e, R.id.browser_single_title));
	}

	@Test
	public void attachmentDownloadsThroughDownloadManagerWithThePageCookie() throws Exception {
		WebEngine e = WebEngine.openNotice();
		String page = e.url;

		// Tapping the apk link must give exactly one DownloadManager request. It is saved under
		// oa_documents with the file's own name and titled with that name, and it sends the cookie
		// the notice page holds. e.url stays on the notice because no page was loaded.
		e.tap(OaServer.BASE + "files/WandaOa-2.0.0.apk");

		DownloadManager dm = (DownloadManager) e.activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		DownloadManager.Request r = shadowOf(dm).getRequest(0);
		assertEquals(Uri.parse(OaServer.BASE + "files/WandaOa-2.0.0.apk"), shadowOf(r).getUri());
		assertEquals(new File(e.activity.getExternalFilesDir("oa_documents"), "WandaOa-2.0.0.apk").getPath(),
				shadowOf(r).getDestination().getPath());
		assertEquals("下载附件:WandaOa-2.0.0.apk", shadowOf(r).getTitle().toString());
		String cookie = android.webkit.CookieManager.getInstance().getCookie(page);
		assertTrue(shadowOf(r).getRequestHeaders().contains(android.util.Pair.create("Cookie", cookie)));
		assertEquals(page, e.url);
	}

	@Test
	public void telMailtoAndSmsLinksOpenTheirApps() throws Exception {
		WebEngine e = WebEngine.openNotice();
		// Each link first gets an app registered for its exact intent, so the browser's
		// ACTION_VIEW for it can start; the started intent must carry the link as data.
		for (String link : new String[] { "tel:01088880101", "mailto:lisi@example.com", "sms:13800000002" }) {
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			ResolveInfo app = new ResolveInfo();
			app.activityInfo = new android.content.pm.ActivityInfo();
			app.activityInfo.packageName = "com.example.phone";
			app.activityInfo.name = "com.example.phone.Main";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, app);

			e.tap(link);

			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(Uri.parse(link), started.getData());
		}
		// Nothing is registered for this number, so the same sms scheme must fall back to the
		// toast while the browser stays open.
		e.tap("sms:13900000009");
		assertEquals("手机没有安装处理该操作的应用", ShadowToast.getTextOfLatestToast());
		assertFalse(e.activity.isFinishing());
	}

	@Test
	public void expiredSessionOpensTheLoginAndReturnsAfterIt() throws Exception {
		OfficeFragmentActivity office = App.login();
		// With the session expired, the page load follows redirects and ends on LOGIN_URL. The
		// browser then finishes and opens LoginActivity with type "3" and the notice address as
		// current_url.
		OaServer.current().expireSession(App.USER);
		BrowserActivity browser = WebEngine.tapNotice(office);
		String notice = new WebEngine(browser).load().url;

		assertEquals(OARequestConst.Browser.LOGIN_URL, notice);
		assertTrue(browser.isFinishing());
		LoginActivity login = App.waitFor(LoginActivity.class, 5000);
		assertEquals("3", login.getIntent().getStringExtra("type"));
		assertTrue(login.getIntent().getStringExtra("current_url").contains("noticedetail.html"));

		// Logging in from there must finish the login screen and return to the office home, since
		// the browser already closed. spLogin must now hold the server's new signature.
		App.enter(login, App.USER, App.PASSWORD);
		assertTrue(Host.waitFor(() -> login.isFinishing(), 10000));
		assertTrue(App.front() instanceof OfficeFragmentActivity);
		assertEquals(OaServer.current().session(App.USER).signature,
				OaApplication.getInstance().spLogin.getString("signature", null));
	}

	@Test
	public void cacheIsClearedOnceAfterTheFlagIsSet() throws Exception {
		OfficeFragmentActivity office = App.login();
		// The login leaves clear_cache set to true in the browser preferences.
		SharedPreferences sp = office.getSharedPreferences("browser", Context.MODE_PRIVATE);
		assertTrue(sp.getBoolean("clear_cache", false));
		// A file placed in the app's cache directory shows whether the browser wiped it.
		File cached = new File(office.getApplicationContext().getDir("cache", 0), "page.appcache");
		assertTrue(cached.createNewFile());

		// The first browser after the flag is set deletes the file and stores the flag as false.
		WebEngine e = new WebEngine(WebEngine.tapNotice(office)).load();
		assertFalse(cached.exists());
		assertFalse(sp.getBoolean("clear_cache", true));
		e.activity.findViewById(R.id.img_back).performClick();
		assertTrue(App.front() instanceof OfficeFragmentActivity);

		// mkdirs covers the case where the wipe removed the directory too. A second browser, with
		// the flag now false, must leave the file in place.
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		new WebEngine(WebEngine.tapNotice(office)).load();
		assertTrue(cached.exists());
	}
}
