/*
 * Holds the column-name constants for the stored favorites table, grouped in ChatFavoriteColumns
 * so that queries and row mapping use one spelling of each column.
 */
package com.mirero.ecloud.im.collection;

/**
 * 收藏文件，数据库内容定义
 */
public class ChatFavoriteContent {
	public interface ChatFavoriteColumns {
		String _ID = "_id";
		String USER_ID = "userid";
		String ISGROUP = "isgroup";
		String GROUPID = "groupid";
		String MSG_TYPE = "msgtype";
		String MSG_SIZE = "msgsize";
		String CONTENT = "content";
		String FILENAME = "fileName";
		String FILEPATH = "filepath";
		String MESSAGE = "message";
		String SENDER = "serder";
		String SEND_TIME = "sendtime"; // 发送时间
		String UPDATETIME = "updatetime";
		String UPDATETYPE = "updatetype";
		String MSG_ID = "msg_id";
		String FILEURL = "fileurl";
		String FILELENGTH = "filelen";
	}
}
