package cn.mirero.app.gw.meeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.activity.ComplaintActivity;
import cn.mirero.app.gw.meeting.activity.ConferenceBooking;
import cn.mirero.app.gw.meeting.activity.ConferenceDetailActivity;

@RunWith(AppTestRunner.class)
public class MeetingScanTest {

	@After
	public void restore() {
		System.clearProperty("meeting.camera.image");
	}

	@Test
	public void scanShowsTheRoomsDayAndBooksAFreeSlot() throws Exception {
		Meeting.officeHours();
		Activity home = Meeting.home("lisi");
		// The count is taken after login so that the booking made through the scan can be checked
		// as exactly one more.
		int before = Meeting.server().bookings("lisi").size();
		ConferenceDetailActivity detail = scan(home, "MR-B101");
		assertEquals("B座  B101", ((TextView) detail.findViewById(R.id.room_detail_info)).getText().toString());
		// Row 0 of the time list is the first slot; tapping its booking label opens the booking
		// form.
		Meeting.tap(times(detail).getChildAt(0), "预定");

		ConferenceBooking booking = (ConferenceBooking) Meeting.next();
		((EditText) booking.findViewById(R.id.booking_subject)).setText("扫码预订");
		booking.findViewById(R.id.title_booking_button).performClick();
		Meeting.await(() -> "预订成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, Meeting.server().bookings("lisi").size());
	}

	@Test
	public void scanShowsWhoBookedASlotAndTakesAComplaint() throws Exception {
		Meeting.officeHours();
		Activity home = Meeting.home("wangwu");
		// With a single candidate room, bookNow either books 202 or throws, so the rest of the
		// test always has lisi's booking.
		int roomId = Meeting.bookNow("lisi", "李四的会", 202);
		ConferenceDetailActivity detail = scan(home, "MR-B201");
		// The row is found by the booker's name, and the complaint label is then searched within
		// that row's parent so it belongs to the same slot.
		TextView row = Meeting.find(times(detail), TextView.class, t -> t.getText().toString().equals("李四"));
		Meeting.tap((View) row.getParent(), "投诉");

		ComplaintActivity complaint = (ComplaintActivity) Meeting.next();
		((EditText) complaint.findViewById(R.id.complaint_content)).setText("到点了还不走");
		complaint.findViewById(R.id.title_submit_button).performClick();
		Meeting.await(() -> complaint.isFinishing());
		// The newest complaint on the server is the one just submitted; its room, text and sender
		// are then checked.
		Map<String, Object> last = Meeting.server().complaints().get(Meeting.server().complaints().size() - 1);
		assertEquals(roomId, last.get("roomId"));
		assertEquals("到点了还不走", last.get("comments"));
		assertEquals("wangwu", last.get("loginName"));
	}

	/** Opens the scanner from the home with the room's code before the camera; the room's day. */
	static ConferenceDetailActivity scan(Activity home, String code) throws Exception {
		Meeting.cameraSees(code);
		home.findViewById(R.id.scaner).performClick();
		ConferenceDetailActivity detail = (ConferenceDetailActivity) Meeting.scan(Meeting.next());
		// Idling lets the detail screen's queued work fill the time list before callers read it.
		shadowOf(Looper.getMainLooper()).idle();
		return detail;
	}

	static ListView times(Activity detail) {
		return detail.findViewById(R.id.room_detail_timelist);
	}
}
