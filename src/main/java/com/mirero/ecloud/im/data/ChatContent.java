/*
 * Constants for stored chat messages: one authority and column sets for message rows, attachment
 * read state, chat members and per-message readers. A nested class holds the message MIME types
 * and URI. The message and reader sets share the key value "msg_id". Message rows carry
 * attachment, robot, receipt and read fields beside the text. Unlike most classes here, the MIME
 * types and URI sit in the nested ChatContents class rather than on the outer class.
 */
package com.mirero.ecloud.im.data;

import android.net.Uri;

public class ChatContent
{
    /**
     * ChatContents.CONTENT_URI appends "/ecloud_chat_content" to this authority.
     */
    public static final String AUTHORITY =
            "com.mirero.ecloud.im.chat_content";
    
    /**
     * READ_FLAG here is "readflag", while AttachmentColumns and ChatReaderColumns use "read_flag".
     * FROMTOFLAG is the one mixed-case column, "fromToFlag". RECEIPT_TAG is stored as
     * "receipt_read_tag", so the constant and column names differ.
     */
    public interface ChatContentColumns
    {
        // 自增ID
        public static final String _ID = "_id";
        
        // 消息自增ID
        public static final String MSG_ID = "msg_id";
        
        public static final String CHAT_TIME = "chattime";

        public static final String CONTENT = "content";
        
        public static final String CONTENT_TYPE = "contenttype";
        
        public static final String USER_ID = "userid";
        
        public static final String RECEIPT = "receipt";

        // 回执消息是否已读
        public static final String RECEIPT_TAG = "receipt_read_tag";

        // 消息已读标记
        public static final String YHBY_READ_TAG = "yhby_read_tag";
        
        public static final String ISTHUMBNAIL = "isthumbnail";
        
        // 消息
        public static final String MESSAGE = "message";
        
        // 消息类型
        public static final String MSG_TYPE = "msg_type";
        
        // 发自己还是对方
        public static final String FROMTOFLAG = "fromToFlag";

        // 发送状态
        public static final String SEND_FLAG = "sendflag";

        // 是否阅读
        public static final String READ_FLAG = "readflag";

        // 是否播放
        public static final String LISTEN_FLAG = "listenflag";
        
        // 阅读时间
        public static final String READ_TIME = "readtime";

        // 拥有人信息
        public static final String OWNERID = "ownerid";
        
        public static final String ISAITE = "isaite";
        
        // 附件
        public static final String ATTACHMENT = "attachment";

        // 附件URL
        public static final String ATTACHMENT_URL = "attachment_url";

        // 附件名称
        public static final String ATTACHMENT_NAME = "attachment_name";

        // 附件大小
        public static final String ATTACHMENT_SIZE = "attachment_size";
        
        // 机器人消息标志
        public static final String ROBOT_FLAG = "robot_flag";
        
        // 机器人文件大小
        public static final String ROBOT_FILE_SIZE = "robot_file_size";
        
        // 机器人的agent
        public static final String ROBOT_AGENT = "robot_agent";
        
        // 原消息ID
        public static final String YHWY_SRC_MSG_ID = "yhwy_src_msg_id";

    }

    /**
     * READ_FLAG here is "read_flag", with an underscore, unlike the message set; the attachment
     * key's column is "attachment_id".
     */
    public interface AttachmentColumns
    {
        // 自增ID
        public static final String _ID = "_id";
        
        // read_flag
        public static final String READ_FLAG = "read_flag";
        
        // attachment_id
        public static final String ATTACMENT_ID = "attachment_id";
    }
    
    public interface ChatMemberColumns
    {
        public static final String _ID = "_id";
        
        // userid
        public static final String USER_ID = "userid";
        
        // username
        public static final String USER_NAME = "username";
    }
    
    /**
     * MSG_ID equals ChatContentColumns.MSG_ID ("msg_id"). READ_TIME is "read_time" here but
     * "readtime" in the message set.
     */
    public interface ChatReaderColumns
    {
        public static final String _ID = "_id";
        
        // 阅读时间
        public static final String READ_TIME = "read_time";

        // userid
        public static final String USER_ID = "userid";

        // 消息id
        public static final String MSG_ID = "msg_id";
        
        // username
        public static final String USER_NAME = "username";

        // 阅读标志
        public static final String READ_FLAG = "read_flag";

    }

    // 聊天内容的uri
    public static final class ChatContents
    {
        
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/ecloud_chat_content";
        
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/ecloud_chat_content";
        
        public static final Uri CONTENT_URI = Uri
                .parse("content://" + AUTHORITY + "/ecloud_chat_content");
    }
    
}
