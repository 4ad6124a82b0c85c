/*
 * Checks TimeUtil's date parsing and publish-time formatting against fixed values; each test calls
 * the static helpers directly and shares no state.
 */
package cn.mirero.app.gw.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The date rules that the meeting search and the service message list rest on. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

	@Test
	public void dateAndTimeAreReadInChinaTime() {
		// 2026-12-17 09:30 GMT+8 = 01:30 UTC
		assertEquals(1797471000000L, TimeUtil.getDateTime("2026-12-17", "09:30"));
		// An empty or unparseable date yields 0 rather than an exception, so callers must treat 0
		// as no time.
		assertEquals(0L, TimeUtil.getDateTime("", "09:30"));
		assertEquals(0L, TimeUtil.getDateTime("17.12.2026", "09:30"));
	}

	@Test
	public void publishTimeIsTodayOrAFullDate() {
		assertTrue(TimeUtil.getPublishTime(System.currentTimeMillis()).startsWith("今天"));
		// A date other than today is shown in full, as date plus 24-hour time.
		assertEquals("2020-01-02 03:04", TimeUtil.getPublishTime(TimeUtil.getDateTime("2020-01-02", "03:04")));
	}

	@Test
	public void publishTimeAtHalfPastTwelveTodayIsAfternoon() {
		String today = TimeUtil.getFormatTime(System.currentTimeMillis(), "yyyy-MM-dd");
		// Today's date is built from the current time, so at 12:30 the noon hour must count as
		// afternoon and keep 12 as its hour.
		assertEquals("今天  下午 12:30", TimeUtil.getPublishTime(TimeUtil.getDateTime(today, "12:30")));
	}
}
