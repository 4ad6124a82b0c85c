/*
 * Holds shared constants: preference file names and keys, intent extras and broadcast actions,
 * custom URI schemes, query-string marks, notification IDs, message types and status codes. Most
 * are static final. Several keys, the RTX codes and sessionId are plain static fields that any
 * code can reassign. Every value is matched by its exact string or number, so the code that writes
 * a value and the code that reads it must use the same constant.
 */
package com.mirero.ecloud.brower;

public class Const {

	public static final String MSG_PUSH_INFO = "msg_push_info";
	public static final String APPKEY = "appKey";
	public static final String DEVID = "deviceId";
	public static final String VID = "vid";
	public static final String USER_ID = "userId";
	public static final String USER_LOFIN_ID = "userLoginId";
	/**
	 * BrowserActivity.updateCookie uses REQUEST_TS and SIGNATURE as keys into a browser cookie's
	 * map.
	 */
	public static final String REQUEST_TS = "requestTs";
	public static final String SIGNATURE = "signature";
	public static final String APP_VERSION = "appVersion";
    public static final String APP_STATUS = "application_status";
    public static final String APPROVE = "todo";
    /**
     * Named aliases for true and false, used for login state.
     */
    public static final boolean LOGINING = true;
    public static final boolean NOLOGIN = false;
    public static final String APP_LOGIN_INFO_SP = "app_login_info";
    public static final String LOGIN_INFO_SP = "login_info";
    public static final String USER_INFO_SP = "userInfo_sp";
    public static final String USER_ICON_URL = "iconUrl";//用户头像
    public static final String SERVICE_APP_TOP = "service_app_top";//首页 记录所有服务类 最新 拖拽后的顺序
    public static final String ISLOGIN = "isLogin";
    public static final String IM_UNREAD_COUNT = "unReadCount";


	public static final boolean PUSH_SERVICE_ON = true;
	public static final boolean PUSH_SERVICE_OFF = false;
	public static final String PUSH_SERVICE_SWITCH = "push_service_switch";

	public static final String SP_NAME_OA_SERVICE_RECEIVE_STATE = "oa_service_receive_state";
	public static final String USER_EMAIL = "userEmail";
	public static final int LOGOUT_FROM_ME = 1;
	public static final String SETTING_INFO_SP ="setting_info";
	public static final String IM_IS_LOGIN = "im_is_login";
	/**
	 * LOCALE_CN is 1 and LOCALE_EN is 2; any other value matches neither.
	 */
	public static final int LOCALE_CN = 1;
	public static final int LOCALE_EN = 2;
	/**  Schema & adress */
	public static final String ACTION_OA_PAGENAME = "cn.mirero.app.gw";
	/**
	 * OVERRIDE_SCHEME is the bare scheme and APP_SCHEME_START adds "://" to it. The home and chat
	 * links extend that prefix, so a startsWith check against APP_SCHEME_START matches both. The
	 * notice link uses a different scheme and would not match.
	 */
	public static final String OVERRIDE_SCHEME = "wandaappoa";
	public static final String APP_SCHEME_START = "wandaappoa://";
	public static final String HOME_FROM_APP = "wandaappoa://homeview";
	public static final String CHAT_FROM_APP = "wandaappoa://chatView";
	public static final String OA_HOME_SCHEME_NOTICE = "wdappoa://notice";


    /** parameter mark*/
    public static final String QUESTION_MARK = "?";
    /**
     * Joined with QUESTION_MARK to build a query string: "page" + "?" + "a" + "=" + "1" + "&" +
     * "b" + "=" + "2" gives page?a=1&b=2.
     */
    public static final String EQUAL_MARK = "=";
    public static final String AND_MARK = "&";


	/** common */
	public static final int EMPTY_INT = 0;
	/**
	 * Named zero and empty string, alongside a limit of 140 characters.
	 */
	public static final String EMPTY_STR = "";
	public static final int MAX_LIMIT_CHARACTER_NUM = 140;


	/** Notification ID */
	public static final int NOTIFICATION_ID_ICON = 65536;
	/**
	 * Notification IDs must differ from one another, because Android replaces a shown notification
	 * when another is posted with the same ID.
	 */
	public static final int SJBPT_NOTIFICATION_ID = 1193040;
	public static final int JTOA_NOTIFICATION_ID = 1472656;

	/** Message Type */
	public static final String MSG_TYPE_JTOA = "JTOA";
	public static final String MSG_TYPE_SJBPT = "SJBPT";
	public static final String MSG_TYPE_YDYYPT = "YDYYPT";

	/** Intent action */
	public static final String INTENT_ACTION_LOCALE_CHANGED = "cn.mirero.app.gw.locale_changed";
	/**
	 * Broadcast actions: a receiver's intent filter must use the identical string to receive the
	 * intent.
	 */
	public static final String INTENT_ACTION_USERINFO_CHANGED = "cn.mirero.app.gw.userInfo_changed";
	public static final String INTENT_ACTION_USERINFO_FAILED = "cn.mirero.app.gw.userInfo_failed";
	public static final String INTENT_ACTION_OA_LOGOUT = "cn.mirero.app.gw.oa_logout";
	public static final String INTENT_ACTION_OA_UNREAD_COUNT = "cn.mirero.app.gw.oa_unread_count";
	public static final String INTENT_ACTION_ACTIVITY_CHANGED = "cn.mirero.app.gw.activity_changed";
    public static final String INTENT_ACTION_NOTICE_LOGOUT = "cn.mirero.app.gw.notice_logout";

