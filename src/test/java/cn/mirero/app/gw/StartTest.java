/*
 * Walks each stage of the app's start from a launcher intent: the splash screen and its optional
 * saved advert, the saved home background, and password and gesture logins with their failure
 * paths. It then covers the office home's bottom tabs and logout. Tests read state through
 * OaApplication's shared preferences, the IM manager and ECloudApp. Some change the server's live
 * JSON data and put it back in finally blocks so later tests see the original values. The GESTURE
 * pattern and the static helpers at the end are shared with StartRulesTest.
 */
package cn.mirero.app.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.manager.IMManager;

import cn.mirero.app.gw.login.LocusPassWordView;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.view.ServerData;
import cn.mirero.app.gw.view.framework.home.AdvertActivity;
import cn.mirero.app.gw.view.framework.home.HomeActivity;
import cn.mirero.app.gw.view.framework.home.LoadingActivity;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.office.home.IndexHomeFragment;
import cn.mirero.app.gw.view.office.im.IndexConversationFragment;
import cn.mirero.app.gw.view.office.im.IndexOrganizationFragment;
import cn.mirero.app.gw.view.office.oneself.OneselfHome;
import cn.mirero.app.gw.view.office.service.ServiceHomeFragment;
import cn.mirero.app.gw.view.office.settings.SettingFragmentActivity;

import standin.oa.OaServer;

/** The jobs of the start, each from the launcher: splash and advert, home, login, office home, logout. */
@RunWith(AppTestRunner.class)
public class StartTest {

	/**
	 * The same five cells both set the gesture in the settings and later log in with it, so
	 * changing them changes both sides at once.
	 */
	static final int[] GESTURE = { 0, 1, 2, 5, 8 };

	@Test
	public void splashLeadsToHome() throws Exception {
		// This object is the server's live data, so the change affects the responses of this test
		// and must be reset to 1 in finally.
		JsonObject advert = OaServer.current().data().getAsJsonObject("advert");
		advert.addProperty("state", 0); // no advert in force
		try {
			LoadingActivity splash = App.launch();
			// The splash text is checked right after launch, before the wait below moves on to
			// HomeActivity.
			assertTrue(App.texts(splash.getWindow().getDecorView()).contains("移动办公"));

			HomeActivity home = App.waitFor(HomeActivity.class, 5000);
			assertTrue(Host.waitFor(() -> App.texts(home.getWindow().getDecorView()).contains("新闻中心"), 5000));
		} finally {
			advert.addProperty("state", 1);
		}
	}

	@Test
	public void savedAdvertShowsBeforeHome() throws Exception {
		App.home(); // the first start saves the advert in force and the home background, each its own file
		OaApplication app = OaApplication.getInstance();
		// Exactly one entry in spHome means one background, day or night, was saved. The paths
		// checked next show that the advert and the background each sit under a folder of their
		// own.
		assertTrue(Host.waitFor(() -> app.spAdvert.contains("advert_endtime") && app.spHome.getAll().size() == 1, 5000));
		assertTrue(app.spAdvert.getString("advert_sdcard_filepath", "").endsWith("/Advert/advert.png"));
		assertTrue(((String) app.spHome.getAll().values().iterator().next()).matches(".*/Home/home_(day|night)\\.png"));

		App.launch();
		AdvertActivity advert = App.waitFor(AdvertActivity.class, 5000);
		assertNotNull(((ImageView) advert.findViewById(R.id.advert_imageView)).getDrawable());
		// The time from the advert being seen to HomeActivity must be at least 2500 ms, so the
		// advert stays on screen for a while instead of passing straight through. The 6000 ms wait
		// leaves room above that.
		long shown = System.currentTimeMillis();
		App.waitFor(HomeActivity.class, 6000);
		assertTrue(System.currentTimeMillis() - shown >= 2500);
	}

	@Test
	public void savedHomeBackgroundIsNotDownloadedAgain() throws Exception {
		App.home();
		OaApplication app = OaApplication.getInstance();
		assertTrue(Host.waitFor(() -> app.spHome.getAll().size() == 1, 5000));
		// The mark splits the server's request record, so ServerData.requests(mark, path) counts
		// only the requests made by the second start.
		int mark = ServerData.mark();

		App.home(); // the next start asks for the background again, which is the one saved
		// The condition never holds, so this only lets 1000 ms pass, giving any late image request
		// time to arrive before counting.
		Host.waitFor(() -> false, 1000);
		assertEquals(1, ServerData.requests(mark, "/oa3v/h/background.html").size());
		// The background list is fetched once more, but neither the day nor the night image is
		// requested again.
		assertEquals(0, ServerData.requests(mark, "/oa3v/files/home_day.png").size()
				+ ServerData.requests(mark, "/oa3v/files/home_night.png").size());
	}

