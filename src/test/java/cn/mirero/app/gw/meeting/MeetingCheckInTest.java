package cn.mirero.app.gw.meeting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.activity.ConferenceCheckout;

@RunWith(AppTestRunner.class)
public class MeetingCheckInTest {

	@After
	public void restore() {
		System.clearProperty("meeting.camera.image");
	}

	@Test
	public void checkInByScanningTheRoomThenCheckOutBySliding() throws Exception {
		ConferenceCheckout checkout = checkIn();
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		assertEquals(true, Meeting.booking("zhangsan", "晨会").get("canCheckOut"));
		assertEquals("晨会", ((TextView) checkout.findViewById(R.id.checkin_subject)).getText().toString());
		slideToTheLeft(checkout.findViewById(R.id.slider_layout), checkout.findViewById(R.id.slider_icon));
		Meeting.await(() -> checkout.isFinishing());
		assertEquals("签退成功", ShadowToast.getTextOfLatestToast());
		assertEquals(null, Meeting.booking("zhangsan", "晨会"));
	}

	/** The finger runs on past the slider's left end before it lets go: that checks out too. */
	@Test
	public void slidingPastTheLeftEndChecksOut() throws Exception {
		ConferenceCheckout checkout = checkIn();
		slideToTheLeft(checkout.findViewById(R.id.slider_layout), checkout.findViewById(R.id.slider_icon), -10);
		Meeting.await(() -> checkout.isFinishing());
		assertEquals("签退成功", ShadowToast.getTextOfLatestToast());
	}

	/** zhangsan's 晨会 booked for now, checked in by scanning its room from the meeting home: the checkout screen. */
	private static ConferenceCheckout checkIn() throws Exception {
		Meeting.officeHours();
		Meeting.bookNow("zhangsan", "晨会", 102, 101, 103);
		Activity home = Meeting.home("zhangsan");
		Meeting.cameraSees((String) Meeting.booking("zhangsan", "晨会").get("roomCode"));
		home.findViewById(R.id.checkin).performClick();
		return (ConferenceCheckout) Meeting.scan(Meeting.next());
	}

	/** Drags the slider's icon from the right end to the left end and lets go. */
	static void slideToTheLeft(View slider, View icon) {
		slideToTheLeft(slider, icon, slider.getLeft());
	}

	/** Drags the slider's icon from the right end to the left and lets go at x. */
	static void slideToTheLeft(View slider, View icon, float releaseX) {
		long t = SystemClock.uptimeMillis();
		float y = icon.getTop() + icon.getHeight() / 2f;
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, icon.getLeft() + icon.getWidth() / 2f, y, 0));
		for (float x = icon.getLeft(); x > slider.getLeft(); x -= 40) {
			slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, releaseX, y, 0));
	}
}
