/*
 * Turns epoch-millisecond timestamps and date strings into Chinese display text, and computes
 * midnight boundaries for days and weeks. Relative labels come from the difference to
 * System.currentTimeMillis. getPublishTime instead compares the timestamp with the boundaries
 * built by getTodayStartDate, getTomorrowDate, getstartDateOfYesterday, getLastWeekend and
 * getThisWeekend. Formatters made through getSimpleDateFormat or formatHourAndMinByTimeZone work
 * in GMT+8, while a plain SimpleDateFormat or Calendar.getInstance() uses the device default zone,
 * so the two groups can disagree on devices outside GMT+8. The static sdf field is overwritten by
 * getDateTime, isAfter4Date and getCurrentTime().
 */
package cn.mirero.app.gw.common.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

    /**
     * These three strings are the period boundaries read by getCinemaPlayPeriod through
     * getHourMin; "6:00" still parses as 06:00 because parsing does not require two hour digits.
     */
    private static final String MIDDLE_DAY_TIME = "00:00";
    private static final String NIGHT_TIME = "18:00";
    private static final String DAY_TIME = "6:00";
	public final static String FAMTTER_YEAR_MANTH_DAY = "yyyy/MM/dd";
	public final static String FAMTTER_YEAR_MONTH = "yyyy-MM-dd";
	public final static String FAMTTER_MANTH_DAY = "MM-dd";
	public final static String FAMTTER_HOUR = "HH";
	public final static String FAMTTER_HOUR_MIN = "HH:mm";
	public static final String FAMTTER_MINUTES_SECONDS = "mm:ss";
	/**
	 * 中国时间 GMT+8
	 */
	public static final String CHINA_TIME_ZONE = "GMT+8";
	/**
	 * FAMTTER_MINUTES_SECONDS_CN:mm分ss秒
	 */
	public static final String FAMTTER_MINUTES_SECONDS_CN = "mm分ss秒";

	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	public final static String YEAR_MANTH_DAY_HOUR_MIN_SEN = "yyyy-MM-dd HH:mm:ss";
	public static final String FAMTTER_YEAR_MANTH_DAY_HOUR_MIN_SEN_PATH = "yyyyMMddHHmmss";
	public final static String FAMTTER_YEAR_MANTH_DAY_HOUR_MIN = "yyyy-MM-dd HH:mm";
	/**
	 * The trailing 00:00 contains no pattern letters, so it is printed literally; formatting a
	 * date with this pattern and parsing the text back truncates it to midnight.
	 */
	public final static String FAMTTER_YEAR_MANTH_DAY_HOUR_MIN_ZERO = "yyyy-MM-dd 00:00";
	public final static String FAMTTER_YEAR_MANTH_DAY_CHINESE="yyyy年MM月dd日";
	public final static String FAMTTER_YEAR_MANTH_DAY_HOUR_MIN_BIAS = "yyyy/MM/dd HH:mm";
	public final static String FAMTTER_MANTH_DAY_HOUR_MIN = "MM月dd日 HH:mm";
	public final static String FAMTTER_MANTH_DAY_CHINESE = "MM月dd日";
	/**
	 * %1$s is filled with NOON or AFTERNOON by String.format before the text becomes a pattern;
	 * the Chinese characters are not pattern letters and are copied as they are, giving for
	 * example "今天  上午 09:15".
	 */
	public final static String FAMTTER_DAY_HOUR_SECODE_CHINESE = "今天  %1$s HH:mm";
	public final static String FAMTTER_DAY_HOUR_SECODE_CHINESE_EARLY_MORNING= "凌晨  %1$s HH:mm";
	public final static String FAMTTER_DAY_HOUR_SECODE_CHINESE_EVENING="晚上  %1$s HH:mm";
	/**
	 * %1$s receives the weekday character from getWeek, so a Monday at 10:00 prints "周一 10:00".
	 */
	public final static String FAMTTER_WEEK_HOUR_SECODE_CHINESE = "周%1$s HH:mm";
	public final static String FAMTTER_YESTODAY_HOUR_SECODE_CHINESE = "昨天   HH:mm";
	
	public final static String AFTERNOON = "下午";
	public final static String NOON="上午";
	
	//评论时间
	/**
	 * 刚刚
	 */
	public final static String JUST_NOW = "刚刚";
	/**
	 * 分钟前
	 */
	public final static String BEFORE_MIN = "分钟前";
	/**
	 * 小时前
	 */
	public final static String BEFORE_HOUR = "小时前";
	/**
	 * 昨天
	 */
	public final static String YESTERDAY = "昨天";
	/**
	 * 前天
	 */
	public final static String BEFORE_YESTERDAY = "前天";
	/**
	 * 本周
	 */
	public final static String THIS_WEEK = "本周";
	/**
	 * 上周
	 */
	public final static String LAST_WEEK = "上周";
	/**
	 * YEAR_MANTH_DAY_HOUR_MIN：yyyy-MM-dd HH:mm
	 */
	private final static String YEAR_MANTH_DAY_HOUR_MIN = "yyyy-MM-dd HH:mm";

    /**
     * These are the return values of getCinemaPlayPeriod.
     */
    public static final int MIDDLE_NIGHT_PERIOD = 0;
    public static final int DAY_PERIOD = 1;
    public static final int NIGHT_PERIOD = 2;

	//每周总天数
	public static final int WEEK_SIZE = 7;
	//每天总小时数
	public static final int Day_Hour_SIZE = 24;
	
	/**
	 * Selectors for the type argument of getYearMonthAndDay.
	 */
	public static final int TYPE_CHINESE = 0;
	public static final int TYPE_ENGLIST = 1;
	
	
	/**
	 * Shared by getDateTime, isAfter4Date and getCurrentTime(), which each assign a new formatter
	 * here before use; other methods declare a local sdf that hides this field.
	 */
	private static SimpleDateFormat sdf = null;
	/**
	 * @category 获取评论展示时间
	 * @param commentTime
	 * @return 刚刚、x分钟前、x小时前、昨天、前天、本周x、上周x，
	 * 更早的当年评论显示MM月dd日，往年显示yyyy-MM-dd
	 */
	public static String getCommentTime(long commentTime) {
		// Each branch tests the age in milliseconds against a bound that grows from one minute to
		// fourteen days; beyond that, the calendar year decides between month-day and full date.
		String time;
		Date nowDate = new Date();
		Date commentDate = new Date(commentTime);
		Calendar mCommentCalendar = Calendar.getInstance();
		mCommentCalendar.setTime(commentDate);
		long timeDiffer = System.currentTimeMillis() - commentTime;
		// A timestamp in the future gives a negative difference and also lands here as 刚刚.
		if (timeDiffer < (1000L * 60)) {
			time = JUST_NOW;
		} else if (timeDiffer < (1000L * 60 * 60)) {
			// Integer division floors the minutes: 150,000 ms gives "2分钟前".
			time = timeDiffer / (1000L * 60) + BEFORE_MIN;
		} else if ((1000L * 60 * 60) < timeDiffer
				&& timeDiffer < (1000L * 60 * 60 * 24)) {
			time = timeDiffer / (1000L * 60 * 60) + BEFORE_HOUR;
		} else if ((1000L * 60 * 60 * 24) < timeDiffer
				&& timeDiffer < (1000L * 60 * 60 * 24 * 2)) {
			time = YESTERDAY;
		} else if ((1000L * 60 * 60 * 24 * 2) < timeDiffer
				&& timeDiffer < (1000L * 60 * 60 * 24 * 3)) {
			time = BEFORE_YESTERDAY;
		} else if ((1000L * 60 * 60 * 24 * 3) < timeDiffer
				&& timeDiffer < (1000L * 60 * 60 * 24 * 7)) {
			// Whole days of age are compared with today's weekday number (Monday 1 to Sunday 7).
			// On a Thursday (4), an age of 3 days gives 3 < 4, so 本周; 5 days gives 5 >= 4, so 上周.
			if (timeDiffer / (1000L * 60 * 60 * 24) < getChineseWeekNum()) {
				time = THIS_WEEK + getWeek(commentDate);
			} else {
				time = LAST_WEEK + getWeek(commentDate);
			}
		} else if ((1000L * 60 * 60 * 24 * 7) < timeDiffer
				&& timeDiffer < (1000L * 60 * 60 * 24 * 14)) {
			// Here the window reaches one more week back. Older comments fall back to month and day.
			if (timeDiffer / (1000L * 60 * 60 * 24) < getChineseWeekNum() + WEEK_SIZE) {
				// On a Thursday (4), an age of 9 days gives 9 < 11, so 上周; 12 days gives 12 >= 11,
				// so the month-day form below.
				time = LAST_WEEK + getWeek(commentDate);
			} else {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FAMTTER_MANTH_DAY_CHINESE);
				time = simpleDateFormat.format(commentDate);
			}
		} else if (commentDate.getYear() == nowDate.getYear()) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FAMTTER_MANTH_DAY_CHINESE);
			time = simpleDateFormat.format(commentDate);
		} else {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FAMTTER_YEAR_MONTH);
			time = simpleDateFormat.format(commentDate);
		}
		return time;
	}
	/**
	 * @category 获取评论发表时间
	 * @param publishTime
	 * @return　评论展示时间：
	 * 1.显示相对时间，刚刚、x分钟前、x小时前
	 * 2.当年评论显示日期为MM月dd日（如05月06日），跨年显示为yyyy年MM月dd日（如2013年05月06日）
	 */
	public static String getCommentSubmitTime(long publishTime) {
		String time = null;
		Date publishDate = new Date(publishTime);
		Calendar mPublishCalendar = Calendar
				.getInstance(TimeZone.getTimeZone(CHINA_TIME_ZONE));
		mPublishCalendar.setTime(publishDate);
		// Calendar.MONTH counts from 0, hence the + 1.
		int publishMonth = mPublishCalendar.get(Calendar.MONTH) + 1;
		int publishYear = mPublishCalendar.get(Calendar.YEAR);
		// 当前系统时间
		int currentYear = Calendar.getInstance(
				TimeZone.getTimeZone(CHINA_TIME_ZONE)).get(Calendar.YEAR);
		long timeDiffer = System.currentTimeMillis() - publishTime;
		// These bounds use int arithmetic; the largest, 86,400,000, fits in an int. A future
		// timestamp gives a negative difference and shows 刚刚.
		if (timeDiffer < (1000 * 60)) {
			time = JUST_NOW;
		} else if ((1000 * 60) <= timeDiffer && timeDiffer < (1000 * 60 * 60)) {
			time = timeDiffer / (1000 * 60) + BEFORE_MIN;
		} else if ((1000 * 60 * 60) < timeDiffer
				&& timeDiffer < (1000 * 60 * 60 * 24)) {
			time = timeDiffer / (1000 * 60 * 60)
					+ BEFORE_HOUR;
		} else if (currentYear == publishYear && publishMonth >= 1
				&& publishMonth <= 12) {
			// Reached only when the age is at least a day; the year test decides between MM月dd日
			// for this year and yyyy年MM月dd日 for earlier years.
			SimpleDateFormat simpleDateFormat = (SimpleDateFormat) getSimpleDateFormat("MM月dd日");
			time = simpleDateFormat.format(publishDate);
		} else if(publishYear < currentYear){
			SimpleDateFormat simpleDateFormat = (SimpleDateFormat) getSimpleDateFormat("yyyy年MM月dd日");
			time = simpleDateFormat.format(publishDate);
		}

		return time;
	}
	/**
	 * 12点以前返回0（上午），否则返回1（下午）
	 */
	private static int getNoonOrAfterNoon(Date nowTime) {
		// The hour is read in GMT+8. Hours 0 to 11 count as morning, so 12:30 returns 1.
		String nowTimeStr = getFormatTime(nowTime.getTime(),"HH");
		if(Integer.parseInt(nowTimeStr) <12){
			return 0;
		}else{
			return 1;
		}
	}

	/**
	 *
	 * @category 单场电影评论发表时间处理
	 * @param publishTime
	 * @return 今天显示“今天  上午/下午  HH:mm”，
	 * 昨天显示“昨天   HH:mm”，
	 * 本周显示“周x HH:mm”，
	 * 其余显示yyyy-MM-dd HH:mm
	 */
	public static String getPublishTime(long publishTime) {
		String time = "";
		Calendar mPublishCalendar = Calendar
				.getInstance(TimeZone.getTimeZone(CHINA_TIME_ZONE));
		mPublishCalendar.setTimeInMillis(publishTime);
		Date publishDate = mPublishCalendar.getTime();
		//一.今天时间
		if (getTodayStartDate().getTime() < publishTime && publishTime < getTomorrowDate().getTime()) {
			// getNoonOrAfterNoon only returns 0 or 1, so exactly one of these two branches builds
			// the text.
			if ( getNoonOrAfterNoon(publishDate) == 0) {
				SimpleDateFormat simpleDateFormat = (SimpleDateFormat) getSimpleDateFormat(String
						.format(FAMTTER_DAY_HOUR_SECODE_CHINESE, NOON));
				time = simpleDateFormat.format(publishDate);
			} else if (getNoonOrAfterNoon(publishDate) == 1) {
				SimpleDateFormat simpleDateFormat = (SimpleDateFormat) getSimpleDateFormat(String
						.format(FAMTTER_DAY_HOUR_SECODE_CHINESE, AFTERNOON));
				time = simpleDateFormat.format(publishDate);
			}
		} else if (  getstartDateOfYesterday().before(publishDate) &&
				publishDate.before(getTodayStartDate())) {
			SimpleDateFormat simpleDateFormat = (SimpleDateFormat) getSimpleDateFormat(FAMTTER_YESTODAY_HOUR_SECODE_CHINESE);
			time = simpleDateFormat.format(publishDate);
        } else if(publishDate.after(getLastWeekend()) && publishDate.before(getThisWeekend())){
            SimpleDateFormat simpleDateFormat = (SimpleDateFormat) getSimpleDateFormat(String
                    .format(FAMTTER_WEEK_HOUR_SECODE_CHINESE, getWeek(publishDate)));
            time = simpleDateFormat.format(publishDate);
        } else if(publishTime < getLastWeekend().getTime()){
            SimpleDateFormat simpleDateFormat = (SimpleDateFormat) getSimpleDateFormat(FAMTTER_YEAR_MANTH_DAY_HOUR_MIN);
            time = simpleDateFormat.format(publishDate);
        } else {
            SimpleDateFormat simpleDateFormat = (SimpleDateFormat) getSimpleDateFormat(FAMTTER_YEAR_MANTH_DAY_HOUR_MIN);
            time = simpleDateFormat.format(publishDate);
		}

		return time;
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK in the device default zone to a Chinese numeral, with Sunday as 日;
	 * the default case leaves null.
	 */
	private static String getWeek(Date date){

		String week = null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY: week = "一";break;
            case Calendar.TUESDAY: week = "二";break;
            case Calendar.WEDNESDAY: week = "三";break;
            case Calendar.THURSDAY: week = "四";break;
            case Calendar.FRIDAY: week = "五";break;
            case Calendar.SATURDAY: week = "六";break;
            case Calendar.SUNDAY: week = "日";break;
            default:break;
		}
		return week;
	}

	/**
	 * Monday to Friday give 1 to 5, Sunday gives 7 and Saturday gives 6.
	 */
	private static int getChineseWeekNum(){

		int i = 0;
		Calendar c = Calendar.getInstance();
		int chineseWeek = c.get(Calendar.DAY_OF_WEEK);
		if(chineseWeek==Calendar.SATURDAY){
			i=6;
		}else if(chineseWeek==Calendar.SUNDAY){
			i=7;
		}else{
			// Covers Monday to Friday: Monday is DAY_OF_WEEK 2, so (2 + 6) % 7 = 1; Friday is 6,
			// so 12 % 7 = 5.
			i=(chineseWeek + 6) % 7;
		}
		return i;
	}


	/**
	 * True gives today's MM月dd日 and false gives tomorrow's, in the device default zone; seconds
	 * and milliseconds are left as they are, because only the date is printed.
	 */
	public static String getTodayOrTomorrow(boolean day) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		if (day) {
			return simpleDateFormat.format(calendar.getTimeInMillis());
		} else {
			return simpleDateFormat.format(calendar.getTimeInMillis()
					+ 24 * 60 * 60 * 1000L);
		}
	}
	/**
	 * @category 获取月日时间表示，格式为MM月dd日
	 * @param time
	 * @return
	 */
	public static String getMonthAndDayChinese(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FAMTTER_MANTH_DAY_CHINESE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return simpleDateFormat.format(calendar.getTimeInMillis());
	}
	/**
	 * @category 获取年月日时间表示
	 * @param time
	 * @param type
	 * @return
	 */
	public static String getYearMonthAndDay(long time,int type){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
		if(type==TYPE_CHINESE){
			simpleDateFormat.applyPattern(TimeUtil.FAMTTER_YEAR_MANTH_DAY_CHINESE);
		}else if(type==TYPE_ENGLIST){
			simpleDateFormat.applyPattern(TimeUtil.FAMTTER_YEAR_MONTH);
		}
		return simpleDateFormat.format(new Date(time));
	}
	/**
	 * @category 获取年月日时间表示，24小时的时间表示
	 * @param time
	 * @return
	 */
	public static String getYearMonthDayHourMinute(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
		simpleDateFormat.applyPattern(YEAR_MANTH_DAY_HOUR_MIN);
		return simpleDateFormat.format(new Date(time));
	}

	
	/**
	 * 按指定格式解析后重新格式化日期字符串
	 * 
	 * @param dateString
	 * @param pattern
	 * @return
	 */
	public static String getDateTimeString(String dateString, String pattern) {
		String date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			Date birthday = sdf.parse(dateString);
			date = sdf.format(birthday);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * 判断date是否> 当前日期
	 * 
	 * @param dateString
	 * @return
	 */
	public static boolean isAfterCurDate(String dateString) {
		boolean isExipye = false;
		try {
			if (!TextUtils.isEmpty(dateString)) {
				SimpleDateFormat sdf = new SimpleDateFormat(FAMTTER_YEAR_MONTH);
				Date date = sdf.parse(dateString);
				isExipye = isAfterCurDate(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return isExipye;
	}

	/**
	 * 判断date是否> 当前日期
	 * 
	 * @param date
	 * @return
	 */
	public static boolean isAfterCurDate(Date date) {
		boolean isExipye = false;
		Date cdate = Calendar.getInstance().getTime();

		if (date.after(cdate)) { /* 晚于当前时间 */
			isExipye = true;

		}
		return isExipye;
	}

	/**
	 * 格式化时间 (GMT+:8) 时间格式自定义
	 * FAMTTER_HOUR_MIN HH:mm
	 * FAMTTER_YEAR_MONTH yyyy-MM-dd
	 * 
	 * @param date
	 *            时间戳
	 * @param format
	 *            时间格式
	 * @return
	 */
	public static String getFormatTime(long date,String format) {
		return formatHourAndMinByTimeZone(date, format, CHINA_TIME_ZONE);
	}
    /**
     * The time is parsed on the epoch day in the device default zone and then formatted in GMT+8,
     * so on a device in GMT+8 "08:30" with HH:mm returns "08:30", and date fields show that epoch
     * day. Unparseable input returns null.
     */
    public static String getFormatTime(String mTimeStr,String format){
        Date date =  getHourMin(mTimeStr);
        if (date==null){
            return null;
        }
        return formatHourAndMinByTimeZone(date.getTime(),format,CHINA_TIME_ZONE);
    }

	public static CharSequence getFilmShowTime(String mTimeStr) {
		return mTimeStr;
	}
	public static String formatHourAndMin(long date) {
		return formatHourAndMinByTimeZone(date, FAMTTER_HOUR_MIN,
				CHINA_TIME_ZONE);
	}
	/**
	 * 按指定格式和时区格式化时间
	 * 
	 * @method formatHourAndMinByTimeZone
	 */
	public static String formatHourAndMinByTimeZone(long date,
			String dstFormater, String dstTimeZoneId) {

		SimpleDateFormat sdf = new SimpleDateFormat(dstFormater);
		sdf.setTimeZone(TimeZone.getTimeZone(dstTimeZoneId));
		return sdf.format(new Date(date));

	}

	
	/**
	 * 判断firstDate是否大于secondDate
	 * 
	 * @param firstTime
	 *            date1
	 * @param secondTime
	 *            date2
	 * @return ture false
	 */
	public static boolean isAfterTime(long firstTime, long secondTime) {
		boolean temp = false;
		Date dateFrist = new Date(firstTime);
		Date dateSecond = new Date(secondTime);
		if (dateFrist.after(dateSecond)) {
			temp = true;
		} else {
			temp = false;
		}
		return temp;
	}
	/**
	 * 计算日期（yyyy-MM-dd）与指定时间的毫秒差
	 * 
	 * @param dateString
	 * @return
	 */
	public static long dateAfterTime(String dateString, long currentTime) {
		long diff = 0;
		if(!TextUtils.isEmpty(dateString)){
			SimpleDateFormat sdf = new SimpleDateFormat(FAMTTER_YEAR_MONTH);
			try {
				Date date = sdf.parse(dateString);
				diff = date.getTime() - currentTime;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return diff;
	}
	/**
	 * @category 时间类型转换，将日常时间转换为Date类型
	 * @param date
	 * @return
	 */
	private static Date getStringToDate(String date) {
		Date newDate = null;
		try {
			SimpleDateFormat simpleDateFormat = (SimpleDateFormat) getSimpleDateFormat(FAMTTER_YEAR_MANTH_DAY_HOUR_MIN);
			newDate= simpleDateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDate;
	}

    /**
     * 电影播放时间段，用于传入统计工具区分
     * @param start
     * @return
     */
    public static int getCinemaPlayPeriod(String start) {
        Date mStart= getHourMin(start);
        Date day = getHourMin(DAY_TIME);
        Date night = getHourMin(NIGHT_TIME);
        Date middleNight = getHourMin(MIDDLE_DAY_TIME);
        if ((mStart.after(middleNight)||mStart.equals(middleNight))&&mStart.before(day)){
            return MIDDLE_NIGHT_PERIOD;
        }else if(!mStart.before(day) && mStart.before(night)) {
            return DAY_PERIOD;
        }else {
            return NIGHT_PERIOD;
        }
    }



    /**
     * 传入字符串的时间00:22,返回Date类型
     * @param datetime
     * @return
     */
    private static Date getHourMin(String datetime){

        Date date = null;
        try {
            SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm");
            date = mDateFormat.parse(datetime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

	/**
	 * 计算两个时间相隔天数
	 * 
	 * @param longTime1
	 * @param longTime2
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public int getDayDiffer(long longTime1, long longTime2) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
		simpleDateFormat.applyPattern("yyyy/MM/dd");
		String timeStr1 = simpleDateFormat.format(new Date(longTime1));
		// Moving the second time back one second makes a midnight instant count as the previous
		// day: day 3 against 00:00:00 on day 10 compares with day 9 and returns 6.
		String timeStr2 = simpleDateFormat.format(new Date((longTime2 - 1000)));
		String[] time1 = timeStr1.split("/");
		String[] time2 = timeStr2.split("/");
		// The year and month fields are compared. Within one month, the result is the day-of-month
		// difference.
		if (Integer.parseInt(time1[0]) == Integer.parseInt(time2[0])
				&& Integer.parseInt(time1[1]) == Integer.parseInt(time2[1])) {
			return Integer.parseInt(time2[2]) - Integer.parseInt(time1[2]);
		} else {
			// Otherwise the result is whole 24-hour periods from longTime1 to longTime2,
			// truncated toward zero: 36 hours ahead gives 1.
			double difference=Double.parseDouble(longTime2 + "")
					- longTime1;
			double curDay = (difference / (86400 * 1000));
			return (int) (curDay);
		}
	}

	/**
	 *  获取一个指定格式的SimpleDateFormat
	 * @return
	 */
	public static DateFormat getSimpleDateFormat(String formater) {
		SimpleDateFormat sdf = new SimpleDateFormat(formater);
		sdf.setTimeZone(TimeZone.getTimeZone(CHINA_TIME_ZONE));
		return sdf;
	}
	/**
	 * 获取当前时间 按照format指定格式
	 * @param format
	 * @return
	 */
	public static String getCurrentTime(String format) {
		return getFormatTime(new Date().getTime(), format);
	}



	/**
	 * 获取系统当前时间，格式"yyyy-MM-dd HH:mm:ss"
	 * @return
	 */
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}
	/**
	 * 将日期和时间转换成时间戳
	 * @param dateStr
	 * @param timeStr
	 * @return
	 */
	public static long getDateTime(String dateStr, String timeStr) {
		long dateTime = 0L;
		if (!TextUtils.isEmpty(dateStr) && !TextUtils.isEmpty(timeStr)) {
			Calendar c = null;
			StringBuffer sbf = new StringBuffer();
			sbf.append(dateStr);
			if (!TextUtils.isEmpty(timeStr)) {
				sbf.append(" ");
				sbf.append(timeStr);
			}
			try {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				sdf.setTimeZone(TimeZone.getTimeZone(CHINA_TIME_ZONE));
				Date date = sdf.parse(sbf.toString());
				c = Calendar.getInstance();
				c.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 解析失败时返回0
			dateTime = c == null ? 0L : c.getTimeInMillis();
		}
		return dateTime;
	}
	/**
	 * 判断是否大于当前时间4天
	 * @param featureDate
	 * @return
	 */
	public static boolean isAfter4Date(String featureDate) {
		boolean isExipye = false;
		try {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				sdf.setTimeZone(TimeZone.getTimeZone(CHINA_TIME_ZONE));
				Date date = sdf.parse(featureDate);
				long threeDateAfter = date.getTime() + (1000 * 60 * 60 * 24 * 4);
				long currentTime = System.currentTimeMillis();
				if (threeDateAfter > currentTime) {
					isExipye = true;
				}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isExipye;
	}
	/**
	 *  获取当前系统时间，格式"yyyy-MM-dd HH:mm:ss"
	 * @return
	 */
	public static String getCurrentTime() {
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone(CHINA_TIME_ZONE));
		Date date = new Date();
		String time = sdf.format(date);
		return time;
	}

	/**
	 * 获取最近一个周日（今天为周日则为今天）零点的日期
	 * @return Date 时间
	 */
	public static Date getLastWeekend(){
		Date date = null;
		Calendar c = Calendar.getInstance();//获得一个日历的实例  
		Calendar calendar = Calendar.getInstance();//获得一个日历的实例
		try {
			int dayofweek = c.get(Calendar.DAY_OF_WEEK) - 1;  
			calendar.add(Calendar.DATE, 7 - dayofweek - 7);
			// The day is picked in the device default zone and then truncated to midnight GMT+8 by
			// this format-and-parse round trip.
			SimpleDateFormat simpleDateFormat = (SimpleDateFormat) getSimpleDateFormat("yyyy-MM-dd 00:00");
			String nowTime = simpleDateFormat.format(calendar.getTime());
			SimpleDateFormat sdf = (SimpleDateFormat) getSimpleDateFormat("yyyy-MM-dd 00:00");
			date = sdf.parse(nowTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	/**
	 * 获取下一个周日零点的日期
	 * @return Date 时间
	 */
	public static Date getThisWeekend(){
		Date now = new Date();
		Calendar c = Calendar.getInstance();//获得一个日历的实例  
		Calendar calendar = Calendar.getInstance();//获得一个日历的实例  
		calendar.setTime(now);
		Date date = null;
		try {
			int dayofweek = c.get(Calendar.DAY_OF_WEEK) - 1;  
			// Adding 7 - dayofweek reaches the next Sunday: Wednesday (3) adds 4, and Sunday (0)
			// adds a full 7.
			calendar.add(Calendar.DATE, 7 - dayofweek);  
			SimpleDateFormat simpleDateFormat = (SimpleDateFormat) getSimpleDateFormat("yyyy-MM-dd 00:00");
			String nowTime = simpleDateFormat.format(calendar.getTime());
			SimpleDateFormat sdf = (SimpleDateFormat) getSimpleDateFormat("yyyy-MM-dd 00:00");
			date = sdf.parse(nowTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

    /**
     * 获取昨天的开始时间Date
     */
    private static Date getstartDateOfYesterday(){
        Date date = null;
        Calendar calendar = Calendar.getInstance();//获得一个日历的实例
			// One day back in the device default zone; the format-and-parse round trip below
			// truncates it to midnight GMT+8.
			calendar.add(Calendar.DATE, -1);
        try {
			SimpleDateFormat simpleDateFormat = (SimpleDateFormat) getSimpleDateFormat("yyyy-MM-dd 00:00");
			String nowTime = simpleDateFormat.format(calendar.getTime());
			SimpleDateFormat sdf = (SimpleDateFormat) getSimpleDateFormat("yyyy-MM-dd 00:00");
			date = sdf.parse(nowTime);
		} catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    /**
     * 获取今天的开始时间Date
     */
    private static Date getTodayStartDate(){
        Date date = null;
        Calendar calendar = Calendar.getInstance();//获得一个日历的实例
        try {
			SimpleDateFormat simpleDateFormat = (SimpleDateFormat) getSimpleDateFormat("yyyy-MM-dd 00:00");
			String nowTime = simpleDateFormat.format(calendar.getTime());
			SimpleDateFormat sdf = (SimpleDateFormat) getSimpleDateFormat("yyyy-MM-dd 00:00");
			date = sdf.parse(nowTime);
		} catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    /**
     * 获取明天的日期Date型
     * @return
     */
    private static Date getTomorrowDate() {

        Calendar current = Calendar.getInstance(TimeZone.getTimeZone(CHINA_TIME_ZONE));

        Calendar mayDate = Calendar.getInstance(TimeZone.getTimeZone(CHINA_TIME_ZONE));
        mayDate.set(Calendar.YEAR, current.get(Calendar.YEAR));
        mayDate.set(Calendar.MONTH, current.get(Calendar.MONTH));
        // Calendar is lenient by default, so a day past the end of the month rolls into the next
        // month, for example the 31st + 1 becomes the 1st.
        mayDate.set(Calendar.DATE, current.get(Calendar.DATE)+1);
        mayDate.set(Calendar.HOUR_OF_DAY, 0);
        mayDate.set(Calendar.MINUTE, 0);
        mayDate.set(Calendar.SECOND, 0);
        Date mMayDate = mayDate.getTime();

        return mMayDate;
    }
}
