/*
 * Constants for the conversation list: authority, MIME types and a content URI. It also defines
 * the columns of one conversation summary row, covering the latest message, unread count, pin
 * state, group, deletion and receipt flags. The columns of a per-group timespan record complete
 * it.
 */
package com.mirero.ecloud.im.data;

import android.net.Uri;

public class Chat
{
    public static final String AUTHORITY = "com.mirero.ecloud.im.im_chat";
    
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/im_chat";
    
    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/im_chat";
    
    public static final Uri CONTENT_URI = Uri.parse("content://com.mirero.ecloud.im_chat");
    
    /**
     * Inside this interface, CONTENT_TYPE is the column key "contenttype" and shadows
     * Chat.CONTENT_TYPE, which is the MIME string. CHAT_ID has the same value, "chatid", as the
     * chat keys in BroadcastChat.
     */
    public interface ChatColumns
    {
        // userid
        public static final String USER_ID = "userid";
        
        // 消息自增ID
        public static final String CHAT_ID = "chatid";
        
        // 新消息数量
        public static final String NEWS_COUNT = "newcount";
        
        // 最后聊天日期
        public static final String CHAT_TIME = "chattime";
        
        // 消息主题
        public static final String SUBJECT = "subject";
        
        // 聊天类型
        public static final String CHAT_TYPE = "chattype";
        
        // 最新的聊天消息内容
        public static final String CONTENT = "content";
        
        // 聊天内容类型，即CONTENT字段存储什么内容的类型。
        public static final String CONTENT_TYPE = "contenttype";
        
        // 是否置顶
        public static final String IS_TOP = "is_top";
        
        // 组类型
        public static final String GROUP_TYPE = "group_type";
        
        // 消息类型
        public static final String MSG_TYPE = "msg_type";
        
        // 创建时间
        public static final String CREATE_TIME = "create_time";
        
        // 创建者ID
        public static final String CREATOR_ID = "creatorid";
        
        // 是否显示
        public static final String ISSHOW = "isshow";
        
        // 是否已删除
        public static final String DELETED = "deleted";
        
        // 是否回执
        public static final String RECEIPT = "receipt";
    }
    
    /**
     * The row key is named ID here, not _ID, though its value is still "_id". GROUP_ID is
     * "group_id", unlike GROUPID ("groupid") in CommonGroup.CommonGroupColumns.
     */
    public interface GroupTimespanColumns
    {
        public static final String ID = "_id";
        
        public static final String GROUP_ID = "group_id";
        
        public static final String TIMESPAN = "timespan";
    }
}
