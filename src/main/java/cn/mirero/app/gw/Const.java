/*
 * Collects the string keys for SharedPreferences files and entries, the broadcast action names,
 * the app-link strings and the integer codes (logout reasons, locales, update modes, notification
 * ids) used across the app. Most members are compile-time constants, but several are non-final
 * statics, so they act as process-wide state that any code can reassign. The one method reads the
 * saved signature from the login preferences that the application object holds.
 */
package cn.mirero.app.gw;

public class Const {
    /**
     * Keys shared by requests and stored settings; in the code shown, SIGNATURE and USER_ID are
     * read from the login preferences.
     */
    public static final String AuthToken = "AuthUser_AuthToken";
    public static final String AuthMAC = "AuthUser_AuthMAC";
    public static final String AuthNum = "AuthUser_AuthNum";
    public static final String USER_PWD = "User_Pwd";
    public static final String REQUEST_TS = "requestTs";
    public static final String DEVID = "deviceId";
    public static final String APPKEY = "appKey";
    public static final String USER_ID = "userId";
    public static final String SIGN = "sign";
    public static final String APPROVE = "todo";
    public static final String REPORT = "report";
    public static final String NOTICE = "notice";
    public static final String HOME = "home";
    public static final String APP_VERSION = "appVersion";
    public static final String SIGNATURE = "signature";
    public static final String AUTO_SETPWD = "autoSetPwd";
    public static final String AUTO_AGAINLOGIN = "autoAgainLogin";
    public static final String AUTO_LOGOUT = "autoLogout";
    public static final String AUTO_LOGIN = "autoLogin";
    public static final String USER_LOFIN_ID = "userLoginId";
    public static final String USER_ICON_URL = "iconUrl";
    public static final String USER_EMAIL = "userEmail";
    public static final String VID = "vid";
    public static final String UMEN_URL = "uMen_url";

    /**
     * The default when USER_ID is read from the login preferences, so a missing user id comes back
     * empty and the TextUtils.isEmpty checks in OAGlobal skip the work.
     */
    public static final String EMPTY_STR = "";
    public static final int EMPTY_INT = 0;


    //登录操作后是否调用logout接口
    public static final boolean LOGINING = true, NOLOGIN = false;

    //用户登录信息SharedPreferences
    public static String ACCOUNT = "account";
    public static String PASSWORD = "password";

    //用户的手势密码设置信息
    public static String IS_SETTING = "is_setting";
    public static String IS_OVERDUE = "is_overdue";

    //设置界面消息通知、语音提示、手机震动的常量
    public static String MESSAGE_NOTICE = "messageNotice";
    public static String VOICE_NOTICE = "voiceNotice";
    public static String SHAKE_NOTICE = "shakeNotice";
    //通知接收消息和消息提示音类型常量
    public static int RTX_MESSAGE_TYPE = 1;
    public static int RTX_SOUND_TYPE = 2;
    public static int RTX_VIBRATE_TYPE = 3;
    public static int RTX_MESSAGE_USABLE = 1;
    public static int RTX_MESSAGE_UNABLE = 2;
    public static String RTX_SIGN = "YOUR_RTX_SIGN";
    public static String LOCALE_SETTING = "localeSetting";
    public static String NOTIFICATION_ICON_NOTICE = "notivicationIconNotice";
    //手势密码（存储一些信息）
    public static String SpName = "com.mirero.oa.security.LocusPassWordView.";
    //获取没有审批信息记录的常量
    public static String SP_OAAPROVE = "oaaprove";

    public static String SP_COUNT_FILE = "oa_count";
    public static String OA_COUNT_REFRESH = "is_first_login";

    //sessionId
    public static String sessionId = null;
    /**
     * 上传图片相关参数配置
     */
    public static int picNum = 6;//上传图片数量
    public static int picCons = 0;//压缩比例  0取当前值
    public static int maxSize = 0;// 重置图片大小  0取当前值
    public static int quality = 0;// 压缩质量  0取当前值


    /* =========== SharedPreferences相关配置 =========== */
    /* 公共SharedPreferences保存文件名 */
    public static String SP_FILE_NAME_COMMON = "oa_common";
    /* 登陆信息SharedPreferences保存文件名 */
    public static final String LOGIN_INFO_SP = "login_info";
    /* 上一次登陆信息SharedPreferences保存文件名 */
    public static final String LASTUSER = "lastuser";
    public static final String LASTUSER_PASSWORD = "lastuser_password";
    public static final String IM_UNREAD_COUNT = "unReadCount";
    public static final String IM_IS_LOGIN = "im_is_login";


