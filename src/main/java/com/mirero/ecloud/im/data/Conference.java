/*
 * Constants for conferences: an authority and URI, plus keys and numeric codes for conference
 * broadcast states. It also defines column sets for a conference's base data, members,
 * participants, files and read state. Two state keys each come with their own codes from 1 to 4,
 * so the same number means different changes depending on the key it arrives with. Unlike the
 * other classes here, the top-level keys and codes are static but not final.
 */
package com.mirero.ecloud.im.data;

import android.net.Uri;

public class Conference
{
    public static String SYSSINGLECONF = "syssingleconf";
    
    public static final String AUTHORITY = "com.mirero.ecloud.im.conference";
    
    public static final Uri CONTENT_URI = Uri
            .parse("content://" + AUTHORITY + "/im_conference");
    // 会议ID
    public static String CONFERENCE_ID = "conference_id";
    
    /**
     * USER_ID is "user_id", with an underscore. The DIMISSION value "dimission" below matches the
     * same key in Contact.ContactColumns and Department.DepartmentColumns.
     */
    public static String USER_ID = "user_id";
    
    // 离职字段
    public static String DIMISSION = "dimission";
    
    // 会议基本信息广播状态的键
    public static String BROADCAST_CONFERENCE_BASEINFO_STATE =
            "broadcast_conference_baseinfo_state";
    
    // 会议基本信息广播状态
    public static int BROADCAST_CONFERENCE__BASEINFO_ADD = 1;
    
    /**
     * The base-info codes run 1 for add, 2 for modify and 3 for cancel, and go with the key
     * BROADCAST_CONFERENCE_BASEINFO_STATE.
     */
    public static int BROADCAST_CONFERENCE__BASEINFO_MODIFY = 2;
    
    public static int BROADCAST_CONFERENCE__BASEINFO_CANCEL = 3;
    
    /**
     * This code takes the next number, 4, after the base-info codes.
     */
    public static int BROADCAST_SINGLE_CONFERENCE__SYS = 4;
    
    // 会议成员信息广播状态的键
    public static String BROADCAST_CONFERENCE_MEMBERINFO_STATE =
            "broadcast_conference_memberinfo_state";
    
    // 会议成员信息广播状态
    public static int BROADCAST_CONFERENCE__MEMBERINFO_ADD = 1;
    
    /**
     * The member-info codes reuse 1, 2 and 3 for add, modify and cancel, so a bare 2 does not tell
     * a member change from a base-info change. Check which state key carried it first.
     */
    public static int BROADCAST_CONFERENCE__MEMBERINFO_MODIFY = 2;
    
    public static int BROADCAST_CONFERENCE__MEMBERINFO_CANCEL = 3;
    
    /**
     * Under the member key, 4 means DELETE_LOGINUSERID, while the 4 that follows the base-info
     * codes is BROADCAST_SINGLE_CONFERENCE__SYS.
     */
    public static int BROADCAST_CONFERENCE__MEMBERINFO_DELETE_LOGINUSERID = 4;
    
    /**
     * CONFUSER_ID is stored as "conf_userId", the only mixed-case column in this set. UPDATE_TYPE
     * has the same value, "update_type", as ConferenceBaseInfoColumns.UPDATE_TYPE.
     */
    public interface ConferenceUserInfoColumns

    {
        public static final String CONFUSER_ID = "conf_userId";
        
        // 被邀请人的帐号
        public static final String C_USER_ID = "c_user_id";
        
        // 更新类型
        public static final String UPDATE_TYPE = "update_type";
        
        // 帐号类型
        public static final String ACCT_TYPE = "acct_type";
        
        // 与会者密码
        public static final String CONF_PWD = "conf_pwd";
        
        // 参会凭证
        public static final String CONF_USERCODE = "confuser_usercode";
        
        // 与会者参会语言
        public static final String CONF_LANG = "conf_lang";
        
    }
    
    /**
     * C_USER_ID, C_OPERTYPE, DATA_TYPE and C_TERMINAL have the same values as in
     * ConferenceFileInfoColumns; MDR_NUM is the only key unique to this set.
     */
    public interface ConferenceMemberInfoColumns
    {
        // 与会人帐号
        public static final String C_USER_ID = "c_user_id";
        
        // 操作类型
        public static final String C_OPERTYPE = "c_opertype";
        
        // 数据类型
        public static final String DATA_TYPE = "data_type";
        
        // 终端类型
        public static final String C_TERMINAL = "c_terminal";
        
        // 与会人多媒体文件数量
        public static final String MDR_NUM = "mdr_num";
        
    }
    
    /**
     * FILE_NUM matches ConferenceBaseInfoColumns.FILE_NUM ("file_num"), and LEVEL ("level") also
     * appears in ConfeMemberBaseInfoColumns.
     */
    public interface ConferenceFileInfoColumns
    {
        // 与会人帐号
        public static final String C_USER_ID = "c_user_id";
        
        // 上传文件数量
        public static final String FILE_NUM = "file_num";
        