	@Test
	public void goodPasswordOpensOfficeHomeAndLogsIntoIm() throws Exception {
		OfficeFragmentActivity office = App.login(App.USER, App.PASSWORD);

		// The default false means this passes only if the login stored isLogin as true.
		assertTrue(OaApplication.getInstance().spLogin.getBoolean("isLogin", false));
		assertTrue(App.texts(office.getWindow().getDecorView()).contains("最新公告"));
		App.awaitIm();
		assertEquals(1001, ECloudApp.i().getLoginInfo().getUserid());
		// and into the meeting server (BaseApplication.dealLogin)
		assertTrue(Host.waitFor(() -> OaApplication.getInstance().getLoginState(), 10000));
	}

	@Test
	public void wrongPasswordShowsServersMessage() throws Exception {
		LoginActivity login = App.loginScreen();
		App.enter(login, App.USER, "654321");

		// The toast text must be the server's own reply, so the wait covers the network round
		// trip. The login screen must stay in front with isLogin not set.
		assertTrue(Host.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertSame(login, App.front());
		assertFalse(OaApplication.getInstance().spLogin.getBoolean("isLogin", false));
	}

	@Test
	public void emptyFieldShowsItsPrompt() throws Exception {
		LoginActivity login = App.loginScreen();
		// With both fields empty only the account prompt shows. Filling in the account then moves
		// the prompt to the password, and no login starts either time.
		App.enter(login, "", "");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());

		App.enter(login, App.USER, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertSame(login, App.front());
	}

	@Test
	public void gestureLogsInOnceSet() throws Exception {
		HomeActivity home = logoutWithGesture();
		OaApplication app = OaApplication.getInstance();
		// logoutWithGesture leaves the meeting login from the password login in place. Waiting for
		// it and then calling cancelAutoLogin makes the getLoginState checked at the end come from
		// the gesture login alone.
		assertTrue(Host.waitFor(app::getLoginState, 10000));
		app.cancelAutoLogin(); // the meeting login of the password login ends
		LoginActivity login = App.loginScreen(home);
		// With a gesture saved, the login screen opens on the gesture pad and the save-password
		// box is unchecked.
		assertEquals(View.VISIBLE, login.findViewById(R.id.shoushi_login).getVisibility());
		assertFalse(((CheckBox) login.findViewById(R.id.login_check_savepwd)).isChecked());

		App.draw((LocusPassWordView) login.findViewById(R.id.mLocusPassWordView), GESTURE);

		App.waitFor(OfficeFragmentActivity.class, 10000);
		assertTrue(app.spLogin.getBoolean("isLogin", false));
		App.awaitIm(); // the IM and the meeting server take the password that the gesture login used
		assertTrue(Host.waitFor(app::getLoginState, 10000));
	}

	/** The password was changed elsewhere: the server turns the gesture login down, the account form stays. */
	@Test
	public void rejectedGestureLoginLeavesThePasswordLogin() throws Exception {
		LoginActivity login = App.loginScreen(logoutWithGesture());
		// Changing the first user's password on the server makes the credentials the gesture login
		// sends out of date; finally restores App.PASSWORD.
		JsonObject user = OaServer.current().data().getAsJsonArray("users").get(0).getAsJsonObject();
		user.addProperty("password", "654321");
		try {
			App.draw((LocusPassWordView) login.findViewById(R.id.mLocusPassWordView), GESTURE);
			assertTrue(Host.waitFor(() -> login.findViewById(R.id.account_login).getVisibility() == View.VISIBLE, 5000));
		} finally {
			user.addProperty("password", App.PASSWORD);
		}
		// The refused login must leave the screen open with isLogin still unset.
		assertFalse(login.isFinishing());
		assertFalse(OaApplication.getInstance().spLogin.getBoolean("isLogin", false));
	}

	@Test
	public void fiveWrongGesturesFallBackToPassword() throws Exception {
		LoginActivity login = App.loginScreen(logoutWithGesture());
		LocusPassWordView pad = (LocusPassWordView) login.findViewById(R.id.mLocusPassWordView);
		// Each wrong pattern (0, 3, 6, 7, not GESTURE) lowers the count of tries left shown on the
		// pad. For i = 1 to 4 the text reads 5 - i, that is 4, 3, 2 and then 1. The fifth miss
		// hides the pad, shows the account form and raises the toast.
		for (int i = 1; i <= 4; i++) {
			App.draw(pad, 0, 3, 6, 7);
			assertTrue(App.texts(login.findViewById(R.id.shoushi_login)).contains("还可以再输入" + (5 - i) + "次"));
		}
		App.draw(pad, 0, 3, 6, 7);

		assertEquals(View.GONE, login.findViewById(R.id.shoushi_login).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.account_login).getVisibility());
		assertEquals("解锁图案连续5次绘制错误，请使用普通登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bottomTabsSwitch() throws Exception {
		OfficeFragmentActivity office = App.login();
		// tabs and pages are parallel arrays: tapping tabs[i] must show pages[i] and check that
		// tab. The list ends on the home tab, returning to the page checked first.
		int[] tabs = { R.id.bottom_tab_chat, R.id.bottom_tab_contacts, R.id.bottom_tab_service,
				R.id.bottom_tab_oneself, R.id.bottom_tab_home };
		Class<?>[] pages = { IndexConversationFragment.class, IndexOrganizationFragment.class,
				ServiceHomeFragment.class, OneselfHome.class, IndexHomeFragment.class };
		assertSame(IndexHomeFragment.class, shown(office).getClass());
		for (int i = 0; i < tabs.length; i++) {
			App.tab(office, tabs[i]);
			assertSame(pages[i], shown(office).getClass());
			assertTrue(((RadioButton) office.findViewById(tabs[i])).isChecked());
		}
	}

	@Test
	public void logoutFromOfficeHomeReturnsToLoginAndClearsSession() throws Exception {
		OfficeFragmentActivity office = App.login();
		App.awaitIm();

		// Back on the office home asks for confirmation, and the latest dialog is that prompt.
		office.onBackPressed();
		App.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");

		App.waitFor(LoginActivity.class, 5000);
		assertTrue(office.isFinishing());
		OaApplication app = OaApplication.getInstance();
		// The defaults of true and "" make each check fail unless the logout stored false or an
		// empty value. The IM link must also go down.
		assertFalse(app.spLogin.getBoolean("isLogin", true));
		assertEquals("", app.spLogin.getString("AuthUser_AuthToken", ""));
		assertEquals("", app.spAppLogin.getString("User_Pwd", ""));
		assertTrue(Host.waitFor(() -> app.getIMmanager().getAppLinkStatus() == IMManager.LINK_DISCONNECTED, 5000));
	}

	/** Logs in, sets a gesture in the settings and logs out, which leads to the home. */
	static HomeActivity logoutWithGesture() throws Exception {
		OfficeFragmentActivity office = App.login();
		SettingFragmentActivity settings = gestureSettings(office);
		LocusPassWordView pad = (LocusPassWordView) settings.findViewById(R.id.mLocusPassWordView);
		// Drawing twice sets and confirms the gesture. Waiting until the office is in front again
		// makes the next back press act on the office home rather than on the settings.
		App.draw(pad, GESTURE);
		App.draw(pad, GESTURE);
		settings.onBackPressed();
		Host.waitFor(() -> App.front() == office, 2000);

		office.onBackPressed();
		App.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		// With a gesture saved, the logout lands on HomeActivity, whereas the plain logout test
		// lands on LoginActivity.
		return App.waitFor(HomeActivity.class, 5000);
	}

	/** Opens the gesture page of the settings from the office home's "me" tab. */
	static SettingFragmentActivity gestureSettings(OfficeFragmentActivity office) throws Exception {
		App.tab(office, R.id.bottom_tab_oneself);
		office.findViewById(R.id.rl_setup).performClick();
		SettingFragmentActivity settings = App.waitFor(SettingFragmentActivity.class, 3000);
		settings.findViewById(R.id.ll_gesture_passwrod).performClick();
		// The pad comes up after the click, so this waits up to 2000 ms for it. Callers look it up
		// by id right after this returns.
		Host.waitFor(() -> settings.findViewById(R.id.mLocusPassWordView) != null, 2000);
		return settings;
	}

	/** The page shown in the office home's content frame. */
	static Fragment shown(OfficeFragmentActivity office) {
		// Several pages may sit in main_content_frame, and the shown one is the first that is not
		// hidden. If none qualifies the method returns null, and callers' getClass() then throws.
		for (Fragment f : office.getSupportFragmentManager().getFragments()) {
			if (f.getId() == R.id.main_content_frame && !f.isHidden()) {
				return f;
			}
		}
		return null;
	}
}
