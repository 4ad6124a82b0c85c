/*
 * Formats message timestamps for display and rebuilds the date separator items (type 4) in a
 * message list. getInstance creates the single instance on demand, and its constructor fills the
 * shared date formats. The conversion picks a format by comparing the time with today's midnight
 * and a weekly boundary from getWeekBoundary. makeDateItems first removes every existing
 * separator, then inserts a new one wherever a message comes more than five minutes after the last
 * separator.
 */
package cn.mirero.app.gw.view.office.service;

import cn.mirero.app.gw.net.bean.office.service.ContentBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 会话时间格式化及日期分隔项生成
 * 
 */
public class ServiceContentDateMaker {
    
    private ServiceContentDateMaker() {
        fullFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
        weekFormat = new SimpleDateFormat("E HH:mm", Locale.CHINA);
        todayFormat = new SimpleDateFormat("今天 HH:mm", Locale.CHINA);
    }
    
    /**
     * These are static but only set in the private constructor, so they are null until getInstance
     * has run once.
     */
    private static SimpleDateFormat fullFormat;
    private static SimpleDateFormat weekFormat;
    private static SimpleDateFormat todayFormat;
    
    /**
     * The separator gap is 5 × 60000 = 300000 ms.
     */
    private static final int DATE_INTERVAL_MINUTE = 5;
    /**
     * 一分钟 的毫秒数
     */
    private static final int ONE_MINUTE = 60 * 1000;
    
    private final int FORMAT_TYPE_FULL = 0;
    private final int FORMAT_TYPE_WEEK = 1;
    private final int FORMAT_TYPE_DAY = 2;
    
    private static ServiceContentDateMaker instance;
    
    public static final ServiceContentDateMaker getInstance() {
        if (instance == null) {
            instance = new ServiceContentDateMaker();
        }
        return instance;
    }
    
    public String comvertTimeMillsToDateMessage(long timeMills) {
        long now = System.currentTimeMillis();
        SimpleDateFormat format = getFormat(timeMills, now);
        return format.format(new Date(timeMills));
    }
    
    public String time(long timeMills) {
        return comvertTimeMillsToDateMessage(timeMills);
    }
    
    private SimpleDateFormat getFormat(long time, long now) {
        SimpleDateFormat format;
        // A future time would pass both boundary checks and show as "today", so it gets the full
        // date instead.
        if (time > now) {
            format = fullFormat;
        }
        else {
            int type = getFormatType(time, now);
            if (type == FORMAT_TYPE_DAY) {
                format = todayFormat;
            }
            else if (type == FORMAT_TYPE_WEEK) {
                format = weekFormat;
            }
            else {
                format = fullFormat;
            }
        }
        return format;
    }
    
    private int getFormatType(long time, long now) {
        long weekBoundary = getWeekBoundary(now);
        long dayBoundar = getDayBoundary(now);
        // A time since today's midnight shows as "今天 HH:mm", one since the week boundary as
        // weekday plus time, and anything older as the full date.
        return time >= dayBoundar ? FORMAT_TYPE_DAY : time >= weekBoundary ? FORMAT_TYPE_WEEK : FORMAT_TYPE_FULL;
    }
    
    /**
     * 计算当天0点0分0秒
     */
    private long getDayBoundary(long now) {
        // The boundary is midnight in the default time zone.
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
    
    /**
     * 计算当周0点0分0秒
     */
    private long getWeekBoundary(long now) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(now);
        
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the code steps back that many
        // days from today's midnight: on a Wednesday (4) the boundary is the previous Saturday
        // 00:00, and on a Sunday (1) it is the day before.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        
        // 相差天数
        calendar.add(Calendar.DAY_OF_YEAR, -dayOfWeek);
        
        return calendar.getTimeInMillis();
    }
    
    /**
     * 重新生成日期分隔项
     */
    public void makeDateItems(ArrayList<ContentBean.ContentItemBean> src) {
        // Null or empty lists are left as they are.
        if (src != null && src.size() > 0) {
            clearDateItems(src);
            addDateItems(src);
        }
    }
    
    private void addDateItems(ArrayList<ContentBean.ContentItemBean> src) {
        // Starting the flag at 0 puts a separator before the first message, because any real
        // timestamp is more than 300000 ms after it.
        long flagTime = 0;
        for (int i = 0; i < src.size();) {
            ContentBean.ContentItemBean curBean = src.get(i);
            // The gap is measured from the last separator, not the previous message: at 10:00,
            // 10:03 and 10:09, separators go before 10:00 and 10:09 only.
            if (curBean.getDatetime() - flagTime > DATE_INTERVAL_MINUTE * ONE_MINUTE) {
                ContentBean.ContentItemBean dateBean = new ContentBean.ContentItemBean();
                // 4: 日期分隔项
                dateBean.setType(4);
                dateBean.setDatetime(curBean.getDatetime());
                flagTime = curBean.getDatetime();
                src.add(i, dateBean);
                // Inserting at i pushes the current message to i + 1, so the index moves twice to
                // step over both.
                i++;
            }
            i++;
        }
    }
    
    private void clearDateItems(ArrayList<ContentBean.ContentItemBean> src) {
        // Walking backward means each removal only shifts entries already checked.
        for (int i = src.size() - 1; i >= 0; i--) {
            if (src.get(i).getType() == 4) {
                src.remove(i);
            }
        }
    }
    
}
