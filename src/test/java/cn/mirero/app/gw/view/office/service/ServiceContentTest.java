/*
 * Tests a service's message stream opened from the office's service tab: loading messages, the
 * menu's three kinds of item, a message without a time, and the receive switch in the detail page.
 * It reuses ServiceTabTest.services() to log in and ServiceTabTest.count() to read a service's
 * unread badge. stream() unwraps the pull-to-refresh list so its rows can be read.
 */
package cn.mirero.app.gw.view.office.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.view.Screen;
import cn.mirero.app.gw.view.ServerData;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshListView;
import standin.oa.OaServer;

/** The jobs of a service's message stream, each opened from the service tab after logging in. */
@RunWith(AppTestRunner.class)
public class ServiceContentTest {

	/**
	 * Path of the unread-count request, used to wait until a pull has asked the server for counts.
	 */
	private static final String SYNC_COUNT = "/oa3v/api/service/synccount.html";

	@Test
	public void streamShowsTheServiceMessagesAndReceivingThemClearsTheServiceCount() throws Exception {
		OfficeFragmentActivity office = ServiceTabTest.services();
		// Reads the badge before entering the stream, so the later check shows that opening the
		// stream cleared it.
		Screen.until("the count", () -> "3".equals(ServiceTabTest.count("行政服务")), 5000);
		Screen.tap("行政服务");
		Screen.see("欢迎关注行政服务，点击下方菜单查看班车和食堂信息。");
		Screen.see("班车时刻"); // the menu
		String rows = Screen.rows(stream(office));
		assertTrue(rows, rows.contains("本周五下午三点进行消防演练，请各部门配合。"));
		assertTrue(rows, rows.contains("新班车线路开通 05月16日 5月20日起新增望京线班车。"));
		assertTrue(rows, rows.contains("五月行政简报") && rows.contains("食堂新菜单"));

		Screen.back(office);
		// Back on the tab, the service shows no badge, which count() reports as null.
		Screen.until("no count for the received service", () -> ServiceTabTest.count("行政服务") == null, 5000);
	}

	@Test
	public void menuSendsItsMessageOpensItsPageAndShowsItsSubMenu() throws Exception {
		OfficeFragmentActivity office = ServiceTabTest.services();
		Screen.tap("行政服务");
		Screen.tap("班车时刻"); // 1: a message from the service
		Screen.until("the reply", () -> Screen.rows(stream(office))
				.contains("班车时刻：早班 7:30 望京站发车，晚班 18:10 公司东门发车。"), 5000);

		Screen.tap("服务指南"); // 2: a page
		Intent page = Screen.started(2000);
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(OaServer.BASE + "page.html?id=admin-guide", page.getStringExtra("url"));

		Screen.tap("更多"); // 3: the sub-menu
		Screen.see("办事流程");
		Screen.tap("食堂菜单");
		// The sub-menu item's reply joins the same stream as the top-level item's reply.
		Screen.until("the sub-menu's reply", () -> Screen.rows(stream(office)).contains("今日菜单"), 5000);
	}

	@Test
	public void menuReplyJoinsAStreamOfOneMessageWithoutATime() throws Exception {
		// Logs in as another user, whose data differs from the default user's.
		OfficeFragmentActivity office = ServiceTabTest.services("lisi"); // whose pay service sent one message
		Screen.tap("薪资福利");
		Screen.see("您的年度体检福利已开通，请在门户预约体检时间。"); // sent without a time: no date row
		Screen.tap("工资条");
		Screen.until("the reply", () -> Screen.rows(stream(office)).contains("本月工资条已发布，请登录门户查看明细。"), 5000);
	}

	@Test
	public void detailShowsTheServiceAndItsReceiveSwitchHidesTheServiceCount() throws Exception {
		OfficeFragmentActivity office = ServiceTabTest.services();
		Screen.tap("IT服务");
		Screen.tap("详情");
		Screen.see("IT通知与报修");
		CheckBox receive = (CheckBox) Screen.visible(office.getWindow().getDecorView(), R.id.receive_msg_switch);
		// Receiving starts switched on.
		assertTrue(receive.isChecked());
		Screen.tap(receive);
		assertFalse(receive.isChecked());
		// Turning the switch off confirms with a toast.
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

		Screen.back(office);
		Screen.back(office);
		// Adds a new message for this service after receiving was turned off, stamped with the
		// current time.
		ServerData.add("messages", "{\"msgcode\":\"IT-900\",\"appcode\":\"SVC_IT\",\"type\":1,\"datetime\":"
				+ System.currentTimeMillis() + ",\"contents\":[{\"text\":\"今晚机房断电检修。\"}],\"to\":[\"zhangsan\"]}");
		int mark = ServerData.mark();
		Screen.pullDown(Screen.visible(office.getWindow().getDecorView(), R.id.content_lv));
		// Waits for the count request, then idles half a second so the badge can redraw before
		// asserting that it shows nothing.
		Screen.until("the counts asked for", () -> !ServerData.requests(mark, SYNC_COUNT).isEmpty(), 5000);
		Screen.idle(500);
		assertNull(ServiceTabTest.count("IT服务"));
	}

	/** The message list of the stream in front. */
	private static ListView stream(OfficeFragmentActivity office) {
		// Unwraps the visible pull-to-refresh list; this assumes a stream is in front.
		return ((PullToRefreshListView) Screen.visible(office.getWindow().getDecorView(), R.id.content_lv))
				.getRefreshableView();
	}
}
