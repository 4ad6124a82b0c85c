/*
 * Drives the login screen's partner list under Robolectric. It installs one partner package, opens
 * the list and checks four things: three entries load, a pull-down sends a new list request,
 * tapping the installed entry starts its main activity, and tapping an entry that is not installed
 * shows a dialog whose confirm button opens the download address. lists() counts the backend's
 * service-list requests so a refresh can be told apart from the first load, and pullDown() builds
 * the drag gesture from raw touch events.
 */
package cn.mirero.app.gw.view.framework.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshListView;
import standin.Backend;

/** The partner-app list of the login screen: it loads, refreshes, starts an installed app or offers another's download. */
@RunWith(AppTestRunner.class)
public class FriendTest {

	@Test
	public void partnerListLoadsRefreshesAndOpensAnInstalledAppOrOffersTheDownload() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo travel = new PackageInfo();
		travel.packageName = "com.example.travel";
		// Only the travel package is installed, so the first row takes the launch path and the
		// second row takes the download path.
		shadowOf(app.getPackageManager()).installPackage(travel);
		App.loginScreen().findViewById(R.id.login_friend).performClick();
		FriendActivity friends = App.waitFor(FriendActivity.class, 5000);
		PullToRefreshListView ptr = friends.findViewById(R.id.friend_list_info);
		ListView list = ptr.getRefreshableView();
		// Polls for up to five seconds because the rows arrive asynchronously.
		assertTrue(Host.waitFor(() -> list.getChildCount() == 3, 5000));
		String shown = App.texts(list);
		assertTrue(shown, shown.contains("差旅助手") && shown.contains("报销助手") && shown.contains("企业门户"));

		Backend b = Host.backend();
		// Takes the request count before the pull, so the wait below counts only requests made
		// after it.
		int asked = lists(b);
		pullDown(ptr);
		// Both conditions are needed: a higher count shows the pull reached the backend, and
		// isRefreshing false shows the list left its refreshing state.
		assertTrue("refreshed", Host.waitFor(() -> lists(b) > asked && !ptr.isRefreshing(), 5000));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent started = shadowOf(app).getNextStartedActivity();
		// The expected component joins the installed package name with its MainActivity class.
		assertEquals("com.example.travel/com.example.travel.MainActivity", started.getComponent().flattenToString());

		list.performItemClick(list.getChildAt(1), 1, 1);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(App.texts(offer.getWindow().getDecorView()).contains("您尚未安装报销助手应用"));
		// The confirm button is looked up by the cancel id, so its label is asserted to show which
		// button was found.
		Button download = offer.findViewById(R.id.cancel);
		assertEquals("确定", download.getText().toString());
		download.performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://app.corp.example/oa3v/files/partner-expense.apk", view.getDataString());
	}

	/**
	 * Counts every backend request to the service-list path whose containercode is the partner
	 * code, for example 1 after the first load and 2 after a pull that reached the backend.
	 */
	private static int lists(Backend b) {
		int n = 0;
		for (Backend.Request r : b.seen) {
			if (r.path.endsWith("/api/service/list.html") && "WANDA_FRIEND".equals(r.param("containercode"))) {
				n++;
			}
		}
		return n;
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		// The down event lands near the top at y=5 and the moves reach y=600, so the drag is far
		// longer than any touch slop; each event is 50 ms after the last, so event times increase.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 60, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 600, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 600, 0));
	}
}
