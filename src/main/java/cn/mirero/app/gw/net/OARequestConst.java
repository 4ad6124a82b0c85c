/*
 * Holds the server addresses and form-field names that the networking code sends, grouped into
 * nested classes by feature. The private netState picks one of three environments, and the base
 * addresses and a few feature addresses are chosen from it by nested conditional expressions when
 * the class initializes. Most endpoint URLs are built by appending a path to BASE_URL or
 * BASE_URL_LOGIN. The KEY_ constants name the form fields sent with them, and the VALUE_ constants
 * hold fixed field values.
 */
package cn.mirero.app.gw.net;

/**网络请求常量
 */
public class OARequestConst {

    //联调测试
    public final static int STATE_TEST = 0;
    //预发布
    public final static int STATE_PREPUBLIC = 1;
    //正式发布
    public final static int STATE_RELEASE = 2;
    //当前网络状态
    private static int netState = STATE_RELEASE;
    //网络请求基地址，不能为空
    public final static String BASE_URL_LOGIN = netState == STATE_TEST?
            "http://10.199.202.43:80/oa3v/":(netState == STATE_PREPUBLIC? "http://apptest.corp.example/preoa3v/" : "https://app.corp.example/oa3v/");

    /**
     * Evaluated once, at class initialization, from netState, which is declared above and so
     * already holds its value: 0 gives the test host, 1 the pre-release path, and anything else
     * (including the default 2) the release address. BASE_URL_LOGIN and BASE_URL_LOGIN_HTTPS use
     * the same three choices, so for each state all three base strings are equal. netState is not
     * final, so this is not a compile-time constant, and reading it from a nested class triggers
     * that initialization. Assigning netState afterwards would not change strings already built.
     */
    public final static String BASE_URL = netState == STATE_TEST? "http://10.199.202.43:80/oa3v/":(netState == STATE_PREPUBLIC? "http://apptest.corp.example/preoa3v/" : "https://app.corp.example/oa3v/");

    // 网络请求http改https
    public final static String BASE_URL_LOGIN_HTTPS = netState == STATE_TEST?
            "http://10.199.202.43:80/oa3v/":(netState == STATE_PREPUBLIC? "http://apptest.corp.example/preoa3v/" : "https://app.corp.example/oa3v/");

    /**
     * Unlike every other group here, these fields are static but not final, so the VALUE_ entries,
     * which start out empty, can be reassigned at run time and are then read under the matching
     * KEY_ names.
     */
    public static class Common{
        public static String KEY_DEVICE_TYPE = "devtype";
        public static String VALUE_DEVICE_TYPE_ANDROID = "1";

        public static String KEY_VID = "vid";
        public static String VALUE_VID = "";

        public static String KEY_APPVERSION = "appversion";
        public static String VALUE_APPVERSION = "";

        public static String KEY_SYSTEM_VERSION = "sysversion";
        public static String VALUE_SYSTEM_VERSION = "";

        public static String KEY_PHONE_MODEL = "phonemodel";
        public static String VALUE_PHOME_MODEL = "";
    }

    /**
     * 版本更新
     */
    public static class Update{
        /**
         * Field names for the update check; DEVTYPE and APPVERSION carry the same strings as
         * Common's KEY_DEVICE_TYPE and KEY_APPVERSION.
         */
        public static final String KEY_APP_NAME = "appname";
        public static final String KEY_RELEASE = "release";
        public static final String DEVTYPE = "devtype";
        public static final String APPVERSION = "appversion";
        public static final String KEY_APP_VALUE = "ctx";

        /**
         * Built when Update is first used, by appending the check path to whichever BASE_URL
         * netState selected.
         */
        public final static String CHECK_UPDATE_URL = BASE_URL + "util/checkupate.html";
    }

    /**
     * 设置--意见反馈
     */
    public static class Settings {

        //是否上传
        public final static String IS_UP_LOAD = "is_upload";

        /**
         * Feedback endpoint whose form fields are the KEY_ constants that follow;
         * Plugin.ADD_FEEDBACK_URL is a separate feedback address with its own field names.
         */
        public final static String SETTINGS_FEEDBACK_URL = BASE_URL + "h/addfeedback.html";

