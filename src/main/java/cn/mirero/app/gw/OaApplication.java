/*
 * Application-wide setup and shared state. onCreate opens the named preference stores that are
 * exposed as public fields and seeds the login defaults. It then wires up the request, logging,
 * image-cache, crash-log, locale, notice, push and share services. The static getInstance accessor
 * hands this object to the rest of the app. Activities are tracked in a list that finishAll
 * closes, and the locale methods store a choice of 1 (Chinese) or 2 (English) in spOASetting,
 * apply it to resources and broadcast the change. The nested CustomException logs crashes to a
 * per-device daily file before passing them on.
 */
package cn.mirero.app.gw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import cn.mirero.app.gw.common.util.WeiXinAPITool;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestOperator;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.net.bean.group.FeedBackBean;
import cn.mirero.app.gw.push.PullService;
import cn.mirero.app.gw.push.UMenPushService;
import cn.mirero.app.gw.view.framework.AutoClock;
import cn.mirero.app.gw.view.framework.home.RequestVid;
import cn.mirero.app.gw.view.util.DeviceUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.cydelix.sdk.TangInterface;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 提供Application上下文
 */
@SuppressLint("NewApi")
public class OaApplication extends BaseApplication implements
        Response.Listener<FeedBackBean>, Response.ErrorListener {

    /**
     * The handles opened in onCreate are null until it runs; spLogin holds the login flags, user
     * ids, vid and push switch that the methods below read.
     */
    public SharedPreferences spHome;
    public SharedPreferences spLogin;
    public SharedPreferences spAotuLogin;
    public SharedPreferences spAotuLogout;
    public SharedPreferences spAdvert;
    public SharedPreferences spAdevrt;
    public SharedPreferences spService;
    public SharedPreferences spOASetting;
    public SharedPreferences spAppLogin;
    public SharedPreferences spOAService;
    public SharedPreferences spOAMsgPush;
    public SharedPreferences spOAPortrait; // 默认头像
    public SharedPreferences spOAReport;
    public SharedPreferences spAotuSetPwd; //自动设置密码
    public SharedPreferences spAotuAgainLogin; //再次登录

    // 自动锁屏的实例
    public AutoClock autoClock;
    /**
     * Assigned at the start of onCreate, so getInstance returns null before the Application has
     * been created.
     */
    private static OaApplication instance = null;

    /**
     * Built in onCreate and shared through getRequestOperator; feedbackCookieLog sends its upload
     * through it.
     */
    private OaRequestOperator requestOperator = null;

    // activity列表
    private ArrayList<Activity> activityList = new ArrayList<Activity>();
    /**
     * Process-wide Universal Image Loader singleton, configured once in prepareImageLoader.
     */
    public ImageLoader imageLoader;
    /**
     * The locale last picked by the switch methods; it starts as Chinese and is what
     * switchLocale() re-applies when the stored code is neither 1 nor 2.
     */
    public Locale mLocale = Locale.CHINA;
    /**
     * Language code string, updated only by setLocale: "cn" for 1 and "en" for 2.
     */
    public static String Languager = "cn";
    public Activity ac;

    public static OaApplication getInstance() {
        return instance;
    }

    public void onCreate() {
        super.onCreate();
        // instance is assigned before any other step, so code run from the initializers below can
        // already reach this object through getInstance.
        instance = this;
        OAGlobal.init(instance);
        // From here on, every activity resume in the app sends a broadcast through
        // activityCallBack.
        registerActivityLifecycleCallbacks(activityCallBack);

        autoClock = AutoClock.getInstance();
        spLogin = getSharedPreferences("login_info",
                Context.MODE_PRIVATE);
        spAdvert = getSharedPreferences(
                "advert_info_sp", Context.MODE_PRIVATE);
        spHome = getSharedPreferences("home_backgroud_sp",
                Context.MODE_PRIVATE);
        spService = getSharedPreferences("oa_service_receive_state",
                Context.MODE_PRIVATE);
        // spOASetting has to be opened before initLocale runs further down, because initLocale
        // reads the stored language from it.
        spOASetting = getSharedPreferences("setting_info",
                Context.MODE_PRIVATE);
        spAppLogin = getSharedPreferences("app_login_info",
                Context.MODE_PRIVATE);
        spOAService = getSharedPreferences("app_service_info",
                Context.MODE_PRIVATE);
        spOAReport = getSharedPreferences("app_report_info",
                Context.MODE_PRIVATE);
        spOAMsgPush = getSharedPreferences("app_msg_push_info",
                Context.MODE_PRIVATE);
        spOAPortrait = getSharedPreferences("app_portrait_info",
                Context.MODE_PRIVATE);
        spAotuLogin = getSharedPreferences("auto_login_sp",
                Context.MODE_PRIVATE);

        spAotuLogout = getSharedPreferences("auto_logout_sp",
                Context.MODE_PRIVATE);
        spAotuSetPwd = getSharedPreferences("auto_setpwd_sp",
                Context.MODE_PRIVATE);
        spAotuAgainLogin = getSharedPreferences("auto_agaginlogin_sp",
                Context.MODE_PRIVATE);

        // Only missing keys get defaults, so a stored "home" and "isLogin" survive restarts. The
        // push switch, however, is reset to false on every launch.
        SharedPreferences.Editor editor = spLogin.edit();
        // 首次启动时默认架构为1
        if (!spLogin.contains("home")) {
            editor.putInt("home", 1);
        }

        // 初始化推送开关为false
        editor.putBoolean("push_service_switch", false);

        if (!spLogin.contains("isLogin")) {
            editor.putBoolean("isLogin", false);// 判断是否已登录[true:登录；false、未登录]
        }
        // commit writes synchronously, so later reads in this launch see the defaults.
        editor.commit();


        // 页面Clear Cache 默认状态
        SharedPreferences.Editor edit = getSharedPreferences("browser", Context.MODE_PRIVATE).edit();
        // The browser's clear_cache flag is forced back to true on every launch, whatever it held
        // before.
        edit.putBoolean("clear_cache", true);
        edit.commit();


        // The operator must exist before SystemLog receives it. The device's version name goes
        // both to SystemLog and to the static appversion field that OaRequestParams uses.
        requestOperator = new OaRequestOperator(this);
        // 获取程序的版本号并更新到所有请求头中
        DeviceUtil device = DeviceUtil.getInstance(this);

        SystemLog.updateAppVersion(device.getVersionName());
        SystemLog.updateRequestOperator(requestOperator);

        OaRequestParams.appversion = device.getVersionName();

        // 在程序启动后建一个用于存放更新文件的文件夹
        makeUpdateDirctory();
        prepareImageLoader();
        // After init, an uncaught exception on any thread is appended to the day's error file
        // before the previously installed handler runs.
        CustomException customException = CustomException.getInstance();
        customException.init(getApplicationContext());

        // 初始化语言
        initLocale();

        OAGlobal.getInstance().initMessageNotice(); // 初始化通知

        //为umeng推送服务
        startUmengAgent();
        // 初始化分享
        WeiXinAPITool.getTool().initShare(this);

    }

    /**
     * 获得剪切板管理器
     */
    private void setupClipBoardUiManager() {
        try {
            Class<?> clipBoardManagerClass = Class
                    .forName("android.sec.clipboard.ClipboardUIManager");
            Method method = clipBoardManagerClass.getDeclaredMethod(
                    "getInstance", Context.class);
            method.setAccessible(true);
            method.invoke(null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 准备ImageLoader
    private void prepareImageLoader() {

        File cacheDir = null;

        // External storage is used when it is mounted; otherwise cacheDir stays null and the app's
        // internal cache directory takes its place.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            // We can read and write the media
            cacheDir = new File(Environment.getExternalStorageDirectory(),
                    "/wandaoa/imageloader");
        }

        if (null == cacheDir) {
            cacheDir = new File(this.getCacheDir(), "imageloader");
        }

        if (!cacheDir.exists())
            cacheDir.mkdirs();

        LruDiscCache diskCache = null;
        try {
            // The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes or 10,000 files, and
            // file names are MD5 hashes of the image URI. If the constructor throws IOException,
            // diskCache stays null and the builder is given null.
            diskCache = new LruDiscCache(cacheDir, null, new Md5FileNameGenerator(),
                    50 * 1024 * 1024, 10000);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Loader threads run at NORM_PRIORITY - 2 = 3 and the newest queued request is served
        // first (LIFO). Only one size per image is kept in the 2 * 1024 * 1024 = 2,097,152-byte
        // memory cache, and the disk limits repeat those given to diskCache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCache(diskCache)
                .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(10000)
                .build();

        imageLoader = ImageLoader.getInstance();
        // The loader must be initialised before any image is displayed, so other code should use
        // imageLoader only after onCreate has run this step.
        imageLoader.init(config);
    }

    public OaRequestOperator getRequestOperator() {
        return requestOperator;
    }

    /**
     * Returns the live list rather than a copy, so callers' changes affect finishAll.
     */
    public List<Activity> ActivityList() {
        return activityList;
    }

    /**
     * Duplicates are allowed, and removeActivity removes only the first matching entry.
     */
    public void addActivity(Activity act) {
        activityList.add(act);
    }

    public void removeActivity(Activity act) {
        activityList.remove(act);
    }

    /**
     * IM screens are closed first through the IM manager. Then every tracked activity that is
     * non-null and not already finishing is finished, and the list is emptied so it holds no
     * references to them.
     */
    public void finishAll() {
        // finish所有的rtx界面
        getIMmanager().finishAllRTXActivity();
        // 退出所有应用其他页面
        for (Activity act : activityList) {
            if (null != act && !act.isFinishing()) {
                act.finish();
            }
        }
        activityList.clear();
    }

    /**
     * 在SD卡创建用于存放下载更新文件的目录
     */
    private void makeUpdateDirctory() {

        // Creates the update folder on external storage if it is absent; the result of mkdirs is
        // not checked.
        String filepath = Environment.getExternalStorageDirectory().toString()
                + "/WandaOa/update";
        File file = new File(filepath);

        if (!file.exists()) {
            file.mkdirs();
        }

    }

    // 语言切换----------------------------------------------------------
    // 初始化语言
    public void initLocale() {
        // A stored 0 means no choice has been made yet: it is saved as 1 (Chinese) and only the IM
        // language is set, so resources keep their current locale. A stored 1 applies Chinese, 2
        // applies English, and any other value changes nothing.
        int locale = spOASetting.getInt(Const.LOCALE_SETTING, 0);
        if (locale == 0) {
            spOASetting.edit().putInt(Const.LOCALE_SETTING, 1).commit();

            // The IM manager may be null, so every setLanguage call in these methods is guarded.
            if (getIMmanager() != null) {
                getIMmanager().setLanguage(1);
            }

        } else if (locale == 1) {
            switchLocale(Locale.CHINA);

            if (getIMmanager() != null) {
                getIMmanager().setLanguage(1);
            }
        } else if (locale == 2) {
            switchLocale(Locale.ENGLISH);

            if (getIMmanager() != null) {
                getIMmanager().setLanguage(2);
            }
        }
    }

    // 按按钮切换语言(点切换)
    public void switchLocale() {
        // Toggles between the two codes, with 1 read when nothing is stored: 1 becomes 2 with
        // English, and 2 becomes 1 with Chinese. For any other value mLocale is kept and simply
        // re-applied.
        int locale = getLocale(); // 只切换两种语言

        if (locale == 1) {
            this.mLocale = Locale.ENGLISH;
            spOASetting.edit().putInt(Const.LOCALE_SETTING, 2).commit();

            if (getIMmanager() != null) {
                getIMmanager().setLanguage(2);
            }
        } else if (locale == 2) {
            this.mLocale = Locale.CHINA;
            spOASetting.edit().putInt(Const.LOCALE_SETTING, 1).commit();

            if (getIMmanager() != null) {
                getIMmanager().setLanguage(1);
            }
        }

        switchLocale(mLocale);
    }

    // 获得语言类型
    public int getLocale() {
        // Defaults to 1 here, whereas initLocale reads an unset value as 0.
        return spOASetting.getInt(Const.LOCALE_SETTING, 1);
    }

    // 设置语言类型(单选切换)
    public void setLocale(int locale) {

        // Uses the same mapping as the toggle but takes the code from the caller. A value other
        // than 1 or 2 stores nothing and re-applies the current mLocale.
        if (locale == 1) {
            this.mLocale = Locale.CHINA;
            Languager = "cn";
            spOASetting.edit().putInt(Const.LOCALE_SETTING, 1).commit();

            if (getIMmanager() != null) {
                getIMmanager().setLanguage(1);
            }

        } else if (locale == 2) {
            this.mLocale = Locale.ENGLISH;
            spOASetting.edit().putInt(Const.LOCALE_SETTING, 2).commit();
            Languager = "en";

            if (getIMmanager() != null) {
                getIMmanager().setLanguage(2);
            }
        }

        switchLocale(mLocale);
    }

    /**
     * 在配置文件上生效; 如果要在UI更新，需要调用相应地方UI更新的函数
     *
     * @param locale
     */
    public void switchLocale(Locale locale) {
        // The Configuration returned by the resources is changed in place and pushed back with
        // updateConfiguration. A broadcast then lets listening screens refresh, since views that
        // are already inflated are not redrawn here.
        Configuration config = this.getApplicationContext().getResources()
                .getConfiguration();
        DisplayMetrics dm = this.getApplicationContext().getResources()
                .getDisplayMetrics();
        config.locale = locale;

        this.getApplicationContext().getResources()
                .updateConfiguration(config, dm);

        this.getApplicationContext().sendBroadcast(
                new Intent("cn.mirero.app.gw.locale_changed"));
    }

    /**
     * Called when a response is received.
     *
     * @param response
     */
    @Override
    public void onResponse(FeedBackBean response) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Set only when getBrowserCookieLogTxt finds the log file; it stays null until then.
     */
    public String mBrowserLogPath;

    // 读取浏览器日志内容，文件不存在或读取失败时返回空串
    public String getBrowserCookieLogTxt() {
        String filecode = "UTF-8";
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "WandaOa" + File.separator + "browserLog";
        File logFile = new File(filePath + File.separator + "log.txt");
        try {
            if (logFile.exists()) {
                mBrowserLogPath = logFile.getPath();
                FileInputStream input = new FileInputStream(logFile);
                InputStreamReader inputReader = new InputStreamReader(input, filecode);
                BufferedReader br = new BufferedReader(inputReader);
                StringBuffer sb = new StringBuffer();
                String lineTxt = null;
                // Each line gets "\n" appended, so a file with lines "a" and "b" returns "a\nb\n"
                // whatever line endings it had.
                while ((lineTxt = br.readLine()) != null) {
                    sb.append(lineTxt).append("\n");
                }
                br.close();
                inputReader.close();
                input.close();
                return sb.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the file is absent or when reading throws.
        return "";
    }

    /*
        上传浏览器日志到服务端
     */
    public void feedbackCookieLog(Context context) {
        try {
            // User id, email and vid come from spLogin, each defaulting to an empty string. The
            // whole browser log is sent as content, and devicetype is fixed at 1.
            OaRequestOperator requestoperator = getInstance().getRequestOperator();
            SharedPreferences sp = getInstance().spLogin;

            String userIdStr = sp.getString("userId", "");
            String email = sp.getString("userEmail", "");
            OaRequestParams params = new OaRequestParams(context);
            params.addParam("userid", userIdStr);
            params.addParam("devicetype", 1);
            params.addParam("content", getBrowserCookieLogTxt());
            params.addParam("vid", sp.getString("vid", ""));
            params.addParam("email", email);

            // This Application is both the success and the error listener, so results arrive in
            // onResponse and onErrorResponse above.
            OaRequest<FeedBackBean> feedbackRequest = new OaRequest<FeedBackBean>(
                    Request.Method.POST,
                    params, OARequestConst.Settings.SETTINGS_FEEDBACK_URL, this, this,
                    FeedBackBean.class, context);
            // Any exception while building or queuing the request is printed and swallowed, and
            // the caller is not told.
            requestoperator.request(feedbackRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * 在Application中捕获全局异常
     */
    public static class CustomException implements Thread.UncaughtExceptionHandler {
        /**
         * The handler that was the default before init replaced it; each crash is passed on to it
         * after logging.
         */
        private Thread.UncaughtExceptionHandler defaultExceptionHandler;

        // CrashHandler实例
        private static CustomException customException;

        // 程序的Context对象
        private Context mContext;

        // 错误日志收集文件
        private File errorLogFile;

        // 保证只有一个CrashHandler实例
        private CustomException() {
        }

        // 获取CrashHandler实例 ,单例模式
        public static CustomException getInstance() {
            // Created lazily on the first call; later calls return the same object.
            if (customException == null) {
                customException = new CustomException();
            }
            return customException;
        }

        /**
         * Logging happens only when a previous handler was captured. With none, the exception is
         * neither written nor passed on.
         */
        public void uncaughtException(Thread thread, Throwable exception) {
            if (defaultExceptionHandler != null) {

                // The trace is written before delegating because the platform's default handler
                // normally ends the process.
                writeToSdCard(thread, exception);
                // 系统处理
                defaultExceptionHandler.uncaughtException(thread, exception);
            }
        }

        // 将异常时间和堆栈追加写入日志文件
        private void writeToSdCard(Thread thread, Throwable exception) {
            // write exception time
            if (errorLogFile != null) {

                FileOutputStream fos = null;
                PrintWriter pw = null;

                try {
                    if (exception != null) {
                        // Opened in append mode, so all crashes logged to the same file collect in
                        // it.
                        fos = new FileOutputStream(errorLogFile, true);

                        pw = new PrintWriter(fos);

                        // The timestamp is printed without a line break, so the first line of the
                        // stack trace follows it on the same line.
                        pw.print((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)).format(new Date(

                        )));
                        exception.printStackTrace(pw);

                        pw.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {

                    // Closing again here is harmless if the close above already ran. It also
                    // covers the case where opening the stream threw and pw is null.
                    try {
                        if (pw != null) {
                            pw.close();
                        }

                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * @param context
         * @description: 初始化文件
         */
        public void init(Context context) {
            // mContext must be set before createErrorLogFile, which reads preferences through it.
            // The earlier default handler is captured before this one is installed so it can be
            // chained, which means init should run once; a second call would capture this instance
            // as its own predecessor.
            mContext = context;
            // 创建日志文件
            createErrorLogFile();
            defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        /**
         * @description: 为日志文件存放创建相关的文件夹和日志文件
         */
        private void createErrorLogFile() {
            String errorLogPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "WandaOa" + File.separator + "ErrorLog";
            // 以每天日期得形式建立文件
            SharedPreferences sp = mContext.getSharedPreferences(
                    Const.SP_FILE_NAME_COMMON, Context.MODE_PRIVATE);
            String currentFileName = sp.getString(
                    Const.KEY_CURRENT_ERROR_LOG_FILE_NAME, null);

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            long time = System.currentTimeMillis();
            // 获取设备的唯一的id
            DeviceUtil deviceUtil = DeviceUtil.getInstance(mContext);
            String imei = deviceUtil.getIMEI();
            String today = format.format(time);

            // The name is log_, the IMEI, an underscore and the day as yyyy-MM-dd. For IMEI 123
            // that gives log_123_ followed by the day's date, and the file is that name plus .txt
            // in the ErrorLog folder.
            String fileNameNew = "log_" + imei + "_" + today;
            // The stored name is replaced whenever it differs, so afterwards currentFileName
            // always equals fileNameNew. The file is fixed at init, so crashes after midnight
            // still go to the file of the day the app started.
            if (currentFileName == null || !fileNameNew.equals(currentFileName)) {
                // 如果日志名称文件是空或者本日志文件与最新的日志文件名称不一致
                currentFileName = fileNameNew;
                sp.edit()
                        .putString(Const.KEY_CURRENT_ERROR_LOG_FILE_NAME,
                                currentFileName).commit();
            }

            errorLogFile = new File(errorLogPath + File.separator
                    + currentFileName + ".txt");

            if (!errorLogFile.exists()) {
                // Parent folders are created first. If createNewFile fails, the error is printed
                // and errorLogFile still points at the path, which the append-mode open will
                // create when a crash is written.
                errorLogFile.getParentFile().mkdirs();
                try {
                    errorLogFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * @param file 文件路径
         * @return long
         * @description: 获取文件得大小
         */
        private long getFileSize(File file) {
            long totalSize = 0;
            if (file != null && file.exists() && file.isFile()) {
                totalSize = file.length();
            }
            return totalSize;
        }
    }// 捕获异常类结束

    /**
     * For web view, notify the activation is changed
     */
    private Application.ActivityLifecycleCallbacks activityCallBack = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity,
                                                Bundle outState) {

        }

        // Only resume is reported: each activity resume sends the activity_changed broadcast, and
        // the other callbacks do nothing.
        @Override
        public void onActivityResumed(Activity activity) {
            sendBroadcast(new Intent("cn.mirero.app.gw.activity_changed"));
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }
    };

    /**
     * 清除用户缓存，保留账号相关的登录信息
     */
    public void clearUserCache(Activity activity) {

        // Any running conference is exited and IM is logged out before the login data is wiped.
        if (TangInterface.isConferenceCreated()) {
            TangInterface.exitConference();
        }

        getInstance().dealIMLogout(); // 处理IM退出问题

        // 清除用户登录信息
        SharedPreferences sp = getInstance().spLogin;
        // These five values are read before clear() so they can be written back. Everything else
        // in spLogin, including "home" and push_service_switch, is dropped.
        String vId = sp.getString("vid", "");
        String lastUser = sp.getString("lastuser", "");
        String userId = sp.getString("userId", "");

        String lastUserPassword = sp.getString("lastuser_password",
                "");

        String pwd = sp.getString("User_Pwd", "");

        SharedPreferences.Editor ed = sp.edit();
        // Two commits are used: the first empties the store, and the second restores the kept keys
        // with isLogin set to false.
        ed.clear().commit();

        ed.putString("vid", vId);
        ed.putString("userId", userId);
        ed.putString("lastuser", lastUser);
        ed.putString("lastuser_password", lastUserPassword);
        ed.putBoolean("isLogin", false);
        ed.putString("User_Pwd", pwd);
        ed.commit();

        // push_service_switch was just removed by clear(), so this reads the default true. The
        // pull service is therefore restarted whenever a live activity that is not finishing is
        // passed in.
        if (getInstance().spLogin.getBoolean("push_service_switch",
                true)) {
            if (activity != null && !activity.isFinishing()) {
                PullService.actionRestart(activity, 0); // 重新拉起服务
            }
        }

        // 清除存储的应用登录信息
        getInstance().spAppLogin.edit().clear().commit();
        // 直接删除所有的视频界面
        getInstance().finishMeetingAll();
        // 清除内存中用户缓存
        OAGlobal.getInstance().mUserModel.clearUserCache();

    }

    /***************
     **************** 友盟推送机制start*******************************
     */
    private void startUmengAgent() {
        // Registration is asynchronous: once push registration reports an id, RequestVid is asked
        // to fetch the vid.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable(new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String registrationId) {
                RequestVid.newInstance(getApplicationContext(), OaApplication.this).getVID();
            }
        });
        // Incoming push messages are handed to UMenPushService instead of the default handling.
        mPushAgent.setPushIntentServiceClass(UMenPushService.class);// 自定义广播处理类
        // Reports the app start to the push agent on each launch.
        PushAgent.getInstance(this).onAppStart();
    }

    /***********
     * *****************umeng推送机制end******************************
     */

    /**
     * 判断当前应用程序处于前台还是后台
     *
     * @return
     */
    public boolean isApplicationBroughtToBackground() {

        ActivityManager am = (ActivityManager) instance
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is inspected. The method returns true only when that
        // task's top activity belongs to another package, and an empty task list gives false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(instance.getPackageName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 安装MultiDex
     *
     * @param base
     */
    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can be loaded when onCreate runs.
        MultiDex.install(this);
    }
}
