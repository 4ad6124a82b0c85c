/*
 * Constants for the contact store: an authority, and a nested holder with the user MIME types and
 * five URIs under that authority. It also defines the columns of one user row: names, phones,
 * email, picture data, department, rank, region, online and employment status, and picture update
 * times. ContactProvider matches only the "ecloud_user" path and its numeric item form. It builds
 * item selections from USER_ID.
 */
package com.mirero.ecloud.im.data;

import android.net.Uri;

public class Contact
{
    public static final String AUTHORITY = "com.mirero.ecloud.im.contact";
    
    public static final class Contacts
    {
        public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/ecloud_user";
        
        public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/ecloud_user";
        
        /**
         * These five URIs differ only in path. ContactProvider's matcher registers only
         * "ecloud_user" and "ecloud_user/#", so ContactProvider rejects the other four with
         * IllegalArgumentException.
         */
        public static final Uri Customer_Service_not_online = Uri.parse(
            "content://" + AUTHORITY + "/ecloud_user_result_68");
        
        public static final Uri Virtual_group_70 = Uri.parse(
            "content://" + AUTHORITY + "/ecloud_user_result");
        
        /**
         * ContactProvider.insert appends the new row ID to this URI to form its return value.
         */
        public static final Uri CONTENT_URI = Uri.parse(
            "content://" + AUTHORITY + "/ecloud_user");
        
        public static final Uri CONTENT_URI_ALBUM = Uri.parse(
            "content://" + AUTHORITY + "/ecloud_user_album");
        
        public static final Uri CONTENT_URI_REVOKE_ALBUM = Uri.parse(
            "content://" + AUTHORITY + "/ecloud_revoke_album");
    }
    
    /**
     * USER_ID is "user_id", the column that ContactProvider compares with the numeric item
     * segment. DEPT_ID is "dept_id" here but "deptid" in Department.DepartmentColumns.
     */
    public interface ContactColumns
    {
        // 自增ID
        public static final String _ID = "_id";
        
        // userid
        public static final String USER_ID = "user_id";
        
        // username
        public static final String USER_NAME = "username";
        
        // 英文名字
        public static final String USER_NAME_EN = "username_en";
        
        // 电话
        public static final String TEL = "tel";
        
        // 手机
        public static final String PHONE = "phone";
        
        // 邮箱
        public static final String EMAIL = "email";
        
        // 家庭电话
        public static final String HOUSETEL = "housetel";
        
        // 紧急电话
        public static final String EMERGENCYTEL = "emergencytel";
        
        // 头像数据
        public static final String ALBUM = "album";
        
        // 签名
        public static final String SIGN = "sign";
        
        // 用户编码
        public static final String USER_CODE = "usercode";
        
        // 职位
        public static final String POSITION = "position";
        
        // 传真
        public static final String FAX = "fax";
        
        // 隐藏类型
        public static final String HIDE_TYPE = "hide_type";
        
        // 头像
        public static final String THUMBNAIL = "thumbnail";
        
        // 性别
        public static final String SEX = "sex";
        
        public static final String INITIALIZE = "initialize";
        
        // 员工ID
        public static final String WORK_ID = "work_id";
        
        // 部门ID
        public static final String DEPT_ID = "dept_id";
        
        // 级别ID
        public static final String RANK_ID = "rank_id";
        
        // 区域ID
        public static final String REGION_ID = "region_id";
        
        // 在线状态
        public static final String ONLINE_STATUS = "online_status";
        
        // 拼音
        public static final String PINYIN = "pinyin";
        
        // 公司ID
        public static final String ENTERPRISE_ID = "enterpriseid";
        
        // 离职状态
        public static final String DIMISSION = "dimission";
        
        // 相册更新时间
        public static final String ALBUMUPDATETIME = "albumupdatetime";
        
        // 服务器相册更新时间
        public static final String SERALBUMUPDATETIME = "seralbumupdatetime";
        
        /**
         * ALBUMUPDATETIME and SERALBUMUPDATETIME above hold the local and server picture update
         * times, per their comments.
         */
        public static final String LOCAL_ALBUM = "localalbum";
        
    }
}
