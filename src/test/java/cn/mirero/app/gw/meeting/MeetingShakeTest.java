/*
 * Checks that a shake on the home screen opens results for rooms free from the current half-hour
 * slot, and that booking the first room stores the expected start and end. An accelerometer is
 * added to the sensor manager before the home screen opens. One event is then sent to every
 * registered listener. The booking's end is picked one hour after the shown start at 00 minutes,
 * and the stored times are compared with the same arithmetic.
 */
package cn.mirero.app.gw.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.activity.ConferenceBooking;
import cn.mirero.app.gw.meeting.activity.ConferenceResultActivity;

@RunWith(AppTestRunner.class)
public class MeetingShakeTest {

	@Test
	public void shakeFindsRoomsFreeNowAndBooksOne() throws Exception {
		// Called first, before any screen opens.
		Meeting.officeHours();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Activity home = Meeting.home("wangwu");
		int before = Meeting.server().bookings("wangwu").size();

		// The event carries 20 on x and a gravity-sized 9.8 on y, sent once.
		SensorEvent shake = SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 20f, 9.8f, 0f }).build();
		shadowOf(sensors).sendSensorEventToListeners(shake);
		ConferenceResultActivity result = (ConferenceResultActivity) Meeting.next();
		ListView list = result.findViewById(R.id.detail_list);
		assertTrue(list.getAdapter().getCount() > 0);
		long now = System.currentTimeMillis();
		// Floors the current time to a 30-minute boundary of epoch time, so 10:47:12 becomes
		// 10:30:00.
		long slot = now - now % (30 * 60 * 1000L);
		// The first row's free span must begin at that slot, written as "HH:mm~".
		assertTrue(MeetingSearchTest.row(result, 0).contains(new SimpleDateFormat("HH:mm").format(new Date(slot)) + "~"));
		list.getChildAt(0).performClick();

		ConferenceBooking booking = (ConferenceBooking) Meeting.next();
		String start = ((TextView) booking.findViewById(R.id.booking_starttime)).getText().toString();
		booking.findViewById(R.id.booking_endtime_layout).performClick();
		// The end hour is the start hour plus one, so a start of "10:30" picks "11 点" and then "00
		// 分", which gives 11:00.
		Meeting.tap(booking.findViewById(R.id.booking_endtime_picker), (Integer.parseInt(start.split(":")[0]) + 1) + " 点");
		Meeting.tap(booking.findViewById(R.id.booking_endtime_picker), "00 分");
		((EditText) booking.findViewById(R.id.booking_subject)).setText("摇一摇会议");
		booking.findViewById(R.id.title_booking_button).performClick();
		Meeting.await(() -> "预订成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, Meeting.server().bookings("wangwu").size());
		Map<?, ?> booked = Meeting.booking("wangwu", "摇一摇会议");
		assertEquals(slot, booked.get("freeStartTime"));
		// Flooring the slot to the hour and adding an hour matches the picked end. For a 10:30
		// slot that is 10:00 plus 1 h, which is 11:00.
		assertEquals(slot - slot % 3600000L + 3600000L, booked.get("freeEndTime"));
	}
}
