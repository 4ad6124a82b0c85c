/*
 * Formats epoch-millisecond times as clock-time or date text, and splits a time span into whole
 * hours and leftover minutes.
 */
package cn.mirero.app.gw.meeting.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 会议室时间显示工具，按设备时区格式化（与时间轴、时间选择控件一致）
 */
public class DateUtil {

	/** 时间间隔单位：小时 */
	public static final int UNIT_HOUR = 0;
	/** 时间间隔单位：整小时之外的分钟 */
	public static final int UNIT_MINUTE = 1;

	/**
	 * 格式化为 "HH:mm"
	 */
	public static String getFormatTime(long time) {
		// A new SimpleDateFormat is built on each call, using the default time zone and locale;
		// SimpleDateFormat is not thread-safe, so none is shared.
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	/**
	 * 格式化为 "HH:mm"
	 */
	public static String formatTime(long time) {
		return getFormatTime(time);
	}

	/**
	 * 格式化为 "yyyy-MM-dd"
	 */
	public static String getFormatDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * 两个时间的间隔：unit 为0时返回整小时数，为1时返回除去整小时后剩余的分钟数。
	 * 例如 9:00 至 11:30，unit 0 返回2，unit 1 返回30
	 */
	public static int getTimeInterval(long start, long end, int unit) {
		// Integer division drops leftover seconds, so 9:00:00 to 9:59:59 counts 59 minutes. Any
		// unit other than 0 falls through to the minute branch, and a negative span gives negative
		// results.
		int minutes = (int) ((end - start) / (60 * 1000));
		if (unit == UNIT_HOUR) {
			return minutes / 60;
		}
		return minutes % 60;
	}
}
