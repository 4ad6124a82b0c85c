package cn.mirero.app.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.manager.IMManager;

import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;

/** The jobs of the start, each from the launcher: splash, home, login, office home, logout. */
@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void loginWithGoodPasswordOpensOfficeHomeAndLogsIntoIm() throws Exception {
		OfficeFragmentActivity office = App.login(App.USER, App.PASSWORD);

		assertTrue(OaApplication.getInstance().spLogin.getBoolean("isLogin", false));
		assertTrue(App.texts(office.getWindow().getDecorView()).contains("最新公告"));
		assertTrue(Host.waitFor(() -> OaApplication.getInstance().getIMmanager().getAppLinkStatus()
				== IMManager.LINK_CONNECTED, 10000));
		assertEquals(1001, ECloudApp.i().getLoginInfo().getUserid());
	}
}
