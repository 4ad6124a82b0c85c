/*
 * Seeds two bookings for lisi in one room, opens the my-bookings list, and checks that its row
 * count matches the server and that cancelling the second row removes exactly that booking. The
 * server's list taken before the screen opens is the expected order, so rows and server entries
 * are compared by position.
 */
package cn.mirero.app.gw.meeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.R;

@RunWith(AppTestRunner.class)
public class MeetingMyBookingsTest {

	@Test
	public void myBookingsListsThemAndCancelsTheRowTapped() throws Exception {
		Calendar day = MeetingSearchTest.tomorrow();
		day.add(Calendar.DAY_OF_MONTH, 2);
		Meeting.server().book("lisi", 201, MeetingSearchTest.at(day, 8, 0), MeetingSearchTest.at(day, 9, 0), "早会");
		Meeting.server().book("lisi", 201, MeetingSearchTest.at(day, 9, 0), MeetingSearchTest.at(day, 10, 0), "复盘");
		List<Object> before = Meeting.server().bookings("lisi");
		Activity home = Meeting.home("lisi");
		home.findViewById(R.id.mreservation_nav).performClick();
		Activity mine = Meeting.next();
		ListView list = mine.findViewById(R.id.mresv_list);
		// Idling runs the queued main-looper work so the adapter is filled before its count is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before.size(), list.getAdapter().getCount());

		list.getChildAt(1).findViewById(R.id.conference_cancel_button_2).performClick();
		Meeting.await(() -> "已取消预订".equals(ShadowToast.getTextOfLatestToast()));
		List<Object> after = new ArrayList<>(before);
		// Removing index 1 mirrors the tapped row, which relies on the list showing bookings in
		// the server's order.
		after.remove(1);
		assertEquals(ids(after), ids(Meeting.server().bookings("lisi")));
		assertEquals(after.size(), list.getAdapter().getCount());
	}

	/**
	 * Reducing bookings to their ids makes the comparison ignore every other field.
	 */
	static List<Object> ids(List<Object> bookings) {
		List<Object> ids = new ArrayList<>();
		for (Object b : bookings) {
			ids.add(((Map<?, ?>) b).get("bookingId"));
		}
		return ids;
	}
}
