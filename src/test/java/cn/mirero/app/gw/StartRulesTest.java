/*
 * Drives the app through the ways a session ends and checks what each one leaves behind. A
 * forgotten gesture and a session expired on the server both reach LogoutActivity. Its dialog must
 * carry the matching message, and once confirmed the app must land on the password form with
 * isLogin false and signature empty. Two further tests cover logins after the session ends.
 * Logging out and back in as another user must rebuild the IM link under the new user id. A notice
 * push sent to HomeActivity before login must open NoticeFragment once the login it leads to
 * succeeds.
 */
package cn.mirero.app.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.manager.IMManager;

import cn.mirero.app.gw.login.LocusPassWordView;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.login.LogoutActivity;
import cn.mirero.app.gw.push.PullService;
import cn.mirero.app.gw.view.framework.home.HomeActivity;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.office.home.NoticeFragment;
import cn.mirero.app.gw.view.office.settings.SettingFragmentActivity;

import standin.oa.OaServer;

/** The rules the start's jobs rest on: the ways out of a login, IM login after a logout, a push before login. */
@RunWith(AppTestRunner.class)
public class StartRulesTest {

	/** Each way out of a login ends on the password login with the session cleared. */
	@Test
	public void forgottenGestureLogsOutToPasswordLogin() throws Exception {
		OfficeFragmentActivity office = App.login();
		// Drawing twice sets and confirms the gesture, and the settings page is then left and
		// reopened. The tap below therefore acts on a gesture that is already saved, not on one
		// still being set.
		SettingFragmentActivity settings = StartTest.gestureSettings(office);
		LocusPassWordView pad = (LocusPassWordView) settings.findViewById(R.id.mLocusPassWordView);
		App.draw(pad, StartTest.GESTURE);
		App.draw(pad, StartTest.GESTURE);
		settings.onBackPressed();
		settings = StartTest.gestureSettings(office);

		App.tap(settings.getWindow().getDecorView(), "忘记手势密码");

		assertLoggedOutBy(App.waitFor(LogoutActivity.class, 3000), "手势密码已清除，请使用账号密码重新登录");
	}

	@Test
	public void expiredLoginLogsOutToLogin() throws Exception {
		OfficeFragmentActivity office = App.login();
		// Expiring the session on the server makes the next request, which opening the notices tab
		// sends, come back as a lost login.
		OaServer.current().expireSession(App.USER);

		App.tap(office.getWindow().getDecorView(), "公告");

		assertLoggedOutBy(App.waitFor(LogoutActivity.class, 5000), "登录已失效，请重新登录");
	}

	/**
	 * Checks that the latest dialog is showing and carries the given message. Confirming it must
	 * finish LogoutActivity and bring up LoginActivity with the account form visible. The default
	 * of true for isLogin means the check fails unless false was actually stored.
	 */
	private static void assertLoggedOutBy(LogoutActivity logout, String message) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(App.texts(d.getWindow().getDecorView()).contains(message));

		App.tap(d.getWindow().getDecorView(), "确定");

		LoginActivity login = App.waitFor(LoginActivity.class, 5000);
		assertTrue(logout.isFinishing());
		assertEquals(View.VISIBLE, login.findViewById(R.id.account_login).getVisibility());
		assertFalse(OaApplication.getInstance().spLogin.getBoolean("isLogin", true));
		assertEquals("", OaApplication.getInstance().spLogin.getString("signature", ""));
	}

	/** A logout takes the IM link down, so the next login logs into IM again, here as another user. */
	@Test
	public void loginAfterLogoutLogsIntoImAgain() throws Exception {
		OfficeFragmentActivity office = App.login();
		// User id 1001 belongs to App.USER. Waiting for it ensures the first IM login finished
		// before the logout, so the later change to 1002 can only come from the second login.
		assertTrue(Host.waitFor(() -> ECloudApp.i().getLoginInfo().getUserid() == 1001, 10000));
		office.onBackPressed();
		App.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		LoginActivity login = App.waitFor(LoginActivity.class, 5000);

		App.enter(login, "lisi", App.PASSWORD);

		App.waitFor(OfficeFragmentActivity.class, 10000);
		// Requiring LINK_CONNECTED as well as id 1002 shows that the link the logout took down was
		// rebuilt for lisi, not just relabelled.
		assertTrue(Host.waitFor(() -> ECloudApp.i().getLoginInfo().getUserid() == 1002
				&& OaApplication.getInstance().getIMmanager().getAppLinkStatus() == IMManager.LINK_CONNECTED, 10000));
	}

	/** A notice pushed while logged out leads, after the login it asks for, to the notices of the office home. */
	@Test
	public void pushedNoticeOpenedBeforeLoginShowsNoticesAfterLogin() throws Exception {
		App.home();
		PullService.PushMessageItemBean push = new PullService.PushMessageItemBean();
		push.setMessage("新公告");
		push.setUrl("wdappoa://notice?type=1");
		Intent notification = new Intent(OaApplication.getInstance(), HomeActivity.class)
				.putExtra("isLauchedByNotification", true).putExtra("dispatchMessage", push);
		App.start(notification);
		LoginActivity login = App.waitFor(LoginActivity.class, 3000);

		App.enter(login, App.USER, App.PASSWORD);

		OfficeFragmentActivity office = App.waitFor(OfficeFragmentActivity.class, 10000);
		// The notice page must be the visible fragment while the home tab is checked, so it opened
		// inside the office home rather than on a tab of its own.
		assertSame(NoticeFragment.class, StartTest.shown(office).getClass());
		assertTrue(((RadioButton) office.findViewById(R.id.bottom_tab_home)).isChecked());
	}
}
