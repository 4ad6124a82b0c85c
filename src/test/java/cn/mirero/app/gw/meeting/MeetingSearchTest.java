/*
 * Drives the meeting-room search screens the way a user would, then checks the request the backend
 * received and the rows the result screen draws. search() goes from the home to the search screen
 * to the result screen through Meeting.next(), and sets the date, hour, building, floors and seat
 * range in the pickers on the way. row() joins a result row's texts into one string so that
 * assertions can match its start. Each test then changes the server's bookings through
 * Meeting.server() and presses refresh or book, so the outcome depends on the server's state at
 * that moment, not on the earlier search. at() and tomorrow() build the millisecond times that
 * requests and bookings use.
 */
package cn.mirero.app.gw.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.activity.ConferenceBooking;
import cn.mirero.app.gw.meeting.activity.ConferenceResultActivity;
import cn.mirero.app.gw.meeting.activity.ConferenceSearchActivity;
import cn.mirero.app.gw.meeting.view.calendar.DayView;
import standin.Backend;

@RunWith(AppTestRunner.class)
public class MeetingSearchTest {

	@Test
	public void searchFindsFreeRoomsAndRefreshShowsChanges() throws Exception {
		// Tomorrow's date keeps every hour searched here after the current time.
		Calendar day = tomorrow();
		ConferenceResultActivity result = search(Meeting.home("zhangsan"), day, "10 点", "A座", new String[] { "3F", "5F" }, ">12人");
		Backend.Request sent = last("searchRoomsInfo");
		// The start time goes out as epoch milliseconds in decimal, taken from the picked day at
		// 10:00:00.000.
		assertEquals(String.valueOf(at(day, 10, 0)), sent.param("startTime"));
		// Four parameters are joined with spaces so a single assertion covers them. The picked
		// building, both floors and the ">12人" range are expected as building 1, floors 11 and 12,
		// minSeat 12 and maxSeat -1.
		assertEquals("1 11,12 12 -1", sent.param("buildingId") + " " + sent.param("floorId") + " "
				+ sent.param("minSeat") + " " + sent.param("maxSeat"));
		assertEquals(1, rows(result).getAdapter().getCount());
		// A row starts with building, room, capacity and the room's free span from the searched
		// hour.
		assertTrue(row(result, 0).startsWith("A座  A501 20人 10:00~18:00"));

		// Another user takes 14:00–15:00 after the search, so only a refresh can show the shorter
		// span.
		Meeting.server().book("lisi", 103, at(day, 14, 0), at(day, 15, 0), "别人的会");
		result.findViewById(R.id.title_refresh_button).performClick();
		// The refreshed reply arrives asynchronously, so this polls until the row's span ends at
		// 14:00.
		Meeting.await(() -> row(result, 0).contains(" 10:00~14:00"));
	}

	@Test
	public void refreshAfterTheLastRoomIsTakenShowsNone() throws Exception {
		Calendar day = tomorrow();
		ConferenceResultActivity result = search(Meeting.home("zhangsan"), day, "10 点", "A座", new String[] { "3F", "5F" }, ">12人");
		assertEquals(1, rows(result).getAdapter().getCount());

		// The booking covers the room's whole free span, 10:00~18:00, so no room is left to offer.
		Meeting.server().book("lisi", 103, at(day, 10, 0), at(day, 18, 0), "别人的会");
		result.findViewById(R.id.title_refresh_button).performClick();
		Meeting.await(() -> "当前共有0个会议室可预定".equals(((TextView) result.findViewById(R.id.detail_totalroom)).getText().toString()));
		// The list must also draw no rows, on top of the total text reading zero.
		assertEquals(0, rows(result).getChildCount());
	}

