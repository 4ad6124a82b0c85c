package cn.mirero.app.gw.meeting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.meeting.view.BadgeView;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;

@RunWith(AppTestRunner.class)
public class MeetingHomeTest {

	@Test
	public void homeShowsMyBookingCount() throws Exception {
		int count = Meeting.server().bookings("zhangsan").size();
		Activity home = Meeting.home("zhangsan");
		// The badge is looked up afresh on each poll because it may not exist until the count
		// arrives.
		Meeting.await(() -> badge(home) != null && badge(home).getVisibility() == View.VISIBLE);
		assertEquals(String.valueOf(count), badge(home).getText().toString());
	}

	@Test
	public void afterLoggingOutTheNextUserSeesTheirOwnCount() throws Exception {
		Activity home = Meeting.home("zhangsan");
		Meeting.await(() -> badge(home) != null && badge(home).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.title_back_button).performClick();
		// Back from the meeting home leads to the office screen, where logout is reached through
		// the self tab and then its settings entry.
		OfficeFragmentActivity office = (OfficeFragmentActivity) App.front();
		App.tab(office, R.id.bottom_tab_oneself);
		Meeting.tap(office.getWindow().getDecorView(), office.getString(R.string.oneself_setup));
		Meeting.next().findViewById(R.id.tv_logout).performClick();
		Meeting.next();
		// Logout goes through a dialog whose action button must be pressed before the login screen
		// can be waited for.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_action).performClick();
		App.enter(App.waitFor(LoginActivity.class, 5000), "wangwu", App.PASSWORD);

		int count = Meeting.server().bookings("wangwu").size();
		Activity next = Meeting.open(App.waitFor(OfficeFragmentActivity.class, 15000));
		Meeting.await(() -> badge(next) != null && badge(next).getVisibility() == View.VISIBLE);
		assertEquals(String.valueOf(count), badge(next).getText().toString());
	}

	/** The badge on the home's "my bookings" entry. */
	static TextView badge(Activity home) {
		// The badge is searched for within the parent of the unread-message layout, and the first
		// BadgeView found there is taken whatever its state.
		ViewGroup frame = (ViewGroup) home.findViewById(R.id.rl_unread_message).getParent();
		return Meeting.find(frame, BadgeView.class, b -> true);
	}
}
