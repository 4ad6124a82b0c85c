/*
 * Keeps a long-lived socket connection to a push server open in the background. Each frame it
 * receives goes out as an in-app broadcast, and frames of message type also post a status-bar
 * notification. Callers use the static helpers, which send action intents to onStartCommand to
 * start, stop, restart, ping or reconnect. start and stop flip a started flag that is also kept in
 * shared preferences, so a recreated service resumes from onCreate. A PushServerConnection owns
 * one reader thread that opens the socket, registers the device and loops over length-prefixed
 * frames, while AlarmManager alarms send keep-alive and reconnect intents back to the service.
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
import android.net.NetworkInfo;
import android.os.IBinder;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.util.AssertUtil;
import cn.mirero.app.gw.common.util.LogUtil;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.util.DeviceUtil;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Runs unbound, because onBind returns null, so all control arrives as start intents handled in
 * onStartCommand.
 */
public class PushService extends Service {

    public static final String TAG = "PushService";

    public static final int START_TYPE_PUBLIC = 0;
    public static final int START_TYPE_CLIENT = 1;

    public static String CLIENT_ID = "officepush";

    /**
     * The action strings are built from CLIENT_ID once, when the class loads, so assigning
     * CLIENT_ID later does not change them.
     */
    private static final String ACTION_START = CLIENT_ID + ".START";

    private static final String ACTION_STOP = CLIENT_ID + ".STOP";

    private static final String ACTION_KEEPALIVE = CLIENT_ID + ".KEEP_ALIVE";

    private static final String ACTION_RECONNECT = CLIENT_ID + ".RECONNECT";

    private static final String ACTION_RESTART = CLIENT_ID + ".RESTART";

    public static String NOTIFY_TITLE = "DemoOa";

    /**
     * A single fixed id is used for every notification, so each new push message replaces the
     * previous one.
     */
    private static final int NOTIFY_CONNECTED_ID = 0;

    /**
     * Extras put on the intent that opens OfficeFragmentActivity from a notification.
     */
    public static final String INTENT_KEY_IS_LAUCHED_BY_NOTIFYCATION = "isLauchedByNotification";

    public static final String INTENT_KEY_DISPATCH_MESSAGE = "dispatchMessage";

    /**
     * Each connection attempt opens a new socket to this host and port from the reader thread.
     */
    public static final String HOST = "10.199.202.43";
    public static final int PORT = 8888;

    /**
     * Keys in the preferences file named after TAG; these values survive the process being killed.
     */
    public static final String PREF_KEY_STARTED = "isStarted";
    public static final String PREF_KEY_RETRY = "retryInterval";
    public static final String PREF_KEY_START_TYPE = "startType";

    /**
     * Keep-alive alarms repeat every 10 s, and the first one fires 10 s after the connection is
     * set up.
     */
    private static final long KEEP_ALIVE_INTERVAL = 10 * 1000;

    /**
     * Reconnect delays start at 10 s and double up to a cap of 30 s; see scheduleReconnect.
     */
    private static final long INITIAL_RETRY_INTERVAL = 10 * 1000;

    private static final long MAXIMUM_RETRY_INTERVAL = 30 * 1000;

    /**
     * A null value means there is no connection; reconnectIfNecessary and the connectivity
     * receiver depend on this.
     */
    private PushServerConnection mConnection;

    private SharedPreferences prefs;
    private NotificationManager notifyMgr;
    private ConnectivityManager connMgr;

    public Context context;

    private boolean started = false;

    /**
     * Static so the helpers can set it before the service instance exists; onStartCommand persists
     * it, and crash recovery reads it back.
     */
    private static int startType = START_TYPE_PUBLIC;

    private String userid;
    private String vid;
    private String deviceId;

    final String ACTION = "com.example.push.test.BROADCAST";

