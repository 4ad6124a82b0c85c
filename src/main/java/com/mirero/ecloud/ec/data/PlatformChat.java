package com.mirero.ecloud.ec.data;

import android.net.Uri;

/**
 * 服务号消息的内容地址: observers of CONTENT_URI are told when platform messages change.
 */
public class PlatformChat
{
    public static final String AUTHORITY = "com.mirero.ecloud.platform_chat";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
}
