/*
 * Constants for broadcast conversations: one authority with its MIME types and URI, and four
 * column sets. The sets describe a conversation summary, the contents sent in it, recipients'
 * receive counts, and per-recipient send status. They link through shared values: CHAT_ID and
 * CHATID are all "chatid", and BROADCAST_ID is "broadcast_id" in both the content set and the
 * member set. There is no state and there are no methods.
 */
package com.mirero.ecloud.im.data;

import android.net.Uri;

public class BroadcastChat
{
    public static final String AUTHORITY = "com.mirero.ecloud.im.broadcast_chat";
    
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/im_broadcast_chat";
    
    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/im_broadcast_chat";
    
    /**
     * The URI is the bare authority with no table path after it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    
    /**
     * CONTENT_TYPE here is the column key "contenttype", not the MIME string
     * BroadcastChat.CONTENT_TYPE. Qualify the name to pick the one meant.
     */
    public interface BroadcastChatColumns
    {
        // 自增ID
        public static final String _ID = "_id";
        
        // 消息自增ID
        public static final String CHAT_ID = "chatid";
        
        // 主题
        public static final String SUBJECT = "subject";
        
        // 发送时间
        public static final String SEND_TIME = "sendtime";
        
        // 发送数据
        public static final String CONTENT = "content";
        
        // 接收人
        public static final String RECIVER = "reciver";
        
        // 数据类型
        public static final String CONTENT_TYPE = "contenttype";
        
        // 发自己还是对方
        public static final String SELF_ID = "self_id";
    }
    
    /**
     * SELF_ID holds 0 for sent and 1 for received, per its comment. SEND_FLAG and the four
     * ATTACHMENT keys have the same values as the matching keys in ChatContent.ChatContentColumns.
     */
    public interface BroadcastContentColumns
    {
        // 自增ID
        public static final String _ID = "_id";
        
        // 广播自增ID
        public static final String BROADCAST_ID = "broadcast_id";
        
        // 消息自增ID
        public static final String CHAT_ID = "chatid";
        
        // 发送数据
        public static final String CONTENT = "content";
        
        // 数据类型
        public static final String CONTENT_TYPE = "contenttype";
        
        // 发送时间
        public static final String SEND_TIME = "sendtime";
        
        // 当前用户 : 0:发出 1:收到
        public static final String SELF_ID = "self_id";
        
        // 发送状态
        public static final String SEND_FLAG = "sendflag";
        
        // 附件
        public static final String ATTACHMENT = "attachment";

        // 附件URL
        public static final String ATTACHMENT_URL = "attachment_url";

        // 附件名称
        public static final String ATTACHMENT_NAME = "attachment_name";

        // 附件大小
        public static final String ATTACHMENT_SIZE = "attachment_size";
        
        // 接收数量
        public static final String RECIVERCOUNT = "reciver_count";
        
    }
    
    /**
     * TOTAL_COUNT is stored as "recive_count", while BroadcastContentColumns.RECIVERCOUNT is
     * "reciver_count". USER_ID here is "userid".
     */
    public interface BroadcastMemberColumns
    {
        public static final String _ID = "_id";
        
        // 接收者ID
        public static final String USER_ID = "userid";
        
        // 接收时间
        public static final String RECIVE_TIME = "recive_time";
        
        // 广播自增ID
        public static final String BROADCAST_ID = "broadcast_id";
        
        // 接收者总数量
        public static final String TOTAL_COUNT = "recive_count";
        
        // 新增数量
        public static final String NEW_COUNT = "new_count";
    }
    
    /**
     * USER_ID here is "user_id", not "userid" as in BroadcastMemberColumns, so each set's own
     * constant must be used.
     */
    public interface BroadcastReciverColumns
    {
        public static final String _ID = "_id";
        
        // 广播本地自增ID
        public static final String CHATID = "chatid";
        
        // 员工ID
        public static final String USER_ID = "user_id";
        
        // 部门ID
        public static final String DEPT_ID = "dept_id";
        
        // 发送状态
        public static final String SEND_STATUS = "send_status";
    }
}
