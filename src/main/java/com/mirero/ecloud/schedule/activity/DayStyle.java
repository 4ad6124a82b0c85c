package com.mirero.ecloud.schedule.activity;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;

import java.util.Calendar;

/**
 * 日历的星期名称
 */
public class DayStyle {

	/**
	 * The name of a weekday given as Calendar.DAY_OF_WEEK (Calendar.SUNDAY is 1), from
	 * R.array.week_day_names, which starts with Sunday.
	 */
	public static String getWeekDayName(int calendarDay) {
		String[] names = ECloudApp.getAppInstance().getResources().getStringArray(R.array.week_day_names);
		int index = calendarDay - Calendar.SUNDAY;
		if (index < 0 || index >= names.length) {
			return "";
		}
		return names[index];
	}
}