        public final static String KEY_VID = "vid";
        public final static String KEY_USERID = "userid";
        public final static String KEY_CONTENT = "content";
        /**
         * Named "devicetype", unlike the "devtype" used by Common, Update, Home and SysLog.
         */
        public final static String KEY_DEVICETYPE = "devicetype";
        public final static String KEY_EMAIL = "email";
    }

    /**
     * 浏览器登录错误页地址
     */
    public static class Browser {
        /**
         * Full error-page address under BASE_URL; LOGIN_URL_ERRO holds only its trailing path,
         * which is the same in all three environments.
         */
        public final static String LOGIN_URL = BASE_URL + "userautherror.jsp";
        public final static String LOGIN_URL_ERRO = "userautherror.jsp";
        /**
         * ERRO1 to ERRO6 are fixed absolute addresses that are not derived from BASE_URL, so
         * netState does not change them.
         */
        public final static String LOGIN_URL_ERRO1 = "http://gwtest.corp.example/v.safety/app3ViewDetailError.do";
        public final static String LOGIN_URL_ERRO2 = "http://10.199.86.42:81/BHBIReport/ErrorPage.aspx";
        public final static String LOGIN_URL_ERRO3 = "http://10.1.100.108:81/BHBIReport/ErrorPage.aspx";
        public final static String LOGIN_URL_ERRO4 = "http://10.199.201.247/zdk/wap/page/error/wap_auth_error.jsp";
        public final static String LOGIN_URL_ERRO5 = "http://10.199.202.43/oa3v/userautherror.jsp";
        public final static String LOGIN_URL_ERRO6 = "http://app.corp.example/oa3v/userautherror.jsp";
    }

    /**
     * 推送
     */
    public static class Push {
        /**
         * Only the test state builds this from BASE_URL; pre-release and release use hosts and
         * paths of their own, unlike most addresses in this class.
         */
        public final static String PUSH_URL = netState == STATE_TEST?
                BASE_URL + "api/message/unpush.html":
                (netState == STATE_PREPUBLIC? "http://10.199.81.117:8080/oa3v/api/message/unpush.html" : "http://app.corp.example/getmessage/api/message/unpush.html");

        public final static String KEY_VID = "vid";
        /**
         * 此推送接口去掉此参数，新增"vid"参数标识设备
         */
        @Deprecated
        public final static String KEY_MESSAGE_ID = "messageid";

        //推送状态改变
        @Deprecated
        public final static String PULL_STATE_CHANGE_URL = BASE_URL + "api/message/readunpush.html";
    }

    /**
     * 注册相关的数据
     */
    public static class Home{

        //注册地址
        public final static String REGIST_URL = BASE_URL + "m/reg.html";

        //设备类型
        public final static String KEY_DEVTYPE = "devtype";

        //设备号
        public final static String KEY_DEVID = "devid";
        /**
         * Field names for the registration request; KEY_SYSTEM_TYPE, KEY_SYSTEM_VERSION and
         * KEY_PHONE_MODEL use the same strings as SysLog, and the last two also match Common.
         */
        public final static String KEY_DEVICETOKEN = "devicetoken";
        public final static String KEY_APPVRESION = "appversion";
        public final static String KEY_SYSTEM_TYPE = "systype";
        public final static String KEY_SYSTEM_VERSION = "sysversion";
        public final static String KEY_PHONE_MODEL = "phonemodel";
    }

    /**
     * 登录相关地址
     */
    public static class Login{

        //登录地址http
        public final static String LOGIN_URL_HTTP = BASE_URL_LOGIN + "m/ssoLogin.html";
        //登录地址https
        public final static String LOGIN_URL_HTTPS = BASE_URL_LOGIN_HTTPS + "m/ssoLogin.html";
        //登录地址(使用https)
        public final static String LOGIN_URL = LOGIN_URL_HTTPS;
        //登出地址
        public final static String LOGIN_OUT_URL = BASE_URL_LOGIN + "m/logoff.html";

        //用户名
        public final static String KEY_USERNAME = "username";
        //密码
        public final static String KEY_PASSWORD = "password";
        //appkey
        public final static String KEY_APPKEY = "appkey";
        //版本号
        public final static String KEY_APPVERSION = "appversion";
        //设备号
        public final static String KEY_VID = "vid";
    }

