package com.mirero.ecloud.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.impl.ECloudMessengerFactory;
import com.mirero.ecloud.communication.protocol.outgoing.Out0021;
import com.mirero.ecloud.communication.protocol.outgoing.Out0027;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
import com.mirero.ecloud.communication.protocol.outgoing.Out0069;
import com.mirero.ecloud.communication.protocol.outgoing.Out0083;
import com.mirero.ecloud.communication.protocol.outgoing.Out0085;
import com.mirero.ecloud.model.ChangeEmployee;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.model.SysncOffLineModel;
import com.mirero.ecloud.model.UserDept;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.VirtualGroupDAO;
import com.mirero.ecloud.utils.AlbumDownLoadManager;
import com.mirero.ecloud.utils.ContactsFileDownload;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.RsaUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * Background service that holds the server connection: lifecycle callbacks,
 * reconnection and keep-alive handling, and the listeners for synchronisation
 * and contact downloads.
 */
@SuppressLint("UseSparseArrays")
public class CommunicationService extends Service {

    public int userid;
    private ECloudApp app;
    public ECloudMessenger messenger;

    private CommunicationBinder communicationBinder;

    private ScheduleReconnect scheduleReconnect;
    private ReceiveChatMessage receiveChatMessage;
    private Intent aliveIntent = new Intent();
    private boolean mStarted = false;
    public SharedPreferences mPrefs;
    private AliveThread aliveThread;
    private long keepAliveTime = 0;
    private ChatDAO chatDAO;

    private boolean isBackground = false;
    private String mobileVision = "";

    public LinkedHashMap<Long, Out0069> out0069Queue;
    private LinkedHashMap<Long, Out0061> out0061Queue;

    public Vector<SysncOffLineModel> sysncOffLine;
    public Hashtable<String, String> sysncOffLineMessage;
    private long onLineIntervalTime;

    private ConnectivityManager mConnMan;
    private boolean isConnectivityUnregister = false;
    private NotificationManager mNotiManager;

    private OrganizationDAO orgDao;
    private VirtualGroupDAO virtualGroupdao;

    private AlbumDownLoadManager albumDownLoadManager;
    public CommunicationService serviceinevent;

