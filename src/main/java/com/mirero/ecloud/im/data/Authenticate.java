/*
 * Constants that name a content provider's authority, its list and item MIME types and its base
 * URI, plus the column keys of two records. The login record holds server address, credentials,
 * flags and one update time per kind of synced data. The company record holds names and
 * company-wide update times. Callers build queries and ContentValues from these strings, so a
 * value changed here changes the key every caller sends. The class holds no state and has no
 * methods.
 */
package com.mirero.ecloud.im.data;

import android.net.Uri;

public class Authenticate
{
    /**
     * CONTENT_URI below is built from this authority, so the two change together.
     */
    public static final String AUTHORITY = "com.mirero.ecloud.im.authenticate";

    /**
     * Android's MIME convention: the "vnd.android.cursor.dir/" prefix marks a result of many rows,
     * and the "vnd.android.cursor.item/" prefix of CONTENT_ITEM_TYPE marks a single row.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/ecloud_login";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ecloud_login";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/ecloud_login");

    /**
     * COMPANYID has the same value, "companyid", as CompanyColumns.COMPANY_ID. LOGIN_PASSWORD is
     * stored under the column "password", not under a name that matches the constant.
     */
    public interface AuthenticateColumns
    {
        // 公司ID
        public static final String COMPANYID = "companyid";
        
        // 用户ID
        public static final String USER_ID = "userid";

        // 员工编码
        public static final String USERCODE = "usercode";

        // 服务器IP
        public static final String SERVER_IP = "serverip";

        // 服务器Port
        public static final String SERVER_PORT = "serverport";

        // 登录帐号
        public static final String LOGIN_USER = "loginuser";

        // 登录密码
        public static final String LOGIN_PASSWORD = "password";

        // 登录时间
        public static final String LOGIN_TIME = "logintime";

        // 自动登录标志
        public static final String AUTO_FLAG = "autoflag";

        // 黑名单时间
        public static final String BLACK_TIME = "blacktime";

        // 保存密码标志
        public static final String SAVE_FLAG = "saveflag";
        
        // 部门用户更新时间
        public static final String FREQ_DEPT_TIME = "freqdepttime";
        
        // 常用联系人更新时间
        public static final String FREQ_CONTACT_TIME = "freqcontacttime";
        
        // 默认常用联系人更新时间
        public static final String DEFAULT_FREQ_CONTACT_TIME = "defaultfreqcontacttime";
        
        // 相册更新时间
        public static final String ALBUMTIME_SELF = "albumtime_self";
        
        // 员工信息更新时间
        public static final String INFOTIME_SELF = "infotime_self";
        
        // 员工信息提交时间
        public static final String INFO_SUBMIT_TIME = "info_submit_time";
        
        // 部门群组更新时间
        public static final String GROUP_TIME = "grouptime";
        
        // 我的虚拟群组更新时间
        public static final String VGROUP_TIME = "vgrouptime";
        
        // 人员是否已提交过人事信息标志
        public static final String IS_INFO_SUBMIT = "is_info_submit";
    }

    /**
     * Unlike AuthenticateColumns, this set has its own _ID. AIBUM_TIME ("albumtime") and INFO_TIME
     * ("infotime") differ from ALBUMTIME_SELF and INFOTIME_SELF in the login record only by the
     * "_self" suffix.
     */
    public interface CompanyColumns
    {
        // 自增ID
        public static final String _ID = "_id";
        
        // 公司ID
        public static final String COMPANY_ID = "companyid";

        // 公司名称
        public static final String COMPANY_NAME = "name";

        // 单位通讯录更新时间
        public static final String COMPANY_TIME = "companytime";

        // 个人通讯录更新时间
        public static final String CONTACT_TIME = "contacttime";

        // 完整信息更新时间
        public static final String E_UPDATETIME = "eupdatetime";

        // 基本信息更新时间
        public static final String D_UPDATETIME = "dupdatetime";

        // 基本更新信息更新时间
        public static final String U_UPDATETIME = "uupdatetime";

        // 基本信任联系人信息更新时间
        public static final String D_U_UPDATETIME = "duupdatetime";

        // 级别更新时间
        public static final String E_RANK_TIME = "eranktime";

        // 公司名称英文
        public static final String NAME_EN = "name_en";

        // 职位更新时间
        public static final String POSITION_TIME = "positiontime";

        // 区域更新时间
        public static final String REGION_TIME = "regiontime";

        // 相册更新时间
        public static final String AIBUM_TIME = "albumtime";

        // 员工信息更新时间
        public static final String INFO_TIME = "infotime";
    }
}
