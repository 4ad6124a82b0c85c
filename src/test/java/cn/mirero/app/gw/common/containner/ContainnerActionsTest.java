/*
 * Logs in through the login screen, then taps named services on the office home's grid and checks
 * which fragment or activity each one opens. Every tap goes through tap, which polls position
 * until the grid's adapter has a view whose texts include the name. openFragment reads the
 * fragment in the main content frame and pops it back off, and openActivity takes the activity
 * that followed and finishes it, so each check starts again from the office home. The second test
 * swaps one service's action for one with a query and passes the returned value back in finally.
 */
package cn.mirero.app.gw.common.containner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.meeting.activity.ConferenceHomeActivity;
import cn.mirero.app.gw.plugin.feedback.FeedbackActivity;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshListView;
import cn.mirero.app.gw.view.office.home.NoticeFragment;
import cn.mirero.app.gw.view.office.home.ReportFragment;
import cn.mirero.app.gw.view.office.service.ServiceContentFragment;
import standin.oa.OaServer;

/** The container actions (wdappoa://) of the home tiles and the office home's services, each opening its screen. */
@RunWith(AppTestRunner.class)
public class ContainnerActionsTest {

	@Test
	public void eachActionOpensItsScreen() throws Exception {
		LoginActivity login = App.loginScreen();
		assertEquals("1", login.getIntent().getStringExtra("type"));
		App.enter(login, App.USER, App.PASSWORD);
		OfficeFragmentActivity office = App.waitFor(OfficeFragmentActivity.class, 15000);

		assertEquals(NoticeFragment.class, openFragment(office, "公告"));
		assertEquals(ReportFragment.class, openFragment(office, "报表"));
		assertEquals(ServiceContentFragment.class, openFragment(office, "行政服务"));
		assertEquals(FeedbackActivity.class, openActivity(office, "意见反馈"));
		assertEquals(ConferenceHomeActivity.class, openActivity(office, "会议预订"));
	}

	@Test
	public void actionWithAQueryStillOpensItsScreen() throws Exception {
		Host.backend();
		// The value returned here is handed back to serviceUrl in the finally block, even when the
		// login or the check fails.
		String action = OaServer.current().serviceUrl("公告", "wdappoa://notice?type=0");
		try {
			OfficeFragmentActivity office = App.login();
			assertEquals(NoticeFragment.class, openFragment(office, "公告"));
		} finally {
			OaServer.current().serviceUrl("公告", action);
		}
	}

	/** Taps the service of the office home's grid that shows the name. */
	private static void tap(OfficeFragmentActivity office, String name) throws Exception {
		GridView grid = office.findViewById(R.id.index_home_app_grid);
		int[] position = { -1 };
		// position is a one-element array so the lambda can store the index it found; the test
		// fails if the name has not appeared within 10 s.
		assertTrue(Host.waitFor(() -> (position[0] = position(grid, name)) >= 0, 10000));
		// The adapter builds a fresh view for the click, and the position doubles as the item id.
		grid.performItemClick(grid.getAdapter().getView(position[0], null, grid), position[0], position[0]);
		Host.waitFor(() -> true, 0);
	}

	private static int position(GridView grid, String name) {
		// The adapter is re-checked on each pass, so a grid with no adapter yet gives -1 and the
		// wait keeps polling.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			if (App.texts(grid.getAdapter().getView(i, null, grid)).contains(name)) {
				return i;
			}
		}
		return -1;
	}

	/** The fragment the service opened in the office home, which back then leaves. */
	private static Class<?> openFragment(OfficeFragmentActivity office, String name) throws Exception {
		tap(office, name);
		Fragment shown = office.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
		if (shown instanceof ServiceContentFragment) { // left once its messages have come, as their answer needs the screen
			PullToRefreshListView list = shown.getView().findViewById(R.id.content_lv);
			// Waits up to 10 s for the list's adapter to be set before the fragment is popped.
			assertTrue(Host.waitFor(() -> list.getRefreshableView().getAdapter() != null, 10000));
		}
		// Popping at once puts the office home back before the caller's next tap.
		office.getSupportFragmentManager().popBackStackImmediate();
		return shown.getClass();
	}

	/** The screen the service opened, which is then closed. */
	private static Class<?> openActivity(OfficeFragmentActivity office, String name) throws Exception {
		tap(office, name);
		Activity screen = App.follow(5000);
		screen.finish();
		App.front();
		return screen.getClass();
	}
}