    @Override
    public IBinder onBind(Intent arg0) {
        Log.i("CommunicationService", "CommunicationService onBind");
        return communicationBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("CommunicationService", "CommunicationService onUnbind");
        DBLog.writeReConnectMesage("CommunicationService onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DBLog.writeReConnectMesage("CommunicationService onCreate");
        aliveIntent.setClass(this, CommunicationService.class);
        aliveIntent.setAction("com.mirero.ecloud.communication.KEEP_ALIVE");
        app = ECloudApp.i();

        mConnMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mPrefs = getSharedPreferences(app.getResources().getString(R.string.packagename), Activity.MODE_PRIVATE);
        mNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // At this point mobileVision is still the empty default, so the MI branch is skipped and
        // this call always cancels the repeating alarm built from aliveIntent. That clears an
        // alarm left scheduled by an earlier process. It has to come after aliveIntent is
        // configured so the PendingIntent matches the scheduled one.
        stopKeepAlives();

        new RsaUtils(this).initRsa();
        this.messenger = new ECloudMessenger();
        this.messenger.setCommunicationEvent(eCloudEventAdapter);

        mobileVision = android.os.Build.MODEL;

        //当手机型号为MI，且之前服务器出故障（主动提出用户），则先退出做完退出操作，再启动服务
        SharedPreferences sp = getSharedPreferences("login_info", MODE_PRIVATE);
        String name = sp.getString("lastuser", "").toLowerCase();
        String pwd = sp.getString("lastuser_password", "");
        final boolean serviceDisconnected = mPrefs.getBoolean("serviceDisconnected", false);
        // On models starting with "MI", a pending serviceDisconnected flag makes this start a
        // shutdown: activities are finished, logout runs and the service stops.
        // communicationBinder, scheduleReconnect, conn and the queues are left null on this path,
        // so onBind returns null.
        if (mobileVision.startsWith("MI") && serviceDisconnected) {
            final boolean isBackground = sp.getBoolean("Background", false);
            DBLog.writeReConnectMesage("CommunicationService　onCreate　logout isBackground:" + isBackground);
            // The flag is cleared before stopping so the next onCreate takes the normal start
            // path.
            mPrefs.edit().putBoolean("serviceDisconnected", false).commit();
            app.setLogout(true);
            mPrefs.edit().putBoolean("started", false).commit();
            for (Activity activity : ECloudApp.activityList) {
                if (activity != null) {
                    activity.finish();
                }
            }
            logout();
            stopSelf();
        } else { //正常启动服务
            communicationBinder = new CommunicationBinder(this);
            this.mStarted = false;
            // isRecon lets reconnectIfNecessary connect even though mStarted is still false after
            // a fresh create.
            isRecon = true;
            mPrefs.edit().putBoolean("started", false).commit();
            ECloudApp.i().setConnect(false);

            isBackground = mPrefs.getBoolean("Background", false);
            app.setRepeatLogin(mPrefs.getBoolean("repeatlogin", false));

            chatDAO = ChatDAO.getInstance();
            virtualGroupdao = VirtualGroupDAO.getInstance();
            orgDao = OrganizationDAO.getInstance();
            serviceinevent = this;
            scheduleReconnect = new ScheduleReconnect(this);
            scheduleReconnect.start();

            receiveChatMessage = new ReceiveChatMessage(this);
            out0061Queue = new LinkedHashMap<Long, Out0061>();
            out0069Queue = new LinkedHashMap<Long, Out0069>();
            sysncOffLine = new Vector<SysncOffLineModel>();
            sysncOffLineMessage = new Hashtable<String, String>();

            if (this.mStarted == true) {
                stopKeepAlives();
            }

            isConnectivityUnregister = false;
            conn = new MyConn();

            Log.i("CommunicationService", "CommunicationService onCreate");
            DBLog.writeLoseMesage("CommunicationService onCreate，version date:" + getResources().getString(R.string.update_label_time));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        System.out.println("------------->>>>>>>>>>>>>>>>>CommunicationService is started");
        // Registered on every start command. isConnectivityUnregister decides in onDestroy whether
        // to unregister.
        registerReceiver(mConnectivityChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        isServiceRuning = true;


        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("com.mirero.ecloud.communication.KEEP_ALIVE")) {
                    keepAlive();
                } else if (action.equals("com.mirero.ecloud.communication.STOP")) {
                    logout();
                    stopSelf();
                } else if (action.equals("com.mirero.ecloud.communication.FOREGROUND")) {
                    // The Background preference mirrors this field so onCreate can restore it
                    // after a restart.
                    isBackground = true;
                    mPrefs.edit().putBoolean("Background", true).commit();
                } else if (action.equals("com.mirero.ecloud.communication.BACKGROUND")) {
                    isBackground = false;
                    mPrefs.edit().putBoolean("Background", false).commit();

                    mNotiManager.cancel(R.string.app_name);
                    boolean isShowSysIcon = mPrefs.getBoolean("showIcon", true);
                    DBLog.writeReConnectMesage("====isShowSysIcon1======" + isShowSysIcon);
                    if (isShowSysIcon) {
                        stopForeground(true);
                    }
                    // restart the online interval after more than 10 minutes
                    if (mStarted) {
                        // min holds seconds (elapsed ms / 1000) and is compared against 600 s.
                        // Example: 700000 ms since the last reset gives 700, so the interval
                        // restarts.
                        int min = (int) ((System.currentTimeMillis() - this.onLineIntervalTime) / 1000);
                        if (min > 10 * 60) {
                            onLineIntervalTime = System.currentTimeMillis();
                        }
                    }


                } else if (action.equals("com.mirero.ecloud.im.downloadapp")) {
                    String url = mPrefs.getString("upgradeurl", "");
                    // Uses the upgrade URL and version saved by reconnectIfNecessary, which are
                    // empty until a successful initService.
                    UpdateAppAsycTask downloadTask = new UpdateAppAsycTask(url, app, "万信" + " " + mPrefs.getString("version", ""));
                    Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
                    Void[] params = new Void[0];
                    if (!(downloadTask instanceof AsyncTask)) {
                        downloadTask.executeOnExecutor(executor, params);
                    } else {
                        NBSAsyncTaskInstrumentation.executeOnExecutor((AsyncTask) downloadTask, executor, params);
                    }
                }
            }
        }
        // Binds RomoteService on every start command. MyConn restarts and rebinds it whenever that
        // connection drops.
        bindService(new Intent(this, RomoteService.class), conn, 64);
        return 1;
    }