        // 操作类型
        public static final String C_OPERTYPE = "c_opertype";
        
        // 数据类型
        public static final String DATA_TYPE = "data_type";
        
        public static final String LEVEL = "level";
        
        // 终端类型
        public static final String C_TERMINAL = "c_terminal";
    }
    
    /**
     * Holds a conference's planned times (START_TIME, END_TIME, CONFERENCE_LENGTH), actual times
     * (the REAL_ keys) and repeat settings. It also holds the creator, title, location, attachment
     * count, status and read flag.
     */
    public interface ConferenceBaseInfoColumns
    {
        // 更新时间
        public static final String UPDATE_TIME = "update_time";
        
        public static final String REPEAT_KEY = "repeat_key";
        
        // 会议类型
        public static final String CONF_TYPE = "conf_type";
        
        // 会议模式
        public static final String CONF_MODE = "conf_mode";
        
        // 更新类型
        public static final String UPDATE_TYPE = "update_type";
        
        // 消息ID
        public static final String CONF_MSGID = "conf_msgid";
        
        // 是否重复
        public static final String IS_REPEAT = "is_repeat";
        
        // 重复类型
        public static final String REPEAT_TYPE = "repeat_type";
        
        // 创建者ID
        public static final String CREATOR_ID = "creator_id";
        
        // 创建者帐号
        public static final String CREATOR_ACCT = "creator_acct";
        
        // 备份信息
        public static final String BAKUP = "bakup";
        
        // 附件个数
        public static final String FILE_NUM = "file_num";
        
        // 会议附件
        public static final String CONFERENCE_FILE = "conference_file";
        
        // 开始时间
        public static final String START_TIME = "start_time";
        
        // 结束时间
        public static final String END_TIME = "end_time";
        
        public static final String MDR_CODE = "mdr_code";
        
        // 日历ID
        public static final String CALENDAR_ID = "calendar_id";
        
        public static final String MBR_URL = "mbr_url";
        
        public static final String HOST_URL = "host_url";
        
        // 会议长度
        public static final String CONFERENCE_LENGTH = "conference_length";
        
        // 实际结束时间
        public static final String REAL_END_TIME = "real_end_time";
        
        // 实际开始时间
        public static final String REAL_START_TIME = "real_start_time";
        
        // 实际时长
        public static final String REAL_LENGTH = "real_length";
        
        // 与会者人数
        public static final String MEMBER_NUM = "member_num";
        
        // 会议标题
        public static final String CONFERENCE_TITLE = "conference_title";
        
        public static final String HOST_CODE = "host_code";
        
        // 备注
        public static final String REMARKS = "remarks";
        
        // 会议状态
        public static final String CONFERENCE_STATUS = "conference_status";
        
        // 短信、邮件提醒
        public static final String MESSAGE_NOTICE = "message_notice";
        
        // 是否已读
        public static final String IS_READ = "is_read";
        
        // 会议地点
        public static final String LOCATION = "location";
        
        // 最大成员数
        public static final String MBRMAXNUM = "mbrmaxnum";
    }
    
    /**
     * FILE_SIZE and FILE_NAME have the same values as in ConferenceFileColumns. FILEPATH is the
     * local path of a downloaded file or picture, per its comment.
     */
    public interface ConfeFileBaseInfoColumns
    {
        // 文件唯一标识
        public static final String FILETOKEN = "file_token";
        
        // 更新时间
        public static final String UPDATETIME = "updatetime";
        
        public static final String FILE_SIZE = "file_size";
        
        public static final String FILE_NAME = "file_name";
        
        // 本地下载文件或者图片的地址
        public static final String FILEPATH = "file_path";
        
    }
    
    /**
     * ID is "id" without an underscore, as in ConferenceUserColumns, unlike the "_id" keys
     * elsewhere in this package.
     */
    public interface ConferenceFileColumns
    {
        
        public static final String ID = "id";
        
        // 文件上传者
        public static final String UPLOADER = "uploader";
        
        public static final String FILE_SIZE = "file_size";
        
        public static final String FILE_NAME = "file_name";
    }
    
    // 与会者表
    public interface ConferenceUserColumns
    {
        public static final String ID = "id";
        
        // worknumber
        public static final String USER_CODE = "user_code";
        
        // 与会者的名字
        public static final String USER_NAME = "user_name";
        
    }
    
    // 已读未读表
    public interface ConfeMemberBaseInfoColumns
    {
        public static final String DW_OPERAID = "dw_operaid";
        
        public static final String DW_MBRID = "dw_mbrid";
        
        // 接受状态
        public static final String CIS_ACCEPT = "cis_accept";
        
        /**
         * The IS_READ value below equals ConferenceBaseInfoColumns.IS_READ ("is_read"), and LEVEL
         * equals ConferenceFileInfoColumns.LEVEL.
         */
        public static final String DW_UPDATETIME = "dw_updatetime";
        
        // 是否已读
        public static final String IS_READ = "is_read";
        
        // 成员级别
        public static final String LEVEL = "level";
        
    }
}
