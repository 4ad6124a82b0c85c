package cn.mirero.app.gw.view.office.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.Screen;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.framework.widget.RemindRadioButton;

/** The jobs of the office's service tab, each after logging in from the launcher. */
@RunWith(AppTestRunner.class)
public class ServiceTabTest {

	@Test
	public void servicesShowTheirUnreadCountsInTheListAndInTheGrid() throws Exception {
		OfficeFragmentActivity office = services();
		// the messages of each service that the user has not received yet
		Screen.until("the counts", () -> "3".equals(count("行政服务")), 5000);
		assertEquals("2", count("IT服务"));
		assertEquals("1", count("薪资福利"));
		assertNull(count("企业门户"));
		assertTrue(redDot((RemindRadioButton) office.findViewById(R.id.bottom_tab_service)));

		Screen.visible(office.getWindow().getDecorView(), R.id.head_right_iv_home_news).performClick(); // the grid
		Screen.pullDown(Screen.visible(office.getWindow().getDecorView(), R.id.content_lv));
		Screen.until("the counts in the grid", () -> "3".equals(count("行政服务")), 5000);
		assertEquals("2", count("IT服务"));
		assertEquals("1", count("薪资福利"));
		assertNull(Screen.find(office.getWindow().getDecorView(), "班车、食堂、办事指南")); // no intros in the grid
	}

	@Test
	public void heldServiceIsPinnedToTheTopAndUnpinnedBack() throws Exception {
		services();
		Screen.hold("薪资福利");
		Screen.see("确定将此服务置顶吗？");
		Screen.tap("确定");
		Screen.until("薪资福利 first", () -> order().startsWith("薪资福利,行政服务,IT服务,企业门户"), 5000);

		Screen.hold("薪资福利");
		Screen.see("确定取消此服务的置顶吗？");
		Screen.tap("确定");
		Screen.until("the service order again", () -> order().startsWith("行政服务,IT服务,薪资福利,企业门户"), 5000);
	}

	/** Logs in from the launcher and opens the service tab. */
	static OfficeFragmentActivity services() throws Exception {
		return services(App.USER);
	}

	/** Logs in as the user from the launcher and opens the service tab. */
	static OfficeFragmentActivity services(String user) throws Exception {
		OfficeFragmentActivity office = App.login(user, App.PASSWORD);
		App.tab(office, R.id.bottom_tab_service);
		Screen.see("企业门户");
		return office;
	}

	/** The unread count shown with a service (its row or its grid cell), or null when none shows. */
	static String count(String service) throws Exception {
		for (View v = Screen.see(service); v.getParent() instanceof View; v = (View) v.getParent()) {
			View count = v.findViewById(R.id.count);
			if (count != null) {
				return count.getVisibility() == View.VISIBLE ? ((TextView) count).getText().toString() : null;
			}
		}
		return null;
	}

	/** The services in the order the tab shows them, joined by commas. */
	private static String order() {
		StringBuilder sb = new StringBuilder();
		for (String line : Screen.onScreen().split("\n")) {
			if (line.matches("行政服务|IT服务|薪资福利|企业门户")) {
				sb.append(line).append(',');
			}
		}
		return sb.toString();
	}

	/** Whether the tab button draws its red dot. */
	static boolean redDot(RemindRadioButton tab) throws Exception {
		java.lang.reflect.Field f = RemindRadioButton.class.getDeclaredField("showSign");
		f.setAccessible(true);
		return f.getBoolean(tab);
	}
}