    class MyConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            System.out.println("------------->>>>>>>>>>>>>>>>>CommunicationService is been killed");
            // Restart before rebinding, so the bind attaches to a running service rather than
            // relying on bind alone.
            CommunicationService.this.startService(new Intent(CommunicationService.this, RomoteService.class));
            CommunicationService.this.bindService(new Intent(
                            CommunicationService.this, RomoteService.class), conn,
                    64);
        }
    }

    private MyConn conn;


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("CommunicationService", "CommunicationService onDestroy");
        Log.i("CommunicationService", "服务已停止");

        DBLog.writeLoseMesage("服务已经停止");

        DBLog.writeReConnectMesage("服务已经停止");


        mNotiManager.cancelAll();
        stopForeground(true);
        stopKeepAlives();
        if (!isConnectivityUnregister) {
            unregisterReceiver(mConnectivityChanged);
        }
        // Cleared so the next onCreate does not restore a repeat-login state.
        mPrefs.edit().putBoolean("repeatlogin", false).commit();
        mStarted = false;
        userid = 0;

        if (scheduleReconnect != null) {
            scheduleReconnect.stopSchedule();
        }
        // RomoteService is started and bound before this process is killed, so it can bring the
        // pair back. In-memory state such as queues and the messenger is lost, and only committed
        // preferences survive.
        startService(new Intent(this, RomoteService.class));
        this.bindService(new Intent(this, RomoteService.class), conn, 64);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    private boolean isRecon = false;

    public boolean reconnectIfNecessary() {
        boolean isStart = false;
        // Returns false without touching the connection unless the service was started or isRecon
        // is set.
        if (this.mStarted == true || isRecon) {
            // Stops the keep-alives and the old connection first, so a heartbeat cannot fire
            // against a half-restarted messenger.
            disconnect();
            DBLog.writeReConnectMesage("reconnectIfNecessary... 执行重连操作");
            messengerFactory = ECloudMessengerFactory.getInstance();
            boolean ok = messengerFactory.initService(this);
            if (ok) {
                String serviceip = messengerFactory.getServiceip();
                int serviceport = messengerFactory.getServiceport();

                // Same preference file as mPrefs. The downloadapp action later reads upgradeurl
                // and version from here, so they must be saved before any download is requested.
                SharedPreferences settings = app.getSharedPreferences(
                        app.getResources().getString(R.string.packagename), CommunicationService.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("serviceip", messengerFactory.getServiceip());
                editor.putInt("serviceport", messengerFactory.getServiceport());
                editor.putString("version", messengerFactory.getUpgradeVer());
                editor.putString("upgradeurl", messengerFactory.getUpgradeUrl());
                editor.commit();

                // The messenger is recreated if it was cleared, with the same event adapter as in
                // onCreate.
                if (messenger == null) {
                    messenger = new ECloudMessenger();
                    messenger.setCommunicationEvent(eCloudEventAdapter);
                }

                isStart = messenger.start(serviceip, serviceport);

                if (isStart) {
                    SharedPreferences sp = getSharedPreferences("login_info", MODE_PRIVATE);
                    String name = sp.getString("lastuser", "").toLowerCase();
                    String pwd = sp.getString("lastuser_password", "");

                    // Re-login uses the stored credentials, with the user name lower-cased.
                    Out0021 out0021 = new Out0021(name, pwd, app.getCurrentVersion());
                    messenger.send(out0021);
                    DBLog.writeLoseMesage("reconnectIfNecessary() 已发送重新登录请求" + "name:" + name);
                }else{
               	 DBLog.writeLoseMesage("reconnectIfNecessary() messenger.start()失败");
                }
            }else{
            	DBLog.writeLoseMesage("reconnectIfNecessary() messengerFactory.initService()失败");
            }
            
        }
        // true only means the socket started. The login answer to Out0021 arrives asynchronously.
        return isStart;
    }

    private ECloudMessengerFactory messengerFactory;

    public boolean isBackground() {
        return this.isBackground;
    }

    private synchronized void disconnect() {
        stopKeepAlives();
        if (messenger != null) {
            messenger.stop();
        }
        Log.i("CommunicationService", "service disconnect..");
    }

    /**
     * Synchronized with disconnect and stopKeepAlives, so a heartbeat never runs while the
     * connection is being torn down. Heartbeats are sent only while mStarted is true. Out0027 is
     * sent only once it has been set, and Out0083 on every tick.
     */
    public synchronized void keepAlive() {
        DBLog.writeLoseMesage("enter keepAlive() 进入心跳发送");
        if (messenger == null) {
            DBLog.writeLoseMesage("enter keepAlive(), messenger == null");
        } else if (this.mStarted) {
            if (out0027 != null) {
                messenger.send(out0027);
            } else {
                DBLog.writeLoseMesage("enter keepAlive(), out0027 == null");
            }
            Out0083 out0083 = new Out0083();
            messenger.send(out0083);

            DBLog.writeLoseMesage("CommunicationService：keepAlive() System.currentTimeMillis():" + System.currentTimeMillis());
            DBLog.writeLoseMesage("CommunicationService：keepAlive() keepAliveTime:" + keepAliveTime);
            // no keep-alive answer for two intervals: reconnect
            if (System.currentTimeMillis() - keepAliveTime > 120000L) {
                Log.i("CommunicationService", "重连触发来自keepAlive()");
                DBLog.writeLoseMesage("CommunicationService：重连触发来自keepAlive()");
                scheduleReconnect.notifyConnect();
            }
        } else {
            DBLog.writeLoseMesage("enter keepAlive(), mStarted == false");
        }
    }

    private void startKeepAlives() {
        // MI models use AliveThread. Other models use an RTC_WAKEUP repeating alarm that fires
        // first after 60 s and then every 60 s, delivering KEEP_ALIVE to onStartCommand.
        if (mobileVision.startsWith("MI")) {
            aliveThread = new AliveThread(this);
            aliveThread.start();
            DBLog.writeLoseMesage("CommunicationService MI, started KeepAlive");
        } else {  //正常启动方式
            // Request code 0 and the same aliveIntent as in stopKeepAlives, so cancel matches this
            // alarm.
            PendingIntent pi = PendingIntent.getService(this, 0, aliveIntent, 0);
            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000L,
                    60000L, pi);
            DBLog.writeLoseMesage("CommunicationService not MI, started KeepAlive");
        }
    }

    private synchronized void stopKeepAlives() {
        // The branch must mirror startKeepAlives, because only the mechanism that was started can
        // be stopped here.
        if (mobileVision.startsWith("MI")) {
            if (aliveThread != null) {
                DBLog.writeLoseMesage("CommunicationService enter keepAlive() 停止心跳");
                aliveThread.stopAlive();
                aliveThread = null;
            }
        } else {
            PendingIntent pi = PendingIntent.getService(this, 0, aliveIntent, 0);
            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmMgr.cancel(pi);
        }
    }

    private void deleteScheduleChat() {
        // Removes this user's chat with that fixed id together with both schedule preferences.
        chatDAO.deleteChat("000000000000000001", userid);
        mPrefs.edit().remove("schedule_help").commit();
        mPrefs.edit().remove("schedule_opened").commit();
    }

    private void loadDeptMap() {
    }

    private boolean isServiceRuning;

    private Out0027 out0027;


    private SynsCompleteCallback synsCompleteCallback = new SynsCompleteCallback() {

        @Override
        public void onSynsComplete() {
            // Both hide-dept values are reset to 0 before requesting the update so the request
            // starts from scratch.
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("hideDeptUpdateTime", 0);
            editor.putInt("updateHideType", 0);
            editor.commit();
            requestHideDeptUpdate();

            receiveChatMessage.startSaveOffline(0);
            Out0085 out0085 = new Out0085(CommunicationService.this.userid);
            if (messenger != null) {
                messenger.send(out0085);
            }

            handleAlbumChangeList();
            if (albumDownLoadManager != null && !albumDownLoadManager.isRunning()) {
                albumDownLoadManager.start();
            }
            // Sleeps 10 s on the calling thread before clearing the login-wait and loaded flags,
            // so the caller is blocked for that time.
            try {
                Thread.sleep(1000 * 10);
                CommunicationService.this.app.isLoginAndWait = false;
                ECloudApp.i().isLoaded = false;
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void onSysnHideComplete() {
            System.out.println("同步隐藏部门完成");
            DBLog.write_V39_Mesage("onSysnHideComplete step==>同步隐藏部门完成");
            app.SetOrgDownloadStep(0);
            // Broadcasts download step 0 so listeners see that the organisation download has
            // finished.
            Intent siIntent = new Intent();
            siIntent.setAction("com.mirero.ecloud.im.download.step");
            siIntent.putExtra("step", 0);
            sendBroadcast(siIntent);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("updateHideType", 0);
            editor.commit();
            receiveChatMessage.startSaveOffline(0);
            Out0085 out0085 = new Out0085(CommunicationService.this.userid);
            if (messenger != null) {
                messenger.send(out0085);
            }
            handleAlbumChangeList();
            if (albumDownLoadManager != null && !albumDownLoadManager.isRunning()) {
                albumDownLoadManager.start();
            }
        }
    };

    /*同步组织结构监听*/
    public ContactsFileDownload.DownloadListener downloadListener = new ContactsFileDownload.DownloadListener() {
        //同步内部部门
        @Override
        public void onDeptData(ArrayList<DeptInfo> depts) {
            // The adapter's boolean is true exactly when the list is null. The null list itself is
            // still passed on.
            if (depts != null) {
                eCloudEventAdapter.onDeptDownload(depts, false);
            } else {
                eCloudEventAdapter.onDeptDownload(depts, true);
            }
        }

        //同步隐藏部门 联系人 添加信息
        @Override
        public void onUserData(ArrayList<ChangeEmployee> users) {
            if (users != null) {
                eCloudEventAdapter.onChangeEmployeeDownload(0, users, false);
            } else {
                eCloudEventAdapter.onChangeEmployeeDownload(0, users, true);
            }
        }

        //同步 对应部门联系人关系
        @Override
        public void onDeptUserData(ArrayList<UserDept> userDepts) {
            if (userDepts != null) {
                eCloudEventAdapter.onUserDeptDownload(userDepts, false);
            } else {
                eCloudEventAdapter.onUserDeptDownload(userDepts, true);
            }

        }

        @Override
        public void onError() {
        }

        @Override
        public void onTransferred(int num) {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onCopySuccess() {


        }

        @Override
        public void onCopyFailure() {

        }
    };

	
}
