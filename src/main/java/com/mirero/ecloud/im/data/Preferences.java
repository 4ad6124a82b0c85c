package com.mirero.ecloud.im.data;

import android.content.ContentResolver;
import android.net.Uri;

public class Preferences {

	/**
	 * This authority differs from the one in FixedGroup, so these URIs resolve to a separate
	 * provider.
	 */
	public static final String AUTHORITY = "com.mirero.ecloud.im.preferences";

	/**
	 * The content:// style URL for this table
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/im_preferences");

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/im_preferences";

	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/im_preferences";

	/**
	 * These are column names, not values, and HIDE_STATUS is read and written under this exact
	 * string.
	 */
	public interface PreferencesColumns {

		/**
		 * The unique ID for a row.
		 */
		String _ID = "_id";

		/**
		 * 隐藏状态
		 */
		public static final String HIDE_STATUS = "hide_status";

	}

}