    /**
     * 报纸
     */
    public static class GroupHome{
        /**
         * 报纸（默认地址）
         */
        public final static String NEWSPAPER_DEFAULT_URL = "https://app.corp.example/newspaper/front/news";

        //报纸列表
        public final static String NEWSPAPER_URL = netState == STATE_TEST?
                "http://10.199.202.44:8090/newspaper/news/newslist":(netState == STATE_PREPUBLIC? "http://10.199.82.29:8090/newspaper/news/newslist": "http://app.corp.example/newspaper/news/newslist");
        /**
         * 提交已读
         */
        public final static String NEWSPAPER_COMMIT_URL = netState == STATE_TEST?
                "http://10.199.202.44:8090/newspaper/news/readnews":(netState == STATE_PREPUBLIC? "http://10.199.82.29:8090/newspaper/news/readnews" : "http://app.corp.example/newspaper/news/readnews");
        /**
         * NEWSPAPER_URL and NEWSPAPER_COMMIT_URL pick their hosts from netState on their own,
         * without BASE_URL, while NEWSPAPER_DEFAULT_URL is the same in every state. The device
         * field here is "vid", as in Common, Login, Push and SysLog.
         */
        public final static String KEY_NEWSPAPER_VID = "vid";
    }

    /**
     * 广告
     */
    public static class Advert{
        public final static String HOME_BACKGROUND_URL = BASE_URL + "h/background.html";

        //启动广告
        public final static String ADVERT_URL = BASE_URL + "h/advert.html";

        /**
         * Same path as OfficeService.SERVICE_LIST_URL, so both constants hold an identical
         * address.
         */
        public final static String ADVERT_HOME_URL = BASE_URL + "api/service/list.html";

        //规格
        public final static  String KEY_RESOLUTION = "resolution";

        //类型
        public final static String KEY_TYPE = "type";
    }

    /**
     * 通讯录
     */
    public static class OfficeContacts{

        //组织机构下级部门列表
        public final static String CONTACTS_ORG_URL = BASE_URL + "ehr/getSubOrgs.html";

        //联系人详情
        public final static String CONTACTS_DETAIL_URL = BASE_URL + "ehr/getContactInfo.html";

        //搜索
        public final static String CONTACTS_SEARCH_URL = BASE_URL + "ehr/getContacts.html";

        /**
         * Unlike most field names in this class, these use camel case (orgCode, pageNum,
         * pageSize), so they must be sent exactly as written.
         */
        public final static String CONTACTS_ORGCODE = "orgCode";
        public final static String KEY_SEARCH_KEYWORDS = "keywords";
        public final static String KEY_SEARCH_PAGENUM = "pageNum";
        public final static String KEY_SEARCH_PAGESIZE = "pageSize";

    }

    /**
     * 首页--OA助手
     */
    public static class OfficeHome{

        //首页OA助手--审批
        public final static String APPROVE_URL = BASE_URL + "oaapprove/oaapprovelist.html";

        /**
         * Fields for the approval list request; "type" takes one of the three VALUE_APPROVE_TYPE
         * strings below.
         */
        public final static String KEY_APPROVE_EMPLOYEE_id = "employeeid";
        public final static String KEY_APPROVE_TYPE = "type";
        /**
         * The approval filters go out as the strings "0", "1" and "2", not as numbers.
         */
        public final static String VALUE_APPROVE_TYPE_ALL = "0";
        public final static String VALUE_APPROVE_TYPE_UNDONE = "1";
        public final static String VALUE_APPROVE_TYPE_DONE = "2";
        public final static String KEY_APPROVE_START = "start";
        public final static String KEY_APPROVE_NUM = "num";


        //OA通知
        public final static String NOTICE_URL = BASE_URL + "oa/oanotice.html";

        //通知分类
        public final static String KEY_NOTICE_TYPE = "type";
        /**
         * Notice categories are also digit strings sent under KEY_NOTICE_TYPE, with "0" as the
         * all-categories value.
         */
        public final static String  VALUE_NOTICE_TYPE_ALL = "0";
        public final static String  VALUE_NOTICE_TYPE_GROUP = "1";
        public final static String  VALUE_NOTICE_TYPE_BUSINESS = "2";
        public final static String  VALUE_NOTICE_TYPE_CULTURE = "3";

