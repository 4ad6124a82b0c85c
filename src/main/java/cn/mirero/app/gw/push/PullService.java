/*
 * Runs a background poll that fetches pending push messages for the logged-in user and turns them
 * into system notifications. Callers send start, stop, load or restart actions through the static
 * helpers, which start the service with an action intent that onStartCommand dispatches. Once
 * started, the service registers a connectivity receiver, loads once at once and arms a repeating
 * alarm that re-sends the load action. A server-supplied interval is saved in private preferences
 * and re-arms that alarm. The running flag and start type are also kept in preferences, so a newly
 * created instance can rebuild its receiver and alarms.
 */
package cn.mirero.app.gw.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import cn.mirero.app.gw.Const;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.util.AssertUtil;
import cn.mirero.app.gw.common.util.LogUtil;
import cn.mirero.app.gw.common.util.TimeUtil;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestOperator;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.net.bean.BaseBean;
import cn.mirero.app.gw.net.util.NetworkUtil;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class PullService extends Service {

    /**
     * In-memory mirror of PREF_KEY_STARTED; start and stop check it so the receiver is registered
     * and unregistered at most once per instance.
     */
    private boolean started = false;

    /**
     * Private preferences named after TAG; they hold the running flag, the start type and the poll
     * interval.
     */
    private SharedPreferences prefs;

    /**
     * Retry backoff ceiling of 180,000 ms (three minutes).
     */
    private static final long MAXIMUM_RETRY_INTERVAL = 1000 * 60 * 3;

    private static final String TAG = "PullService";

    /**
     * First retry delay of 10,000 ms; scheduleRetry doubles it from here.
     */
    private static final long INITIAL_RETRY_INTERVAL = 1000 * 10;

    /**
     * Threshold on the server interval: a response interval is applied only at 1 or more, and
     * startLoadMsg uses a stored interval only when it is above 1.
     */
    private static final int KEEP_ALIVE_DEFAULT_SECONDS = 1;

    /**
     * 60,000 ms, used as the default alarm period and as the multiplier for the stored interval in
     * startLoadMsg.
     */
    private static final long KEEP_ALIVE_TIME_ONE_SECOND = 1000 * 60;

    // 加载离线任务
    private final static String ACTION_LOAD_DATA;

    // 服务标志
    static final String ACTION_START;

    private static final String ACTION_STOP;

    // 控制服务重启
    private static final String ACTION_RESTART;

    // 控制服务重试
    private static final String ACTION_RETRY;

    public static String CLIENT_ID = "com.mirero.oa.wandapush";

    /**
     * Static so that actionStart and actionRestart can set it before the service handles the
     * intent; onStartCommand then saves it to preferences, and handleCrashedService reads it back
     * with START_TYPE_PUBLIC as the default.
     */
    private static int startType;

    public static final int START_TYPE_PUBLIC = 0;

    public static final int START_TYPE_CLIENT = 1;

    // 离线重试请求任务ID
    public static final int TYPE_LOAD = 0;

    // 数据更新推送类型任务ID
    public static final int TYPE_UPDATE_STATE = 1;

    public static final String NOTIFY_TITLE = "WanOa";

    // 消息推送回调事件
    public static final String BORADCAST = "com.example.pushdomo.service.RECEIVER_MESSAGE";

    /**
     * Preference key for the last interval the server sent; startLoadMsg multiplies it by 60,000
     * ms.
     */
    private static final String KEY_KEEP_ALIVE_INTERVAL_SECOND = "interval";

    public static final String PREF_KEY_STARTED = "isStarted";

    public static final String PREF_KEY_START_TYPE = "startType";

    public static final String INTENT_KEY_IS_LAUCHED_BY_NOTIFYCATION = "isLauchedByNotification";

    /**
     * 传递调度的消息bean
     */
    public static final String INTENT_KEY_DISPATCH_MESSAGE = "dispatchMessage";

    public static final String RETRY_EXTRA_TYPE = "retry_type";

    public static final String RETRY_EXTRA_ARGUMENTS = "retry_arguments";

    public static final String RETRY_EXTRA_INTERVAL = "retry_interval";

    /**
     * Same as the three-argument form with outter false, so no flag is added to the intent.
     */
    public static void actionStart(Context ctx, int startType) {
        actionStart(ctx, startType, false);
    }

    static {
        // These actions are built once at class load from CLIENT_ID, for example
        // "com.mirero.oa.wandapush.START". Changing CLIENT_ID later does not change them.
        ACTION_START = CLIENT_ID + ".START";
        ACTION_STOP = CLIENT_ID + ".STOP";
        ACTION_LOAD_DATA = CLIENT_ID + ".LOAD_DATA";
        ACTION_RETRY = CLIENT_ID + ".RETRY";
        ACTION_RESTART = CLIENT_ID + ".RESTART";
    }

    /**
     * The start type is written to the static field before startService, so the following
     * onStartCommand persists the new value; outter adds FLAG_ACTIVITY_NEW_TASK to the service
     * intent.
     */
    public static void actionStart(Context ctx, int startType, boolean outter) {
        PullService.startType = startType;
        Intent i = new Intent(ctx, PullService.class);
        if (outter) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.setAction(ACTION_START);
        ctx.startService(i);
    }

    /**
     * Sent through startService as well; onStartCommand tears down the receiver and alarms and
     * then calls stopSelf.
     */
    public static void actionStop(Context ctx) {
        ctx.startService(new Intent(ctx, PullService.class).setAction(ACTION_STOP));
    }

    public static void actionLoad(Context ctx) {
        Intent i = new Intent(ctx, PullService.class);
        i.setAction(ACTION_LOAD_DATA);
        ctx.startService(i);
    }

    /**
     * onStartCommand handles this as stop followed by start, so the receiver and alarms are
     * rebuilt even when already running.
     */
    public static void actionRestart(Context ctx, int startType) {
        PullService.startType = startType;
        Intent i = new Intent(ctx, PullService.class);
        i.setAction(ACTION_RESTART);
        ctx.startService(i);
    }

    private NotificationManager notifyMgr;

    private String vid;

    public Context ctx;

    private SharedPreferences spOASetting;

    @Override
    public void onCreate() {
        super.onCreate();
        spOASetting = OaApplication.getInstance().spOASetting;
        prefs = getSharedPreferences(TAG, MODE_PRIVATE);
        notifyMgr =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Kept as a field so the network helpers and the anonymous callbacks and receiver can
        // reach the service context.
        ctx = this;

        // Runs last, because start needs prefs, notifyMgr and ctx to be set first.
        handleCrashedService();
    }

    /**
     * When the persisted flag says the service was running, this restores the start type and
     * rebuilds the receiver and load alarm in this instance. stop acts only when the in-memory
     * flag is true, which a fresh instance lacks, so here only start does work.
     */
    private void handleCrashedService() {
        if (wasStarted() == true) {
            startType = prefs.getInt(PREF_KEY_START_TYPE, START_TYPE_PUBLIC);

            // Do a clean start
            stop();
            start();
        }
    }

    private boolean wasStarted() {
        return prefs.getBoolean(PREF_KEY_STARTED, false);
    }

    private void setStarted(boolean started) {
        // commit writes synchronously, so the flag is on disk before the caller goes on.
        prefs.edit().putBoolean(PREF_KEY_STARTED, started).commit();
        this.started = started;
    }

    @Override
    public void onDestroy() {
        // Guarded because unregistering a receiver that was never registered throws.
        if (started == true) {
            stop();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Persisted on every command, including a null intent, so the saved type follows the last
        // value set by the static helpers.
        prefs.edit().putInt(PREF_KEY_START_TYPE, startType).commit();
        // Runs before the action dispatch, so every command first reads vid from the login
        // preferences and asserts it is present.
        initAttr();

        // A null intent carries no action, so nothing is dispatched.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (intent.getAction().equals(ACTION_STOP) == true) {
            stop();
            stopSelf();
        } else if (intent.getAction().equals(ACTION_START) == true) {
            start();
        } else if (intent.getAction().equals(ACTION_LOAD_DATA) == true) {
            loadPushMsg();
        } else if (intent.getAction().equals(ACTION_RETRY) == true) {
            // Without connectivity the alarm is used up and no new retry is scheduled; the
            // connectivity receiver re-arms the load alarm once the network returns.
            if (NetworkUtil.isNetworkAvaliable(ctx)) {
                retry(intent);
            }
        } else if (intent.getAction().equals(ACTION_RESTART) == true) {
            stop();
            start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void retry(Intent intent) {
        final int what = intent.getIntExtra(RETRY_EXTRA_TYPE, -1);
        // The interval rides along in the alarm intent; if it is absent, INITIAL_RETRY_INTERVAL is
        // used.
        final long retryInterval = intent.getLongExtra(RETRY_EXTRA_INTERVAL, INITIAL_RETRY_INTERVAL);
        if (what == TYPE_LOAD) {
            loadPushMsg(retryInterval);
        } else if (what == TYPE_UPDATE_STATE) {
            intent.getStringExtra(RETRY_EXTRA_ARGUMENTS);
        }
    }

    /**
     * 初始化属性
     */
    private void initAttr() {
        OaApplication app = (OaApplication) getApplication();
        vid = app.spLogin.getString("vid", null);
        AssertUtil.assertNotNull(vid);
    }

    private void start() {
        if (!started) {

            // 加载网络状态检测
            registerReceiver(mConnectivityChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            // 获取离线信息
            startLoadMsg(true);

            // Set only after the receiver and alarm exist, so stop finds something to undo.
            setStarted(true);
        }
    }

    private void stop() {
        if (started) {
            // Teardown runs in reverse of start: drop the receiver, cancel the one-shot retry
            // alarm, cancel the repeating load alarm, then clear the flag.
            unregisterReceiver(mConnectivityChanged);
            cancelRetry();
            stopLoadMsg();
            setStarted(false);
        }
    }

    private Handler mHandler = new Handler();

    /**
     * Sends a GET to the push URL with vid in the query string. When the status is 0, it re-arms
     * the poll alarm with the server interval and then handles each returned item in order. A
     * failed request is passed only to log, and no retry is scheduled here.
     */
    private void loadPushMsg(final long retryInterval) {
        OaApplication app = (OaApplication) getApplicationContext();

        OaRequestOperator operator = app.getRequestOperator();

        // The default here is an empty string, whereas initAttr reads the same key with a null
        // default and asserts it.
        String vid = app.spLogin.getString("vid", "");

        OaRequestParams params = new OaRequestParams(ctx);
        params.addParam("vid", vid);

        String url = OARequestConst.Push.PUSH_URL;
        // The parameters become the query string, giving a URL of the form PUSH_URL?vid=….
        url += "?" + params.getStringParams();

        OaRequest<PushMessaeBean> request = new OaRequest<PushMessaeBean>(Request.Method.GET, params, url,
                new Response.Listener<PushMessaeBean>() {
                    @Override
                    public void onResponse(PushMessaeBean response) {
                        if (response != null && response.getStatus() == 0) {
                            int intervalSeconds = response.getInterval();
                            // 如果保持连接时间变化初始化重设pengding
                            if (started && intervalSeconds >= KEEP_ALIVE_DEFAULT_SECONDS) {
                                // The started check keeps a response that arrives after stop from
                                // re-arming the alarm.
                                resetKeepAliveInterval(intervalSeconds);
                            }

                            if (response.getData() != null && response.getData().size() > 0) {
                                ArrayList<PushMessageItemBean> pushList = response.getData();
                                if (pushList != null && pushList.size() > 0) {
                                        for (PushMessageItemBean item : pushList) {
                                            // Each item gets the full list size; all items are
                                            // handled in one pass.
                                            dealPushMessage(item, pushList.size());
                                        }
                                }
                            }
                        } else {
                            log("none response");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("someting error: " + error.getMessage());
            }
        }, PushMessaeBean.class, ctx);

        operator.request(request, false, false);
    }

    private void loadPushTest() {
    }

    /**
     * 更新状态服务器
     *
     * @param currentInterval
     * @param msgId
     */
    @Deprecated
    private void updatePushMsgFlag(final long currentInterval, final String msgId) {
        // Reports a message id to the state-change URL. On a nonzero status or a network error, it
        // schedules a TYPE_UPDATE_STATE retry carrying msgId, with the delay doubled from
        // currentInterval.
        OaApplication app = (OaApplication) getApplicationContext();

        OaRequestOperator operator = app.getRequestOperator();

        String vid = app.spLogin.getString("vid", "");

        OaRequestParams params = new OaRequestParams(ctx);
        params.addParam("vid", vid);
        params.addParam("messageid", msgId);

        String url = OARequestConst.Push.PULL_STATE_CHANGE_URL;
        url += "?" + params.getStringParams();

        OaRequest<UpdateStateBean> request = new OaRequest<UpdateStateBean>(Request.Method.GET, params, url,
                new Response.Listener<UpdateStateBean>() {
                    @Override
                    public void onResponse(UpdateStateBean response) {
                        if (response != null && response.getStatus() != 0) {
                            scheduleRetry(currentInterval, PullService.TYPE_UPDATE_STATE, msgId);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                scheduleRetry(currentInterval, PullService.TYPE_UPDATE_STATE, msgId);
            }
        }, UpdateStateBean.class, ctx);

        operator.request(request, false, false);
    }

    /**
     * Adds no fields; only the status inherited from BaseBean is read.
     */
    public static class UpdateStateBean extends BaseBean {

    }

    /**
     * Carries the message list from BaseBean plus the interval that resetKeepAliveInterval stores.
     */
    public static class PushMessaeBean extends BaseBean<PushMessageItemBean> {
        private int interval;

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

    }

    private static int mCurrentId = 0; // 当前nofifyid标记

    /**
     * Parcelable so an item can travel as an intent extra in the notification's PendingIntent;
     * fromSys is not written, so a copy rebuilt from a parcel has it null.
     */
    public static class PushMessageItemBean implements Parcelable {
        private String fromSys;
        private String message;
        private String url;
        private int messageId;

        public String getFromSys() {
            return fromSys;
        }

        public void setFromSys(String fromSys) {
            this.fromSys = fromSys;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getMessageId() {
            return messageId;
        }

        public void setMessageId(int messageId) {
            this.messageId = messageId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order messageId, url, message must match readFromParcel exactly.
            dest.writeInt(messageId);
            dest.writeString(url);
            dest.writeString(message);
        }

        public static final Parcelable.Creator<PushMessageItemBean> CREATOR = new Parcelable.Creator<PushMessageItemBean>() {

            @Override
            public PushMessageItemBean createFromParcel(Parcel source) {
                PushMessageItemBean msg = new PushMessageItemBean();
                // readFromParcel ignores the flags argument, so -1 has no effect.
                msg.readFromParcel(source, -1);
                return msg;
            }

            @Override
            public PushMessageItemBean[] newArray(int size) {
                return new PushMessageItemBean[size];
            }
        };

        public void readFromParcel(Parcel src, int flags) {
            messageId = src.readInt();
            url = src.readString();
            message = src.readString();
        }
    }

    /**
     * 处理推送消息
     *
     * @param itemBean
     */
    private void dealPushMessage(PushMessageItemBean itemBean, int unReadCount) {
        String msgType = OaApplication.getInstance().spOAMsgPush.getString("msg_push_info", "");

        int crrentId = -1;

        // Each source group maps to a fixed notification id, so a newer message from the same
        // group replaces the earlier notification. For example, a JTOA item followed by a YDYYPT
        // item shows one notification, because both use 1472656.
        if ("SJBPT".equalsIgnoreCase(itemBean.fromSys)) {
            crrentId = 1193040;
            this.showNotification(itemBean, crrentId);
        } else if ("JTOA".equalsIgnoreCase(itemBean.fromSys)
                || "YDYYPT".equalsIgnoreCase(itemBean.fromSys)) {
            crrentId = 1472656;
            this.showNotification(itemBean, crrentId);
        }

        // Written for every item, including sources that produce no notification, so the key holds
        // the fromSys of the last item handled.
        OaApplication.getInstance().spOAMsgPush.edit().putString("msg_push_info", itemBean.fromSys).commit();
    }

    /**
     * Builds a notification titled with the app name and the message text. Tapping it opens
     * OfficeFragmentActivity with the item, a launched-by-notification flag and the id that
     * PushManager derives from the item.
     */
    private void showNotification(PushMessageItemBean itemBean, int currentId) {
        String notifyTagName = getString(R.string.app_name);
        Notification.Builder builder = new Notification.Builder(ctx);
        builder.setContentTitle("" + notifyTagName);
        builder.setContentText(itemBean.getMessage());
        builder.setSmallIcon(R.drawable.user_app_icon);

        if (spOASetting.getBoolean(Const.MESSAGE_NOTICE,false)) {
            spOASetting.getBoolean(Const.VOICE_NOTICE,false);
            spOASetting.getBoolean(Const.SHAKE_NOTICE,false);
        }

        int notificationId = currentId;
        int requestCode = currentId;

        Intent it = new Intent(PullService.this, OfficeFragmentActivity.class);
        it.putExtra(INTENT_KEY_IS_LAUCHED_BY_NOTIFYCATION, true);
        it.putExtra(INTENT_KEY_DISPATCH_MESSAGE, itemBean);
        it.putExtra(PushManager.INTENT_EXTRA_ID, PushManager.getInstance().parseDispatchMessage(itemBean));

        // The request code equals the notification id, so each source group keeps its own
        // PendingIntent; FLAG_CANCEL_CURRENT replaces it, so the extras are those of the newest
        // message.
        PendingIntent pi = PendingIntent.getActivity(PullService.this, requestCode, it, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentIntent(pi);

        Notification notification = builder.getNotification();

        notifyMgr.notify(notificationId, notification);
    }

    private void loadPushMsg() {
        loadPushMsg(INITIAL_RETRY_INTERVAL);
    }

    /**
     * Optionally loads at once, then arms a repeating RTC_WAKEUP alarm that re-sends
     * ACTION_LOAD_DATA to this service.
     */
    private void startLoadMsg(boolean loadOnceImmediately) {
        if (loadOnceImmediately) {
            loadPushMsg();
        }

        long interval = KEEP_ALIVE_TIME_ONE_SECOND;
        int intervalSecond = prefs.getInt(KEY_KEEP_ALIVE_INTERVAL_SECOND, 0);
        // A stored 0 or 1 keeps the 60,000 ms default; a stored 5 gives 5 × 1000 × 60 = 300,000
        // ms.
        if (intervalSecond > KEEP_ALIVE_DEFAULT_SECONDS) {
            interval = intervalSecond * 1000L * 60;
            LogUtil.i(TAG, "push interval change " + interval);
        }
        Intent i = new Intent();
        i.setClass(this, PullService.class);
        i.setAction(ACTION_LOAD_DATA);
        // The request code 0 and the same component and action make this match the PendingIntent
        // in stopLoadMsg, so that call cancels this alarm, and arming again replaces any earlier
        // alarm.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        TimeUtil.getFormatTime(System.currentTimeMillis() + interval, "yyyy-MM-dd HH:mm:ss");
        // The first fire comes one full interval from now, not at once.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pi);

    }

    /**
     * Called on every successful response with an interval of 1 or more, even when it has not
     * changed, so each response pushes the next poll a full interval out.
     */
    private void resetKeepAliveInterval(int intervalSeconds) {
        stopLoadMsg();
        onReStartLoadMsg(intervalSeconds);
    }

    private void onReStartLoadMsg(int intervalSeconds) {
        // Persisted so later startLoadMsg calls, such as those from a connectivity change or a
        // rebuild in handleCrashedService, reuse the server value.
        prefs.edit().putInt(KEY_KEEP_ALIVE_INTERVAL_SECOND, intervalSeconds).commit();

        // false because this runs inside a load response, and an immediate load would start
        // another request straight away.
        startLoadMsg(false);
    }

    private void stopLoadMsg() {
        Intent i = new Intent();
        i.setClass(this, PullService.class);
        i.setAction(ACTION_LOAD_DATA);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    private void scheduleRetry(long currentInterval, int what, String arguments) {
        // Doubles the delay up to the ceiling: 10,000 becomes 20,000, 40,000 and so on, until
        // 160,000 doubles to 320,000 and is capped at 180,000 ms.
        long interval = Math.min(currentInterval * 2, MAXIMUM_RETRY_INTERVAL);

        long now = System.currentTimeMillis();

        log("schedule reconnect, interval " + interval);

        Intent i = new Intent();
        i.setClass(this, PullService.class);
        i.setAction(ACTION_RETRY);
        // Pass reconnect type
        i.putExtra(RETRY_EXTRA_TYPE, what);
        // Pass retry interval
        i.putExtra(RETRY_EXTRA_INTERVAL, interval);

        if (arguments != null) {
            i.putExtra(RETRY_EXTRA_ARGUMENTS, arguments);
        }

        // Extras do not take part in PendingIntent matching, so all retries share one slot, and
        // the bare intent in cancelRetry matches it.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // One-shot alarm; after it fires, a further retry needs another scheduleRetry call.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, now + interval, pi);
    }

    private void cancelRetry() {
        Intent i = new Intent();
        i.setClass(this, PullService.class);
        i.setAction(ACTION_RETRY);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    /**
     * 加载网络广播监听器
     */
    private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks current state rather than reading the broadcast extras.
            boolean hasConnectivity = NetworkUtil.isNetworkAvaliable(PullService.this.ctx);

            log("Connectivity changed: connected = " + hasConnectivity);

            if (hasConnectivity) {
                // Cancel then re-arm without an immediate load, so the next poll comes one
                // interval after the network returns.
                stopLoadMsg();
                startLoadMsg(false);
            } else {
                // Without a network both the poll alarm and any pending retry are cancelled, until
                // a later connected broadcast re-arms polling.
                stopLoadMsg();
                cancelRetry();
            }
        }
    };

    private static void log(String message) {
    }
}