    /**
     * 当前日志文件名key
     */
    public static String KEY_CURRENT_ERROR_LOG_FILE_NAME = "error_log";

    //上传文件名key
    public static String KEY_CURRENT_UPLOAD_LOG_FILE_NAME = "error_log_upload";

    //是否已上传key
    public static final String IS_UPLOAD = "is_up_load";


    /* 分隔符 */
    public final static String QUESTION_MARK = "?";
    public final static String EQUAL_MARK = "=";
    public final static String AND_MARK = "&";
    /**
     * app广播相关常量
     */
    public static final String INTENT_ACTION_LOCALE_CHANGED = "cn.mirero.app.gw.locale_changed";
    public static final String INTENT_ACTION_USERINFO_CHANGED = "cn.mirero.app.gw.userInfo_changed";
    public static final String INTENT_ACTION_USERINFO_FAILED = "cn.mirero.app.gw.userInfo_failed";
    public static final String INTENT_ACTION_NOTICE_LOGOUT = "cn.mirero.app.gw.notice_logout";
    public static final String INTENT_ACTION_OA_LOGOUT = "cn.mirero.app.gw.oa_logout";
    public static final String INTENT_ACTION_ACTIVITY_CHANGED = "cn.mirero.app.gw.activity_changed";
    public static final String INTENT_ACTION_OA_UNREAD_COUNT = "cn.mirero.app.gw.oa_unread_count";

    /**
     * 登录信息接口自定义错误码
     */
    public static final int LOGOUT_FROM_ME = 1;//从设置页面退出登录
    public static final int LOGOUT_FROM_PWD = 2;//密码修改成功从setPwd页面退出登录
    public static final int LOGOUT_FROM_PWD_LOGIN = 3;//输入手势密码连续三次失败退出登录
    public static final int LOGOUT_FROM_PWD_LOGIN_N = 4;//输入手势密码使用密码登录
    public static final int LOGOUT_TIME_OUT = 5;//和服务器连接超时退出登录
    /**
     * 首页背景图缓存SharedPerence内容自定义标识
     */
    public static final String HOME_BACKGROUD_SP = "home_backgroud_sp";
    public static final String USER_INFO_SP = "userInfo_sp";
    public static final String SETTING_INFO_SP = "setting_info";

    /**
     * Index of the page the home screen shows: 0 is the default background and 1 is the list.
     */
    public static final int HOME_DEFAULT_PAGE = 0;//首页默认展示背景图
    public static final int HOME_TABLE_PAGE = 1;//列表展示页面

    /**
     * Locale codes start at 1, so they are not the EMPTY_INT value of 0.
     */
    public static final int LOCALE_CN = 1;//中文
    public static final int LOCALE_EN = 2;//英文

    public static final String HOME_DAY_CACHE = "homeDayPage";
    public static final String HOME_NIGHT_CACHE = "homeNightPage";

    /**
     * Update modes: 0 lets the user choose, 1 forces the update and 2 skips it.
     */
    public static final int UPDATE_STATUS_CHOOSE = 0;
    public static final int UPDATE_STATUS_FORCE = 1;
    public static final int UPDATE_STATUS_SKIP = 2;

    /**
     * 万信登录状态
     */
    public static final int WANXIN_LOGIN_STATUS = 0; //登录状态
    public static final int WANXIN_LOGOUT_STATUS = 1; //注销状态

    public static final String APP_LOGIN_INFO_SP = "app_login_info";
    public static final String APP_PORTRAIT_SP = "app_portrait_info";
    public static final String APP_SERVICE_SP = "app_service_info";
    public static final String APP_REPORT_SP = "app_report_info";
    public static final String PUSH_SERVICE_SWITCH = "push_service_switch";

    public static final boolean PUSH_SERVICE_ON = true; //推送服务开始默认状态
    public static final boolean PUSH_SERVICE_OFF = false; //推送服务注销状态

    public static final String MSG_TYPE_JTOA = "JTOA"; //推送消息,日报消息类型
    public static final String MSG_TYPE_SJBPT = "SJBPT";
    public static final String MSG_TYPE_YDYYPT = "YDYYPT";

    /**
     * On Android, posting a notification with an id already in use replaces the earlier one, so
     * each message type keeps at most one notification.
     */
    public static final int JTOA_NOTIFICATION_ID = 1472656;//通知id,根据通知类型设置保证通知的唯一性
    public static final int SJBPT_NOTIFICATION_ID = 1193040;

