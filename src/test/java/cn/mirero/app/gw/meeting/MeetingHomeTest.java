package cn.mirero.app.gw.meeting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.view.BadgeView;

@RunWith(AppTestRunner.class)
public class MeetingHomeTest {

	@Test
	public void homeShowsMyBookingCount() throws Exception {
		int count = Meeting.server().bookings("zhangsan").size();
		Activity home = Meeting.home("zhangsan");
		Meeting.await(() -> badge(home) != null && badge(home).getVisibility() == View.VISIBLE);
		assertEquals(String.valueOf(count), badge(home).getText().toString());
	}

	@Test
	public void aLaterLoginSeesItsOwnBookings() throws Exception {
		Meeting.home("zhangsan");
		int count = Meeting.server().bookings("wangwu").size();
		Activity home = Meeting.home("wangwu");
		Meeting.await(() -> badge(home) != null && badge(home).getVisibility() == View.VISIBLE);
		assertEquals(String.valueOf(count), badge(home).getText().toString());
	}

	static TextView badge(Activity home) {
		ViewGroup frame = (ViewGroup) home.findViewById(R.id.rl_unread_message).getParent();
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof BadgeView) {
				return (TextView) frame.getChildAt(i);
			}
		}
		return null;
	}
}
