/*
 * Holds the content-provider authority, table URI, MIME types and column names for the fixed-group
 * table, so that code reading or writing that table shares one set of strings.
 */
package com.mirero.ecloud.im.data;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * 定义“固定组”数据表字段
 */
public class FixedGroup {

	/**
	 * Authority that CONTENT_URI below is built from; a content URI resolves only through a
	 * provider registered under this same authority.
	 */
	public static final String AUTHORITY = "com.mirero.ecloud.im";

	/**
	 * The content:// style URL for this table
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/fixedgroup");

	/**
	 * MIME type for a set of rows: the platform's directory base type followed by /fixedgroup.
	 * CONTENT_ITEM_TYPE below is the single-row form.
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/fixedgroup";

	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/fixedgroup";

	/**
	 * Column names of the table; as interface fields they are implicitly public static final.
	 */
	public interface FixedGroupColumns {

		/**
		 * The unique ID for a row.
		 */
		String _ID = "_id";

		/**
		 * 群ID
		 */
		String GROUP_ID = "groupid";
		
		/**
		 * 用户ID
		 */
		String USER_ID = "userid";
		
		/**
		 * 用户类型
		 */
		String USER_TYPE = "usertype";
		
		/**
		 * 管理员ID
		 */
		String CREATER_ID = "createrid";
		
		/**
		 * 固定群名称
		 */
		String GROUP_NAME = "groupname";
		
		/**
		 * 固定群人数
		 */		
		String GROUP_USER_NUMBER = "groupusernumber";
		

		/**
		 * 固定群时间
		 */		
		String GROUP_TIME = "grouptime";
		
		/**
		 * 群通告
		 */		
		String GROUP_NOTICE = "groupnotice";
		
		
		/**
		 * 群通告修改人Id
		 */		
		String GROUP_NOTICE_CHANGE_ID = "noticechangeid";
		
		/**
		 * 群通告修改时间
		 */		
		String GROUP_NOTICE_CHANGE_TIME = "noticechangetime";		
		
		/**
		 * 群名称修改人Id
		 */		
		String GROUP_NAME_CHANGE_ID = "namechangeid"; 
		
		/**
		 * 群名称修改时间
		 */		
		String GROUP_NAME_CHANGE_TIME = "namechangetime";		
		
	}
}