        /**
         * The notice request has separate fields for a user id ("userid") and an employee id
         * ("employeeid", KEY_NOTICE_EMPLOYEE_id below).
         */
        public final static String KEY_NOTICE_USER_id = "userid";
        public final static String KEY_NOTICE_START = "start";
        public final static String KEY_NOTICE_NUM = "num";

        public final static String KEY_NOTICE_EMPLOYEE_id = "employeeid";



        // 汇报
        @Deprecated
        public final static String REPORT_URL = BASE_URL + "report/reportList.html";
        public final static String KEY_REPORT_USERID = "userid";

        //同步数据到待办
        public final static String SYNCHRONIZE_COUNT = BASE_URL + "api/service/synccount.html";
        /**
         * The sync-count request uses the container code "OAHOME", the same string as
         * OfficeService.VALUE_HOME_LIST_CONTAINER_CODE_SERVICE.
         */
        public final static String KEY_SYNC_COUNT_EMPLOYEE_ID = "employeeid";
        public final static String KEY_SYNC_COUNT_CONTAINER_CODE = "containercode";
        public final static String VALUE_SYNC_COUNT_CONTAINER_CODE_SERVICE = "OAHOME";


        //OA NEWS
        public final static String OAHOME_OANEWS_URL = "http://www.corp.example/api.php";
        /**
         * The fixed OA news address is not derived from BASE_URL, so netState does not change it;
         * OAHOME_OANEWS_OP and OAHOME_OANEWS_OP_CONTENT pair a field name with its value.
         */
        public final static String OAHOME_OANEWS_OP = "op";
        public final static String OAHOME_OANEWS_OP_CONTENT = "oa_news";


    }

    /**
     * 用户个人信息
     */
    public static class OfficeOneself{

        //个人信息
        public final static String USER_URL = BASE_URL + "user/userinfo.html";

        //我的工作日迹
        public final static String USER_WORKING_DAYS = BASE_URL + "user/workingdays.html";

        //修改用户信息
        public final static String UPDATEUSER_URL = BASE_URL + "user/updateprofile.html";
        /**
         * Profile text updates and portrait uploads use two different addresses, UPDATEUSER_URL
         * and UPDATE_USER_ICON.
         */
        public final static String KEY_USER_ID = "userid";
        public final static String KEY_IMAGE_BYTE = "imagebytes";

        //修改用户头像
        public final static String UPDATE_USER_ICON = BASE_URL + "upload/uploadportrait.html";
    }

    /**
     * 服务相关
     */
    public static class OfficeService{

        //获取用户服务列表
        public final static String SERVICE_LIST_URL = BASE_URL + "api/service/list.html";
        /**
         * Field names for SERVICE_LIST_URL; the container-code strings defined in this class
         * ("SERVICE", "APPHOME", "OAHOME", "APPHOMELIST", "PERSONCENTER") are the values kept for
         * the containercode field.
         */
        public final static String KEY_SERVICE_LIST_EMPLOYEE_ID = "employeeid";
        public final static String KEY_SERVICE_LIST_CONTAINER_CODE = "containercode";
        //工作圈
        public final static String VALUE_SERVICE_LIST_CONTAINER_CODE_SERVICE = "SERVICE";

        //获取服务内容列表
        public final static String SERVICE_CONTNET_URL = BASE_URL + "api/service/content/list.html";
        public final static String KEY_SERVICE_CONTENT_EMPLOYEE_ID = "employeeid";
        public final static String KEY_SERVICE_CONTENT_NUM = "num";
        public final static String KEY_SERVICE_CONTENT_SERVICE_RES_ID = "serviceresid";
        public final static String KEY_SERVICE_CONTENT_START = "start";

        //根据服务标签查询服务列表
        public final static String SERVICE_MENU_URL = BASE_URL + "api/service/menu.html";
        public final static String KEY_SERVICE_MENU_SERVICE_RES_ID = "serviceresid";
        public final static String KEY_SERVICE_MENU_EMPLOYEE_ID = "employeeid";

        //查询消息对应的列表信息
        public final static String SERVICE_MESSAGE_REQUEST_URL = BASE_URL + "api/service/menu/message.html";
        /**
         * Both message lookups send the message code under the same name, "msgcode".
         */
        public final static String KEY_SERVICE_MESSAGE_REQUEST_MESSAGE_CODE = "msgcode";

