/*
 * Ends a login in two ways and checks each through the same logout dialog. In the first, the user
 * logs out from the settings screen; in the second, the same user logs in from a peer once the IM
 * link is connected. confirm() waits for LogoutActivity, checks the dialog's text, presses its
 * action button, waits for the login screen and asserts that the "isLogin" flag in spLogin is
 * false. The expected texts come from the app's own string resources.
 */
package cn.mirero.app.gw.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.mirero.ecloud.manager.IMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.Peer;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.login.LogoutActivity;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.office.settings.SettingFragmentActivity;

/** RTXBroadCastReceiver from the manifest: the settings' logout and an IM kick end the login. */
@RunWith(AppTestRunner.class)
public class LogoutTest {

	@Test
	public void settingsLogoutAndImKickShowTheLogoutDialogAndReturnToLogin() throws Exception {
		OfficeFragmentActivity office = App.login();
		App.tab(office, R.id.bottom_tab_oneself);
		office.findViewById(R.id.rl_setup).performClick();
		// The settings screen is opened from the "oneself" tab's setup row, and its logout entry
		// is tapped.
		App.waitFor(SettingFragmentActivity.class, 5000).findViewById(R.id.tv_logout).performClick();
		LoginActivity login = confirm(string(R.string.dialog_exit));

		App.enter(login, App.USER, App.PASSWORD);
		App.waitFor(OfficeFragmentActivity.class, 15000);
		// The peer logs in only after the IM link reports LINK_CONNECTED, so the kick reaches a
		// connected session.
		assertTrue(Host.waitFor(() -> OaApplication.getInstance().getIMmanager().getAppLinkStatus()
				== IMManager.LINK_CONNECTED, 10000));
		// try-with-resources keeps the peer logged in while the kick dialog is confirmed and
		// closes it afterwards.
		try (Peer elsewhere = Peer.login(App.USER, 1001)) {
			confirm(string(R.string.im_login_try));
		}
	}

	private static String string(int id) {
		return OaApplication.getInstance().getString(id);
	}

	/** Waits for the logout dialog with the text, confirms it and waits for the login screen. */
	private static LoginActivity confirm(String text) throws Exception {
		App.waitFor(LogoutActivity.class, 10000);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(text, ((TextView) d.findViewById(R.id.tv_dialog_content)).getText().toString());
		d.findViewById(R.id.btn_dialog_action).performClick();
		LoginActivity login = App.waitFor(LoginActivity.class, 5000);
		// The flag is checked after the login screen appears, so the logout has already been
		// handled.
		assertFalse(OaApplication.getInstance().spLogin.getBoolean("isLogin", false));
		return login;
	}
}
