/*
 * Constants for a broadcast-message store: the provider authority, its list and item MIME types, a
 * base URI ending in "/im_broadcast", and the column keys of one broadcast row.
 */
package com.mirero.ecloud.im.data;

import android.net.Uri;

public class Broadcast
{
    public static final String AUTHORITY = "com.mirero.ecloud.im.broadcast";
    
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/im_broadcast";
    
    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/im_broadcast";
    
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/im_broadcast");
    
    /**
     * READ_FLAG is "read_flag" with an underscore, while ChatContent.ChatContentColumns.READ_FLAG
     * is "readflag"; use the constant rather than a typed string.
     */
    public interface BroadcastColumns
    {
        public static final String _ID = "_id";
        
        // 广播的标题
        public static final String TITLE = "title";
        
        // 消息内容
        public static final String CONTENT = "content";
        
        // 发送时间
        public static final String SEND_TIME = "sendtime";
        
        // 广播者
        public static final String SENDER_NAME = "sender";
        
        // 广播的接收者
        public static final String RECVER_ID = "recverid";
        
        // 广播阅读标记(是否已读)
        public static final String READ_FLAG = "read_flag";
        
    }
}