        //更新消息已读
        public final static String SERVICE_MESSAGE_IS_READ_URL = BASE_URL + "api/service/content/isread.html";
        public final static String KEY_SERVICE_IS_READ_MSG_CODE = "msgcode";
        public final static String KEY_SERVICE_IS_READ_IMPLOYEE_ID = "employeeid";

        //应用首页
        public final static String VALUE_APPHOME_LIST_CONTAINER_CODE_SERVICE = "APPHOME";

        //首页
        public final static String VALUE_HOME_LIST_CONTAINER_CODE_SERVICE = "OAHOME";

        /**
         * "APPHOMELIST" is a separate code from "APPHOME" above.
         */
        public final static String VALUE_APPHOME_LIST = "APPHOMELIST";

        //个人中心
        public final static String VALUE_PERSONCENTER_LIST = "PERSONCENTER";

        //应用首页列表
        @Deprecated
        public final static String SERVICE_APPHOME_LIST_URL = BASE_URL + "api/service/container/list.html";
    }

    /**
     * 推送日志
     */
    public static class SysLog{
        //APP操作步骤日志(用户使用时长统计)
        public final static String LOG_URL = BASE_URL + "api/addLog.html";

        //log日志上传
        public final static String LOG_UPLOAD_URL = BASE_URL + "api/upload.do";

        //归属服务类别
        public final static String KEY_LOG_SERVICE = "service";

        //设备类型
        public final static String KEY_LOG_DEVICE_TYPE = "devtype";

        //设备id
        public final static String KEY_LOG_VID = "vid";

        //用户id
        public final static String KEY_LOG_USER_ID = "userid";

        //系统类型
        public final static String KEY_LOG_SYSTEM_TYPE = "systype";

        //用户系统版本号
        public final static String KEY_LOG_SYSTEM_VERSION = "sysversion";

        //用户手机型号
        public final static String KEY_LOG_PHONE_MODEL = "phonemodel";

        //app版本号
        public final static String KEY_LOG_APP_VERSION = "appversion";


        //appCode
        public final static String KEY_LOG_APP_CODE = "appcode";

        //用户操作时间
        public final static String KEY_LOG_OPERATE_TIME = "opertime";

        //model
        public final static String KEY_LOG_MODEL = "model";

        //访问地址action
        public final static String KEY_LOG_ACTION_URL = "actionurl";

        //持续使用时长
        public final static String KEY_LOG_DURATION_TIME = "durationTime";


    }

    /**
     * 日程
     */
    public static class Meeting{
        //基地址
        public final static String MEETING_SERVER_NAME = "http://app.corp.example";
        /**
         * Built from MEETING_SERVER_NAME plus a fixed path; neither depends on netState.
         */
        public final static String MEETING_lOGIN_URL = MEETING_SERVER_NAME + "/mobileOffice_if_v1_2/";

        /**
         * Spells out the same host and path prefix as MEETING_lOGIN_URL with "meeting/" added,
         * rather than building on it, so a change to MEETING_SERVER_NAME would not reach this
         * address.
         */
        public final static String MEETING_BOOK_URL = "http://app.corp.example/mobileOffice_if_v1_2/meeting/";
        public final static String APPID = "502";
    }

    /**
     * 插件相关
     */

    public static class Plugin{

        //添加反馈
        public final static String ADD_FEEDBACK_URL = BASE_URL + "api/internal/feedback/add.html";

        //获取反馈列表
        public final static String LOAD_FEEDBACK_URL = BASE_URL + "api/internal/feedback/load.html";

        //员工id
        public final static String KEY_ADD_EMPLOYEE_ID = "employeeid";

        //设备id
        public final static String KEY_ADD_VID = "vid";

        //内容
        public final static String KEY_ADD_CONTENT = "content";

        //邮箱
        public final static String KEY_ADD_EMAIL = "email";

        //客户端类型
        public final static String KEY_ADD_CLIENT_TYPE = "clienttype";

        //终端版本Id
        public final static String KEY_ADD_CLIENT_VERSION = "clientversion";

        //终端系统
        public final static String KEY_ADD_CLIENT_SYSTEM = "clientsystem";


        //员工id
        public final static String KEY_LOAD_EMPLOYEE_ID = "employeeid";
    }
}
