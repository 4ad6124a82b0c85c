package com.mirero.ecloud.schedule.data;

import android.net.Uri;

/**
 * 日程的内容地址: observers of CONTENT_URI are told when schedules change.
 */
public class Schedule
{
    public static final String AUTHORITY = "com.mirero.ecloud.schedule";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
}
