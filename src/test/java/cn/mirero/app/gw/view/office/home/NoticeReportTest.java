/*
 * Tests the notice and report lists of the office home after login. Each check reads the front
 * list as text through rows(), one line per row, and polls with Screen.until because the lists
 * fill asynchronously. list() picks whichever of the two list ids is visible and unwraps a
 * pull-to-refresh wrapper, so the same helpers serve both notices and reports.
 */
package cn.mirero.app.gw.view.office.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.view.Screen;
import cn.mirero.app.gw.view.ServerData;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshListView;
import standin.oa.OaServer;

/** The notices and the reports, each opened from the apps of the office home after logging in. */
@RunWith(AppTestRunner.class)
public class NoticeReportTest {

	@Test
	public void noticesShowByCategoryTabAndAPullBringsTheNewOnes() throws Exception {
		OfficeFragmentActivity office = App.login();
		Screen.tap("公告");
		// Waits for a notice from each category before checking the order, so a partly loaded list
		// is not asserted on.
		Screen.until("all notices", () -> rows(office).contains("第二季度销售目标分解")
				&& rows(office).contains("“悦读”读书会五月活动"), 5000);
		assertTrue(rows(office).startsWith("关于2024年端午节放假安排的通知"));

		Screen.tap("业务动态");
		Screen.until("the business notices", () -> rows(office)
				.matches("第二季度销售目标分解.*\n新产品发布会筹备安排.*\n渠道合作伙伴大会邀请.*\n"), 5000);
		Screen.tap("企业文化");
		Screen.until("the culture notices", () -> rows(office)
				.matches("“悦读”读书会五月活动.*\n员工篮球赛报名开始.*\n摄影比赛获奖名单公布.*\n"), 5000);
		Screen.tap("全部");
		Screen.until("all notices again", () -> rows(office).startsWith("关于2024年端午节放假安排的通知")
				&& rows(office).contains("第二季度销售目标分解"), 5000);
		Screen.tap("企业文化");

		// Adds a notice of type 3 to the server data while the culture tab is open, so the pull
		// below has something new to bring.
		ServerData.add("notices", "{\"id\":13,\"type\":3,\"docsubject\":\"书法兴趣小组招募\",\"source\":\"工会\","
				+ "\"datetime\":1715400000000,\"content\":\"每周四晚活动。\"}");
		Screen.pullDown(Screen.visible(office.getWindow().getDecorView(), R.id.oa_list_info));
		// The new notice must be the last row, followed by its source and date.
		Screen.until("the new notice", () -> rows(office).endsWith("书法兴趣小组招募 工会 2024-05-11\n"), 5000);
	}

	@Test
	public void noticeOpensInTheBrowserAndLosesItsNewMark() throws Exception {
		OfficeFragmentActivity office = App.login();
		Screen.tap("公告");
		Screen.until("the notices", () -> rows(office).startsWith("关于2024年端午节放假安排的通知"), 5000);
		// Skips the header views so the index points at the first data row.
		View first = list(office).getChildAt(list(office).getHeaderViewsCount());
		assertEquals(View.VISIBLE, first.findViewById(R.id.info_new).getVisibility());

		Screen.tap(Screen.find(first, "关于2024年端午节放假安排的通知"));
		Intent page = Screen.started(2000);
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(OaServer.BASE + "oa/noticedetail.html?id=1", page.getStringExtra("url"));
		// A short idle lets the list redraw, and the row is fetched again because the old view may
		// no longer be the one shown.
		Screen.idle(100);
		first = list(office).getChildAt(list(office).getHeaderViewsCount());
		assertEquals(View.INVISIBLE, first.findViewById(R.id.info_new).getVisibility());
	}

	@Test
	public void reportsListOpenAndThePinnedOneComesFirst() throws Exception {
		OfficeFragmentActivity office = App.login();
		Screen.tap("报表");
		Screen.until("the user's reports", () -> rows(office).startsWith("经营日报"), 5000);
		// The monthly report is present too, though not first.
		assertTrue(rows(office).contains("月度报表"));

		Screen.tap("月度报表");
		Intent page = Screen.started(2000);
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(OaServer.BASE + "page.html?id=report-monthly", page.getStringExtra("url"));

		Screen.hold("月度报表");
		Screen.see("确定将此报表置顶吗？");
		Screen.tap("确定");
		// After confirming, the held report moves to the top of the list.
		Screen.until("the pinned report first", () -> rows(office).startsWith("月度报表"), 5000);
	}

	@Test
	public void aSingleReportOpensStraightInTheBrowser() throws Exception {
		// This user has a single report, so the tab opens it in the browser without showing a
		// list.
		OfficeFragmentActivity office = App.login("wangwu", App.PASSWORD);
		Screen.tap("报表");
		Intent page = Screen.started(5000);
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(OaServer.BASE + "page.html?id=report-daily", page.getStringExtra("url"));
		assertFalse(rows(office).contains("月度报表"));
	}

	private static ListView list(OfficeFragmentActivity office) {
		View v = Screen.visible(office.getWindow().getDecorView(), R.id.oa_list_info);
		if (v == null) {
			v = Screen.visible(office.getWindow().getDecorView(), R.id.content_lv);
		}
		// Either id can be the visible one. A PullToRefreshListView is unwrapped to its inner
		// ListView, and anything else is cast directly.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** The rows of the list in front, one a line. */
	private static String rows(OfficeFragmentActivity office) {
		ListView list = list(office);
		// Returns empty text while there is no list or adapter, so polling conditions just stay
		// false instead of throwing.
		return list == null || list.getAdapter() == null ? "" : Screen.rows(list);
	}
}