	/** Advert info */
	public static final String ADVERT_TYPE = "advert_type";
	/**
	 * Keys for the fields of one advert entry, covering its type, schedule, message, image, link,
	 * stored file path and update flags.
	 */
	public static final String ADVERT_TITLE = "advert_title";
	public static final String ADVERT_STATE = "advert_state";
	public static final String ADVERT_STARTTIME = "advert_starttime";
	public static final String ADVERT_ENDTIME = "advert_endtime";
	public static final String ADVERT_MSG = "advert_msg";
	public static final String ADVERT_IMAGE_URL = "advert_image_url";
	public static final String ADVERT_URLTYPE = "advert_urltype";
	public static final String ADVERT_URL = "advert_url";

	public static final String ADVERT_SDCARD_FILEPATH = "advert_sdcard_filepath";

	public static final String ADVERT_APPVERSION = "advert_appversion";
	public static final String ADVERT_IFUPDATE = "advert_ifupdate";
	public static final String ADVERT_IFFORCE = "advert_ifforce";

	public static final String ADVERT_IFSKIP = "advert_ifskip";
	public static final String ADVERT_INFO = "advert_info";



    /**
     * 人员ID
     */
    public static String ACCOUNT = "account";
    /**
     * 密码
     */
    public static String PASSWORD = "password";
    /**
     * 谁否设置登录信息
     */
    public static String IS_SETTING = "is_setting";
    /**
     * 判断登录信息是超时
     */
    public static String IS_OVERDUE = "is_overdue";

    /**
     * 消息提示
     */
    public static String MESSAGE_NOTICE = "messageNotice";
    /**
     * 声音提示
     */
    public static String VOICE_NOTICE = "voiceNotice";
    /**
     * 震动提示
     */
    public static String SHAKE_NOTICE = "shakeNotice";
    
    public static String LOCALE_SETTING = "localeSetting";
    
    public static String NOTIFICATION_ICON_NOTICE = "notivicationIconNotice";

    
	/**
	 * RTX 验证字段
	 */
	public static int RTX_MESSAGE_TYPE = 1;
	/**
	 * The RTX type codes 1 to 3 and the availability codes 1 and 2 are mutable statics, unlike the
	 * final codes around them.
	 */
	public static int RTX_SOUND_TYPE = 2;
	public static int RTX_VIBRATE_TYPE = 3;
	public static int RTX_MESSAGE_USABLE = 1;
	public static int RTX_MESSAGE_UNABLE = 2;
	public static String RTX_SIGN = "YOUR_RTX_SIGN";
    
    /**
     * WANXIN status codes: 0 for login and 1 for logout.
     */
    public static final int WANXIN_LOGIN_STATUS = 0;
    public static final int WANXIN_LOGOUT_STATUS = 1;
    
    public static String SpName = "com.mirero.oa.security.LocusPassWordView.";
    
    
    public static String SP_OAAPROVE = "oaaprove";
    
    /**
     * BrowserActivity.onStart reads SP_BROWSER_KEY_CLEAR_CACHE_BOOL from this preference file; it
     * differs from BrowserActivity's own constant of the same name.
     */
    public static  final String SP_BROWSER_FILE_NAME="browser";
    
    /** OA首页标识*/
    public static String OA_COUNT_REFRESH="is_first_login";
    /** OA 应用图标SP 文件 */
    public static String SP_COUNT_FILE = "oa_count";
    
    /***公共sp文件*/
    public static String SP_FILE_NAME_COMMON = "oa_common";
    /**
     * Update status codes 1, 2 and 3 for force, choose and skip.
     */
    public static final int UPDATE_STATUS_FORCE =  1;
    public static final int UPDATE_STATUS_CHOOSE =  2;
    public static final int UPDATE_STATUS_SKIP =3;
    public static final String APP_PORTRAIT_SP = "app_portrait_info";
    public static final String APP_MSG_PUSH_SP = "app_msg_push_info";
    public static final String APP_SERVICE_SP = "app_service_info";
    public static final String APP_REPORT_SP = "app_report_info";
    public static final String RSA_USER_PWD = "rsa_user_pwd";
    public static final String LASTUSER = "lastuser";
    public static final String LASTUSER_PASSWORD= "lastuser_password";
	public static final String USER_PWD = "User_Pwd";
    public static final String REPORT_APP_TOP = "report_app_top";
    public static final String NOTICE = "notice";
    public static final String REPORT = "report";
    public static final String HOME = "home";
    
    
	public static final String AuthToken ="AuthUser_AuthToken";
	public static final String AuthNum = "AuthUser_AuthNum";
	public static final String AuthMAC = "AuthUser_AuthMAC";
    
    public static String KEY_CURRENT_ERROR_LOG_FILE_NAME = "error_log";
    
    /**
     * Shared across the whole process and null until some code assigns it, so readers must handle
     * null.
     */
    public static String sessionId = null;


    /**
     * When this is true in the browser preference file, BrowserActivity.onStart wipes WebView data
     * and then sets it back to false.
     */
    public final static String SP_BROWSER_KEY_CLEAR_CACHE_BOOL="clear_cache";
    public static final String OA_UNREAD_COUNT="oa_unread_count";
    
	

	/** home page*/
    public static final String HOME_BACKGROUD_SP = "home_backgroud_sp";
	/**
	 * 首页 轮播图片SP
	 */
	public static final String ADVERT_INFO_SP = "advert_info_sp";
	/**
	 * Cache keys for the day and night home pages, followed by the page constants 0 and 1.
	 */
	public static final String HOME_DAY_CACHE = "homeDayPage";//home page for day
	public static final String HOME_NIGHT_CACHE = "homeNightPage";
	public static final int HOME_DEFAULT_PAGE = 0;
	public static final int HOME_TABLE_PAGE = 1;
}