    /**
     * Sets the shared start type first, so the following onStartCommand persists the right value
     * and register sends the matching fields.
     */
    public static void actionStart(Context ctx, int startType) {

        PushService.startType = startType;

        Intent i = new Intent(ctx, PushService.class);
        i.setAction(ACTION_START);
        ctx.startService(i);
    }

    public static void actionStop(Context ctx) {

        Intent i = new Intent(ctx, PushService.class);
        i.setAction(ACTION_STOP);
        ctx.startService(i);
    }

    public static void actionPing(Context ctx) {

        Intent i = new Intent(ctx, PushService.class);
        i.setAction(ACTION_KEEPALIVE);
        ctx.startService(i);
    }

    /**
     * Like actionStart, but the RESTART action tears the current connection down before building a
     * new one.
     */
    public static void actionRestart(Context ctx, int startType) {

        PushService.startType = startType;

        Intent i = new Intent(ctx, PushService.class);
        i.setAction(ACTION_RESTART);
        ctx.startService(i);
    }

    public PushService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "Creat Service");

        prefs = getSharedPreferences(TAG, MODE_PRIVATE);

        connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        context = this;

        // Must run after prefs is initialised, because it reads the persisted started flag.
        handleCrashedService();
    }

    private void handleCrashedService() {

        // The flag is still true only if the previous instance ended without stop(), for example
        // when the process was killed; a normal stop writes false.
        if (wasStarted()) {

            log("Handling Crashed Service...");

            startType = prefs.getInt(PREF_KEY_START_TYPE, START_TYPE_PUBLIC);

            // Cancels any keep-alive alarm left by the dead instance before start() schedules a
            // new one.
            stopKeepAlives();
            start();
        }
    }

    private boolean wasStarted() {
        return prefs.getBoolean(PREF_KEY_STARTED, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the method returns and crash
     * recovery sees it.
     */
    private void setStarted(boolean started) {
        prefs.edit().putBoolean(PREF_KEY_STARTED, started).commit();
        this.started = started;
    }

    @Override
    public void onDestroy() {
        log("Service Destroyed & (startedStyle = " + started + ")");
        // Skips stop() when already stopped, because stop() would otherwise unregister a receiver
        // that is not registered.
        if (started) {
            stop();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Persisted on every command so a recreated process can restore the start type.
        prefs.edit().putInt(PREF_KEY_START_TYPE, startType).commit();
        // Reloads the user and device ids on every command, so a RESTART picks up a changed login.
        initAttr();

        // A null intent carries no action, so the method returns the default result without
        // acting.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // STOP also calls stopSelf, so the service ends instead of idling after the connection is
        // closed.
        if (intent.getAction().equals(ACTION_STOP)) {

            stop();
            stopSelf();
        } else if (intent.getAction().equals(ACTION_START)) {
            start();

        } else if (intent.getAction().equals(ACTION_KEEPALIVE)) {
            keepAlive();

        } else if (intent.getAction().equals(ACTION_RECONNECT)) {
            // Reconnect alarms are ignored while offline; the connectivity receiver reconnects
            // once the network returns.
            if (isNetworkAvailable()) {
                reconnectIfNecessary();
            }
        } else if (intent.getAction().equals(ACTION_RESTART)) {
            stop();
            start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * userid and vid default to empty strings when there is no login data in spLogin.
     */
    private void initAttr() {

        OaApplication app = (OaApplication) getApplication();
        userid = app.spLogin.getString("userId", "");
        vid = app.spLogin.getString("vid", "");

        deviceId = DeviceUtil.getInstance(this).getIMEI();

        AssertUtil.assertNotNull(vid);
        AssertUtil.assertNotNull(deviceId);
    }

    private static void log(String message) {
        LogUtil.i(TAG, message);
    }

    /**
     * Exceptions are logged at error level with their message appended; a null throwable falls
     * back to info.
     */
    private static void log(String message, Throwable e) {

        if (e != null) {
            LogUtil.e(TAG, message + e.getMessage());
        } else {
            LogUtil.i(TAG, message);
        }
    }

    /**
     * Synchronized with stop, keepAlive and reconnectIfNecessary, so the started flag and
     * mConnection change together.
     */
    private synchronized void start() {
        log("Starting service");

        if (started) {
            LogUtil.d(TAG, "Already start!");
            return;
        }

        connect();

        // The receiver is registered only on the transition to started, and stop() unregisters it,
        // which keeps the two calls paired.
        registerReceiver(mConnectivityChanged, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        setStarted(true);

    }

    private synchronized void stop() {

        log("Stop service");

        // The flag is cleared before teardown, so a reader thread that fails during teardown sees
        // the service as stopped.
        if (!started) {
            log("Attempt to stop connection not active");
            return;
        } else {
            setStarted(false);
        }

        unregisterReceiver(mConnectivityChanged);
        // Removes any pending reconnect alarm so a stopped service is not reconnected later.
        cancelReconnect();

        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
    }

    /**
     * Keeps the connection in step with the network: it drops the connection when connectivity is
     * lost and rebuilds it when connectivity returns.
     */
    private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = (NetworkInfo) intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            boolean hasConnectivity = (info != null && info.isConnected()) ? true : false;

            log("Connectivity changed: connected = " + hasConnectivity);

            if (hasConnectivity) {

                // Has effect only when the service is started and has no connection, so repeated
                // connected broadcasts do not open duplicate sockets.
                reconnectIfNecessary();

            } else if (mConnection != null) {

                // Leaves mConnection null, which is the state reconnectIfNecessary checks when the
                // network comes back.
                cancelReconnect();
                mConnection.disconnect();
                mConnection = null;

            }
        }
    };

    /**
     * Replaces any existing connection, so at most one reader thread and one keep-alive alarm
     * belong to the service.
     */
    private void connect() {

        log("Connecting...");
        // A new connection makes any scheduled reconnect redundant, so the alarm is cancelled
        // first.
        cancelReconnect();

        if (mConnection != null) {
            log("Connection is not null, disconnect it");
            mConnection.disconnect();
            mConnection = null;
        }
        mConnection = new PushServerConnection();
        mConnection.connect();

    }

    /**
     * Runs for each keep-alive alarm and does nothing when the service is stopped or has no
     * connection.
     */
    private synchronized void keepAlive() {

        if (started && mConnection != null) {
            // the socket write must not run on the main thread that delivers the alarm's intent
            final PushServerConnection connection = mConnection;
            new Thread() {
                @Override
                public void run() {
                    connection.sendKeepAliveMsg();
                }
            }.start();
        }

    }

    /**
     * The PendingIntent is built from the same component, action and request code as in
     * stopKeepAlives, so stopKeepAlives can cancel this alarm.
     */
    private void startKeepAlives() {

        Intent i = new Intent();
        i.setClass(this, PushService.class);
        i.setAction(ACTION_KEEPALIVE);

        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, pi);

    }

    /**
     * Builds a PendingIntent equal to the one in startKeepAlives, which is what lets
     * AlarmManager.cancel find and remove the alarm.
     */
    private void stopKeepAlives() {

        Intent i = new Intent();
        i.setClass(this, PushService.class);
        i.setAction(ACTION_KEEPALIVE);

        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    private synchronized void reconnectIfNecessary() {

        if (started && mConnection == null) {
            log("Reconnecting...");
            connect();
        }
    }

    /**
     * These fields are shared between the service and the reader thread. startTime marks when the
     * current connection attempt began and is used for backoff.
     */
    private long startTime;
    /**
     * reconnectTime counts reconnects scheduled since the last successful register. Once it
     * reaches this limit, the next failure switches to pull mode.
     */
    private final int RECONNECT_MAX_TIMES = 3;
    private int reconnectTime = 0;

    private final int PUSH_MODE_PULL = 0;
    private final int PUSH_MODE_CONNECT = 1;
    private int pushMode = PUSH_MODE_CONNECT;

    /**
     * Doubles the stored delay when the failed attempt lasted less than that delay, and resets it
     * otherwise. Example: with a stored delay of 10000, a failure 2 s after start gives 20000, the
     * next quick failure gives min(40000, 30000) = 30000, and a connection that lasted 60 s resets
     * the delay to 10000.
     */
    private void scheduleReconnect(long startTime) {

        long interval = prefs.getLong(PREF_KEY_RETRY, INITIAL_RETRY_INTERVAL);
        long now = System.currentTimeMillis();
        long elapsed = now - startTime;

        if (elapsed < interval) {
            interval = Math.min(interval * 2, MAXIMUM_RETRY_INTERVAL);
        } else {
            interval = INITIAL_RETRY_INTERVAL;
        }

        log("schedule reconnect, interval " + interval);
        prefs.edit().putLong(PREF_KEY_RETRY, interval).commit();

        Intent i = new Intent();
        i.setClass(this, PushService.class);
        i.setAction(ACTION_RECONNECT);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // A one-shot alarm, not a repeating one; each failure schedules its own retry.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, now + interval, pi);

        // Retries scheduled in pull mode do not count toward the limit.
        if (pushMode == PUSH_MODE_CONNECT) {
            reconnectTime++;
        }
    }

    /**
     * Cancels the alarm that scheduleReconnect set, matching it by action and request code.
     */
    private void cancelReconnect() {

        Intent i = new Intent();
        i.setClass(this, PushService.class);
        i.setAction(ACTION_RECONNECT);

        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    /**
     * Called from the reader thread; the notification opens OfficeFragmentActivity with the
     * dispatch data attached.
     */
    private void showNotification(PushTargetMessageBean pushMsg, PushManager.DispatchMessageBean dispatMsg) {

        Notification.Builder builder = new Notification.Builder(context);

        builder.setContentTitle("移动办公");
        builder.setContentText(pushMsg.getMessage());

        int smallIcon = R.drawable.ic_launcher;
        builder.setSmallIcon(smallIcon);

        Intent it = new Intent(this, OfficeFragmentActivity.class);
        it.putExtra(INTENT_KEY_IS_LAUCHED_BY_NOTIFYCATION, true);
        it.putExtra(INTENT_KEY_DISPATCH_MESSAGE, dispatMsg);
        // FLAG_UPDATE_CURRENT with a fixed request code replaces the extras of the existing
        // pending intent, so tapping the notification uses the latest message.
        PendingIntent pi = PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);

        Notification notification = builder.getNotification();
        notifyMgr.notify(NOTIFY_CONNECTED_ID, notification);
    }

    /**
     * Owns one connection attempt: its reader thread opens and reads the socket, and its
     * keep-alive alarm pings through that socket.
     */
    private class PushServerConnection {

        private ReadMessageThread readThread = null;
        private PullMessageThread pullThread = null;
        private Gson gson = new Gson();

        public PushServerConnection() {

        }

        /**
         * The socket opens asynchronously in the reader thread, so keep-alives can fire before it
         * is ready; sendMessage drops those.
         */
        public void connect() {
            log("INVOKE METHOD connect");

            startSocket();

            startKeepAlives();
        }

        /**
         * Stops the keep-alive alarm and closes the socket through cancel. The reader thread then
         * exits through its finally block.
         */
        public void disconnect() {
            log("INVOKE METHOD disconnect");

            stopKeepAlives();
            finishSocket();
        }

        /**
         * The public start type sends device and vid; the client start type also sends userid. The
         * same field choice is made in register.
         */
        public void sendKeepAliveMsg() {

            log("SENDING KEEP ALIVE");

            if (startType == START_TYPE_PUBLIC) {
                String json = "{type:heart;device:" + deviceId + ";vid:" + vid + "}";
                sendMessage(json);
            } else {
                String json = "{type:heart;device:" + deviceId + ";vid:" + vid + ";userid:"
                        + userid + "}";
                sendMessage(json);
            }
        }

        private void startSocket() {
            log("INVOKE METHOD startSocket");

            readThread = new ReadMessageThread();
            readThread.start();

        }

        private void finishSocket() {
            log("INVOKE METHOD finishSocket");

            if (readThread != null) {
                readThread.cancel();
            }

        }

        /**
         * Write errors are logged and swallowed, so a failed keep-alive never throws into its
         * caller thread.
         */
        private synchronized void sendMessage(String msg) {

            try {

                // Skips the write while the reader thread is running but is not active, that is,
                // while it is still connecting and registering or after its socket has closed.
                if (readThread != null && readThread.isAliving && !readThread.isActive) {
                    log("SOCKET IS NOT　READY");
                    return;
                }

                sendMessageDirect(msg);
            } catch (Exception e) {
                log("Exception sendMessage ", e);
            }
        }

        /**
         * Synchronized on the connection, so a keep-alive from another thread and register from
         * the reader thread never interleave their frame bytes.
         */
        private synchronized void sendMessageDirect(String msg) throws Exception {

            log("SEND MESSAGE " + msg);
            if (readThread != null) {
                ByteUtil.string2bytebuffer(msg, readThread.os);
            }
        }

        /**
         * Runs one socket session: it connects, registers, then reads frames until it is cancelled
         * or an error occurs.
         */
        public class ReadMessageThread extends Thread {

            InputStream is;
            OutputStream os;
            /**
             * Volatile because cancel() clears it from another thread while run() loops on it.
             */
            volatile boolean isAliving = true;
            boolean isActive = false;
            volatile Socket client = null;

            /**
             * Clearing isAliving also stops the catch block from scheduling a reconnect for a
             * connection that was closed on purpose.
             */
            public void cancel() {
                isAliving = false;
                // closing the socket ends the read that the thread may be blocked in
                Socket socket = client;
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        log("Exception In Thread " + this, e);
                    }
                }
            }

            @Override
            public void run() {

                try {

                    // Recorded before the blocking connect, so the backoff counts the whole
                    // attempt, including connect time.
                    startTime = System.currentTimeMillis();

                    log("THREAD START " + this);
                    log("GET CLIENT " + this);
                    client = new Socket(HOST, PORT);
                    log("CLIENT READY " + this);

                    is = client.getInputStream();
                    os = client.getOutputStream();

                    // Register is sent before isActive becomes true, so no keep-alive can reach
                    // the server ahead of registration.
                    register();
                    isActive = true;
                    // A successful register resets the retry count and leaves pull mode. The pull
                    // thread is stopped next.
                    reconnectTime = 0;
                    pushMode = PUSH_MODE_CONNECT;

                    if (pullThread != null) {
                        pullThread.cancel();
                    }

                    while (isAliving) {

                        log("WAITING DATA...");
                        String json = ByteUtil.read(is);
                        log("RECEIVER MESSAGE: " + json);

                        // The isAliving check drops a frame that arrives after cancel, so a
                        // torn-down connection posts nothing.
                        if (context != null && isAliving) {

                            // Every frame is broadcast with its raw text in the msg extra, limited
                            // to this app's package.
                            Intent it = new Intent(BORADCAST);
                            it.setPackage(context.getPackageName());
                            it.putExtra("msg", json);
                            context.sendBroadcast(it);

                            // Only frames whose text contains "type":"msg" are parsed with Gson
                            // and shown as notifications; the dispatch bean gets a fixed urltype
                            // and isneedlogin.
                            if (json.contains("\"type\":\"msg\"")) {
                                PushTargetMessageBean pushMsg = gson.fromJson(json,
                                        PushTargetMessageBean.class);
                                PushManager.DispatchMessageBean dispatMsg = new PushManager.DispatchMessageBean();
                                dispatMsg.setUrl(pushMsg.getUrl());
                                dispatMsg.setUrltype(1);
                                dispatMsg.setIsneedlogin("1");
                                showNotification(pushMsg, dispatMsg);
                            }
                        }
                    }

                    log("THREAD FINISH " + this);

                } catch (Exception e) {
                    // Failures to connect, register or read all land here.
                    log("Exception In Thread " + this, e);

                    // Reconnects only for a session that was not cancelled, while the network is
                    // up and a connection exists. Otherwise the connectivity receiver or a later
                    // start reconnects.
                    if (isAliving && isNetworkAvailable() && mConnection != null) {

                        // too many failed reconnects: fall back to pull mode
                        if (reconnectTime >= RECONNECT_MAX_TIMES) {

                            pushMode = PUSH_MODE_PULL;
                            pullThread = new PullMessageThread();
                            pullThread.start();
                            reconnectTime = 0;
                        }

                        // disconnect() also cancels this thread and its keep-alive alarm before
                        // the retry is scheduled.
                        mConnection.disconnect();
                        mConnection = null;
                        scheduleReconnect(startTime);
                    }
                } finally {
                    // Closes the streams and the socket whatever the outcome, so a session never
                    // leaves a descriptor open.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            log("Exception In Thread " + this, e);
                        }
                    }

                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            log("Exception In Thread " + this, e);
                        }
                    }

                    if (client != null) {
                        try {
                            client.close();
                            client = null;
                        } catch (IOException e) {
                            log("Exception In Thread " + this, e);
                        }
                    }

                    // Marks the session inactive so sendMessage stops writing to the closed
                    // stream.
                    isActive = false;
                }
            }

            @Override
            protected void finalize() throws Throwable {

                super.finalize();

            }

            /**
             * The registration payload follows the start type in the same way as sendKeepAliveMsg.
             */
            private void register() throws Exception {

                if (startType == START_TYPE_PUBLIC) {

                    String json = "{type:register;device:" + deviceId + ";vid:" + vid + "}";
                    sendMessageDirect(json);

                } else {

                    String json = "{type:register;device:" + deviceId + ";vid:" + vid + ";userid:"
                            + userid + "}";
                    sendMessageDirect(json);
                }
            }
        }

        /**
         * Started from the reader's catch block when reconnects reach the limit. A later
         * successful connect cancels it and sets pushMode back to connect.
         */
        public class PullMessageThread extends Thread {

            private static final long PULL_INTERVAL = 1 * 60000;

            private boolean isAliving = true;

            public void cancel() {

                isAliving = false;
            }

            @Override
            public void run() {

                while (isAliving && pushMode == PUSH_MODE_PULL) {

                    try {

                        Thread.sleep(PULL_INTERVAL);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    }

    // Messages are framed as a 4-byte little-endian length followed by UTF-8 data.
    private static class ByteUtil {

        /**
         * Returns the payload of the next frame with data, or null if the stream ends before a
         * header byte arrives.
         */
        public static String read(InputStream in) throws IOException {

            String s = null;

            byte[] bflen = new byte[4];
            // Reading one byte first blocks until a frame starts, and a result of -1 at end of
            // stream ends the loop. readFully then insists on the other three header bytes.
            while (in != null && in.read(bflen, 0, 1) > 0) {
                new DataInputStream(in).readFully(bflen, 1, 3);
                // A header with the high bit set in its last byte decodes to a negative length,
                // which the next check rejects.
                int blen = bytes2Int(bflen);
                bflen = null;
                log("Data length " + blen);
                if (blen < 0) {
                    throw new IOException("Invalid data length " + blen);
                }
                final int CHUNK = 8 * 1024;
                // The buffer grows in 8 KB reads, so a large declared length is not allocated all
                // at once.
                ByteArrayOutputStream tmpBuffer = new ByteArrayOutputStream(Math.min(blen, CHUNK));
                byte[] chunk = new byte[CHUNK];
                int c = 0;
                // Stops early if the stream ends mid-frame, and returns whatever bytes were read.
                while (c < blen) {
                    int n = in.read(chunk, 0, Math.min(CHUNK, blen - c));
                    if (n < 0) {
                        break;
                    }
                    tmpBuffer.write(chunk, 0, n);
                    c += n;
                }
                if (c > 0) {
                    s = new String(tmpBuffer.toByteArray(), "UTF-8");
                    break;
                }
            }
            return s;

        }

        /**
         * Little-endian: byte i adds its value shifted by 8·i. Example: {0x2C, 0x01, 0, 0} gives
         * 44 + 256 = 300. Arrays not of length 4 yield 0.
         */
        public static int bytes2Int(byte[] b) {

            if (b.length != 4)
                return 0;

            int value = 0;
            for (int i = 0; i < 4; i++) {
                // Masking with 0xff keeps a byte such as 0x80 from sign-extending to a negative
                // int before the shift.
                value += ((int) b[i] & 0xff) << (8 * i);
            }
            return value;
        }

        /**
         * The inverse of bytes2Int; for example, 300 becomes {0x2C, 0x01, 0x00, 0x00}.
         */
        public static byte[] int2Bytes(int intValue) {

            byte[] b = new byte[4];
            for (int i = 0; i < 4; i++) {
                b[i] = (byte) (intValue >> 8 * i & 0xff); // int占4个字节
            }
            return b;
        }

        /**
         * Writes one frame: a 4-byte little-endian length of the UTF-8 bytes followed by those
         * bytes. For example, "abc" becomes 03 00 00 00 61 62 63.
         */
        public static void string2bytebuffer(String json, OutputStream out) throws IOException {

            byte[] h = json.getBytes("UTF-8");
            int len = h.length;
            byte[] bl = int2Bytes(len);

            ByteBuffer buffer = ByteBuffer.allocate(len + 4);
            buffer.put(bl, 0, 4);
            buffer.put(h, 0, len);

            byte[] b = buffer.array();
            InputStream in = new ByteArrayInputStream(b);

            final int BLOCK = 8 * 1024;
            byte[] nb = new byte[BLOCK];
            int nRead;
            while ((nRead = in.read(nb)) != -1) {
                out.write(nb, 0, nRead);
                // Frames up to 1024 bytes, header included, are written without an explicit flush.
                if (b.length > 1024) {
                    out.flush();
                }
            }
            if (b.length > 1024) {
                out.flush();
            }
        }
    }

    /**
     * Returns false when there is no active network.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        return (info == null) ? false : info.isConnected();
    }

    /**
     * Gson fills these fields by matching their names to the keys of a message-type frame.
     */
    public static class PushTargetMessageBean {

        private String messageid;
        private String type;
        private String url;
        private String fromsys;
        private String message;
        private String targettime;
        private String isneedlogin;
        private int urltype;

        public String getIsneedlogin() {
            return isneedlogin;
        }

        public void setIsneedlogin(String isneedlogin) {
            this.isneedlogin = isneedlogin;
        }

        public int getUrltype() {
            return urltype;
        }

        public void setUrltype(int urltype) {
            this.urltype = urltype;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFromsys() {
            return fromsys;
        }

        public void setFromsys(String fromsys) {
            this.fromsys = fromsys;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getTargettime() {
            return targettime;
        }

        public void setTargettime(String targettime) {
            this.targettime = targettime;
        }

        public String getMessageid() {
            return messageid;
        }

        public void setMessageid(String messageid) {
            this.messageid = messageid;
        }
    }

    /**
     * Action of the in-app broadcast that the reader thread sends for every received frame.
     */
    public static final String BORADCAST = "com.example.pushdomo.service.RECEIVER_MESSAGE";

}