    /**
     * The input text limit in characters.
     */
    public static final int MAX_LIMIT_CHARACTER_NUM = 140; //输入文字的最大限制

    public static final String ISLOGIN = "isLogin";

    public static final String OVERRIDE_SCHEME = "wandaappoa";//applink scheme事件

    /**
     * Built by joining constants when the class loads, so CHAT_FROM_APP is OVERRIDE_SCHEME + "://"
     * + "chatView".
     */
    public static final String APP_SCHEME_START = OVERRIDE_SCHEME + "://"; //applink 前缀
    public static final String CHAT_FROM_APP = APP_SCHEME_START + "chatView"; //聊天
    public static final String HOME_FROM_APP = APP_SCHEME_START + "homeview"; //首页
    /**
     * Built from its own literal prefix plus NOTICE, not from APP_SCHEME_START, so it ends in
     * "://notice".
     */
    public static final String OA_HOME_SCHEME_NOTICE = "wdappoa://" + NOTICE; //公告

    /**
     * 通知栏图标显示控制
     */
    public static final int NOTIFICATION_ID_ICON = 65536;

    /**
     * 首页首页展示数据已经更新
     */
    public static final String APP_STATUS = "application_status";

    /**
     * 广告页相关配置
     */
    public static final String ADVERT_URL = "advert_url";
    public static final String ADVERT_TYPE = "advert_type";
    public static final String ADVERT_INFO = "advert_info";
    public static final String ADVERT_TITLE = "advert_title";
    public static final String ADVERT_MSG = "advert_msg";
    public static final String ADVERT_STARTTIME = "advert_starttime";
    public static final String ADVERT_ENDTIME = "advert_endtime";
    public static final String ADVERT_STATE = "advert_state";
    public static final String ADVERT_INFO_SP = "advert_info_sp";
    public static final String ADVERT_IMAGE_URL = "advert_image_url";
    public static final String ADVERT_SDCARD_FILEPATH = "advert_sdcard_filepath";
    public static final String ADVERT_URLTYPE = "advert_urltype";
    public static final String ADVERT_IFUPDATE = "advert_ifupdate";
    public static final String ADVERT_IFFORCE = "advert_ifforce";
    public static final String ADVERT_APPVERSION = "advert_appversion";
    public static final String ADVERT_IFSKIP = "advert_ifskip";
    public static final String ADEVRT_DATE = "adevrt_date";
    public static final String ADEVRT_DELETE = "adevrt_delee";
    public static final String ADEVRT_NAME = "adevrt_name";
    public static final String ADEVRT_DATE_INFO = "adevrt_date";

    /**
     * 服务app 商品状态相关SharedPreferences
     *
     */

    public static final String SERVICE_APP_TOP = "service_app_top";
    public static final String REPORT_APP_TOP = "report_app_top";

    public static final String SP_NAME_OA_SERVICE_RECEIVE_STATE = "oa_service_receive_state";
    public static final String OA_UNREAD_COUNT = "oa_unread_count";


    /**
     * 手势密码配置
     */
    public static final String USER_SETTING_AUTO_SETPWD = "auto_setpwd_sp";
    public static final String USER_SETTING_AUTO_AGAIN_LOGIN = "auto_agaginlogin_sp";
    public static final String USER_SETTING_AUTO_LOGOUT = "auto_logout_sp";
    public static final String USER_SETTING_AUTO_LOGIN = "auto_login_sp";
    //账户密码rsa加密后保存的key
    public static final String RSA_USER_PWD = "rsa_user_pwd";

    /**
     * 浏览器缓存配置
     */
    public static final String SP_BROWSER_FILE_NAME = "browser";
    public static final String SP_BROWSER_KEY_CLEAR_CACHE_BOOL = "clear_cache";//是否清除缓存


    /**
     * 聊天记录缓存
     */
    public static final String MSG_PUSH_INFO = "msg_push_info";
    public static final String APP_MSG_PUSH_SP = "app_msg_push_info";

    /**
     * 读取登录信息中保存的签名,没有时返回null
     */
    public static String getSignature() {
        // Needs OaApplication.getInstance() and its spLogin to be set up first. The default of
        // null is what the caller gets when no signature was saved.
        String signature = OaApplication.getInstance().spLogin.getString(SIGNATURE, null);
        return signature;
    }
}