	@Test
	public void bookingNeedsASubjectAndASlotStillFree() throws Exception {
		Calendar day = tomorrow();
		ConferenceResultActivity result = search(Meeting.home("wangwu"), day, "9 点", "B座", new String[] { "2F" }, "12人");
		assertTrue(row(result, 0).startsWith("B座  B201 10人 09:00~18:00"));
		rows(result).getChildAt(0).performClick();
		ConferenceBooking booking = (ConferenceBooking) Meeting.next();
		// Both counts are taken before booking, so each later step can be compared with them.
		int before = Meeting.server().bookings("wangwu").size();
		Backend backend = Host.backend();
		int requests = backend.seen.size();

		booking.findViewById(R.id.title_booking_button).performClick();
		assertEquals("会议主题不能为空", ShadowToast.getTextOfLatestToast());
		// The request count is unchanged, so the empty-subject check stops the booking before
		// anything is sent.
		assertEquals(requests, backend.seen.size());

		// The server takes a booking by another user on the same day before the subject is filled
		// in. The second attempt then ends in the failure toast and leaves wangwu's bookings at
		// their earlier count.
		Meeting.server().book("lisi", 202, at(day, 15, 0), at(day, 16, 0), "抢先一步");
		((EditText) booking.findViewById(R.id.booking_subject)).setText("周会");
		booking.findViewById(R.id.title_booking_button).performClick();
		Meeting.await(() -> "预订失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, Meeting.server().bookings("wangwu").size());
	}

	/** Opens the search from the home, fills in every criterion and searches. */
	static ConferenceResultActivity search(Activity home, Calendar day, String hour, String building,
			String[] floors, String seats) throws Exception {
		// Each screen opens through the previous one's button, and Meeting.next() hands back the
		// activity just started.
		home.findViewById(R.id.title_conference_search_button).performClick();
		ConferenceSearchActivity search = (ConferenceSearchActivity) Meeting.next();

		search.findViewById(R.id.date_down_arrow).performClick();
		View calendar = search.findViewById(R.id.datepicker);
		// If tomorrow falls in the next month, for example when today is the 31st, the calendar is
		// paged forward with ">" first.
		if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
			Meeting.tap(calendar, ">");
		}
		String date = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
		// The day cell is the DayView that holds a TextView whose text is exactly the day number.
		// The inner find returns non-null as soon as one such TextView matches.
		Meeting.find(calendar, DayView.class,
				d -> Meeting.find(d, TextView.class, t -> t.getText().toString().equals(date)) != null).performClick();

		search.findViewById(R.id.search_starttime_layout).performClick();
		Meeting.tap(search.findViewById(R.id.timepicker), hour);
		// The minutes are always set to "00 分", so a search starts on the whole hour.
		Meeting.tap(search.findViewById(R.id.timepicker), "00 分");

		search.findViewById(R.id.search_buildings_layout).performClick();
		Meeting.tap(search.findViewById(R.id.buildingSelectorView1), building);
		search.findViewById(R.id.search_floors_layout).performClick();
		// Each floor is tapped in turn, so both floors end up in the floor parameter.
		for (String f : floors) {
			Meeting.tap(search.findViewById(R.id.floorpicker), f);
		}
		Meeting.tap(search.findViewById(R.id.seatpicker), seats);
		// Runs the main looper for one second of simulated time, so work the pickers posted
		// finishes before the search button is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		search.findViewById(R.id.oa_conference_search).performClick();
		ConferenceResultActivity result = (ConferenceResultActivity) Meeting.next();
		// Lets the result screen's loading run, so its list holds rows when this returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return result;
	}

	/** The last request of the meeting API's endpoint that the backend saw. */
	static Backend.Request last(String endpoint) throws Exception {
		List<Backend.Request> seen = Host.backend().seen;
		// The scan runs from the newest request back, so a repeated search yields the latest one.
		// It returns null when no path matches.
		for (int i = seen.size() - 1; i >= 0; i--) {
			if (seen.get(i).path.endsWith("/meeting/" + endpoint)) {
				return seen.get(i);
			}
		}
		return null;
	}

	static ListView rows(Activity result) {
		return result.findViewById(R.id.detail_list);
	}

	/** The texts of a result row, joined by spaces. */
	static String row(Activity result, int i) {
		// Idles first, so rows the adapter has just changed are drawn before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder sb = new StringBuilder();
		// The predicate always returns false, so the find visits every TextView in the row and
		// stops at none. Empty texts are skipped, and the rest are joined with one space, so "A",
		// "" and "B" give "A B".
		Meeting.find(rows(result).getChildAt(i), TextView.class, t -> {
			if (t.getText().length() > 0) {
				sb.append(sb.length() > 0 ? " " : "").append(t.getText());
			}
			return false;
		});
		return sb.toString();
	}

	static Calendar tomorrow() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c;
	}

	static long at(Calendar day, int hour, int minute) {
		// Works on a clone, so the caller's day is unchanged. Zeroing seconds and milliseconds
		// makes tomorrow at 10, 0 the exact whole-minute time that the server's bookings use.
		Calendar c = (Calendar) day.clone();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
