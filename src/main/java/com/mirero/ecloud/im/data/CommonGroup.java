/*
 * Constants for common groups: an authority, list and item MIME types, a URI ending in
 * "/commongroup", and the columns of a group row that pairs a user ID with a group ID, name, tag
 * and deleted flag.
 */
package com.mirero.ecloud.im.data;

import android.net.Uri;

public class CommonGroup
{
    public static final String AUTHORITY = "com.mirero.ecloud.im";
    
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/commongroup";
    
    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/commongroup";
    
    public static final Uri CONTENT_URI = Uri
            .parse("content://" + AUTHORITY + "/commongroup");
    
    /**
     * GROUPID is "groupid", unlike Chat.GroupTimespanColumns.GROUP_ID ("group_id").
     */
    public interface CommonGroupColumns
    {
        public static final String _ID = "_id";
        
        // userid
        public static final String USERID = "userid";
        
        // groupid
        public static final String GROUPID = "groupid";
        
        // groupname
        public static final String GROUPNAME = "groupname";
        
        // grouptag
        public static final String GROUPTAG = "grouptag";
        
        // isdeleted
        public static final String ISDELETED = "isdeleted";
    }
    
}
