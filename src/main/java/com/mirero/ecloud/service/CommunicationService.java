package com.mirero.ecloud.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.util.Log;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.impl.ECloudMessengerFactory;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.communication.protocol.outgoing.Out0027;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
import com.mirero.ecloud.communication.protocol.outgoing.Out0069;
import com.mirero.ecloud.communication.protocol.outgoing.Out0106;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.LoginParam;
import com.mirero.ecloud.model.SysncOffLineModel;
import com.mirero.ecloud.service.aidl.IBroadcastMessageCallback;
import com.mirero.ecloud.service.aidl.IChatMessageCallback;
import com.mirero.ecloud.service.aidl.IChatYhbyMessageCallback;
import com.mirero.ecloud.service.aidl.IContactUpdateCallback;
import com.mirero.ecloud.service.aidl.IContactViewCallback;
import com.mirero.ecloud.service.aidl.IConversationCallback;
import com.mirero.ecloud.service.aidl.IEditUserCallback;
import com.mirero.ecloud.service.aidl.IGroupChatCallback;
import com.mirero.ecloud.service.aidl.ILoginCallback;
import com.mirero.ecloud.service.aidl.IPlatformMessageCallback;
import com.mirero.ecloud.service.aidl.IPublicshSheduleCallback;
import com.mirero.ecloud.service.aidl.IQuitGroupCallback;
import com.mirero.ecloud.service.aidl.IRoamDataEditCallback;
import com.mirero.ecloud.service.aidl.IScheduleDeleteCallback;
import com.mirero.ecloud.service.aidl.IScheduleNoticeCallback;
import com.mirero.ecloud.service.aidl.IUpdateChatCallback;
import com.mirero.ecloud.service.aidl.IUserStatusCallback;
import com.mirero.ecloud.service.aidl.IYhwyChatMessageCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.VirtualGroupDAO;
import com.mirero.ecloud.utils.AlbumDownLoadManager;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.DatabaseDownload;
import com.mirero.ecloud.utils.MenuDownloader;
import com.mirero.ecloud.utils.TopicDownloader;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Silences, for the whole class, the lint hint to replace Integer-keyed maps with SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class CommunicationService extends Service {
	
	class MyConn implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
		};

		/**
		 * When the bound RomoteService goes away, it is started again and rebound with the same
		 * MyConn. startService keeps it running even if this binding is later dropped.
		 * BIND_IMPORTANT asks for it to be raised to the foreground level whenever this service
		 * is.
		 */
		public void onServiceDisconnected(ComponentName name) {
			System.out.println("------------->>>>>>>>>>>>>>>>>CommunicationService is been killed");
			startService(new Intent(CommunicationService.this, RomoteService.class));
			bindService(new Intent(CommunicationService.this, RomoteService.class), conn, Context.BIND_IMPORTANT);
		};
	}
	/**
	 * RemoteCallbackList drops a callback on its own when the process that registered it dies.
	 * These lists therefore need no manual removal for clients that have gone away.
	 */
	public RemoteCallbackList<ILoginCallback> loginCallbacks = new RemoteCallbackList<ILoginCallback>();
	public RemoteCallbackList<IContactUpdateCallback> contactUpdateCallback = new RemoteCallbackList<IContactUpdateCallback>();
	public RemoteCallbackList<IEditUserCallback> editUserInfoCallback = new RemoteCallbackList<IEditUserCallback>();
	public RemoteCallbackList<IConversationCallback> conversationCallback = new RemoteCallbackList<IConversationCallback>();
	public RemoteCallbackList<IContactViewCallback> contactInfoCallback = new RemoteCallbackList<IContactViewCallback>();
	public RemoteCallbackList<IChatMessageCallback> chatMessageCallback = new RemoteCallbackList<IChatMessageCallback>();
	public RemoteCallbackList<IUserStatusCallback> userStatusCallback = new RemoteCallbackList<IUserStatusCallback>();
	public RemoteCallbackList<IGroupChatCallback> groupChatCallback = new RemoteCallbackList<IGroupChatCallback>();
	public RemoteCallbackList<IQuitGroupCallback> quitGroupCallback = new RemoteCallbackList<IQuitGroupCallback>();
	public RemoteCallbackList<IUpdateChatCallback> updateChatCallback = new RemoteCallbackList<IUpdateChatCallback>();
	public RemoteCallbackList<IPublicshSheduleCallback> publishScheduleCallback = new RemoteCallbackList<IPublicshSheduleCallback>();
	public RemoteCallbackList<IPlatformMessageCallback> platformMessageCallback = new RemoteCallbackList<IPlatformMessageCallback>();
	public RemoteCallbackList<IScheduleNoticeCallback>  scheduleNoticeCallback = new RemoteCallbackList<IScheduleNoticeCallback>();
	public RemoteCallbackList<IScheduleDeleteCallback> scheduledeleteCallback = new RemoteCallbackList<IScheduleDeleteCallback>();
	public RemoteCallbackList<IChatYhbyMessageCallback> yhbyMessageCallback = new RemoteCallbackList<IChatYhbyMessageCallback>();
	public RemoteCallbackList<IBroadcastMessageCallback> broadcastMessageCallback = new RemoteCallbackList<IBroadcastMessageCallback>();
	public RemoteCallbackList<IYhwyChatMessageCallback> yhwyMessageCallback = new RemoteCallbackList<IYhwyChatMessageCallback>();
	public RemoteCallbackList<IRoamDataEditCallback> roamDataEditCallback = new RemoteCallbackList<IRoamDataEditCallback>();
	private final static String TAG = "CommunicationService";
	public static final String ACTION_KEEPALIVE = "com.mirero.ecloud.communication.KEEP_ALIVE";
	public static final String ACTION_STOP = "com.mirero.ecloud.communication.STOP";
	public static final String ACTION_BACKGROUND = "com.mirero.ecloud.communication.BACKGROUND";
	public static final String ACTION_FOREGROUND = "com.mirero.ecloud.communication.FOREGROUND";
	/**
	 * 1000 * 60 = 60,000 ms, one minute.
	 */
	public static final long KEEP_ALIVE_INTERVAL = 1000 * 60;
	/**
	 * 1000 * 60 * 3 = 180,000 ms, three minutes.
	 */
	public static final long PULL_STATUS_INTERVAL = 1000 * 60 * 3;
	private Intent aliveIntent = new Intent();
	private boolean mStarted = false;
	private boolean isRecon = false;
	private long keepAliveTime = 0;
	private long notificationTime = 0;
	private boolean isBackground = false;
	private String mobileVision = "";
	private LinkedHashMap<Long, Out0061> out0061Queue;
	public LinkedHashMap<Long, Out0069> out0069Queue;
	public CommunicationService serviceinevent;
	private Out0106 message106;
	private ECloudApp app;
	private DeptSync deptSync;
	private EmployeeDeptSync employeeDeptSync;
	private Out0027 out0027;
	private Vector<OutgoingMessage> contactUpdateQueue;
	private Out0061 out0061;
	private OrganizationDAO orgDao;
	private ChatDAO chatDAO;
	private VirtualGroupDAO virtualGroupdao;
	private int updateuserid;
	public static final String hideDeptUpdateTimeStr = "hideDeptUpdateTime";

	private ECloudMessengerFactory messengerFactory;
	public ECloudMessenger messenger;
	public int userid;
	private int companyid;
	private ReceiveChatMessage receiveChatMessage;
	private TopicDownloader td;
	public SharedPreferences mPrefs;
	private boolean isConnectivityUnregister = false;
	private ScheduleReconnect scheduleReconnect;

	private int srvworktimestamp;
	public String currentChatId;
	public static final String LASTUSER = "lastuser";
	public static final String LASTUSER_PASSWORD = "lastuser_password";
	public static final String ACTION_INTENT_CONNECT = "com.mirero.ecloud.im.connect";
	public static final String ACTION_INTENT_DISCONNECT = "com.mirero.ecloud.im.disconnect";
	public static final String ACTION_INTENT_RECONNECT = "com.mirero.ecloud.im.reconnect";
	public static final String ACTION_INTENT_ONLINE = "com.mirero.ecloud.im.online";
	public static final String ACTION_INTENT_DOWNLOAD_STEP = "com.mirero.ecloud.im.download.step";
	public static final String ACTION_INTENT_USER_OUTLINE = "com.mirero.ecloud.im.kick";
	public static final String ACTION_INTENT_DATABASE_COPYED = "com.mirero.ecloud.im.database.copyed";
	public static final String ACTION_INTENT_UPGRADER = "com.mirero.ecloud.im.upgrader";
	public static final String ACTION_INTENT_DOWNLOADAPP = "com.mirero.ecloud.im.downloadapp";
	public static final String ACTION_INTENT_ENTIREUPDATE_NOTICE = "com.mirero.ecloud.im.entireupdate.notice";
	public static final String ACTION_CONFERENCE_NtoicISREAD = "com.mirero.ecloud.im.action_conference_noticisread";
	public final static String ACTION_CONFERENCE_UPLOADSUCCESS = "com.mirero.ecloud.im.action_conference_uploadsuccess";
	public final static String ACTION_SYS_CONFERENCE_BASEINFO = "com.mirero.ecloud.im.action_sys_conference_baseinfo";
	public final static String ACTION_SYS_CONFERENCE_MEMBERINFO = "com.mirero.ecloud.im.action_sys_conference_memberinfo";
	public Vector<SysncOffLineModel> sysncOffLine;
	public Hashtable<String, String> sysncOffLineMessage;
	private boolean isServiceRuning;
	private ConnectivityManager mConnMan;
	private Bitmap largeIcon;
	private NotificationManager mNotiManager;
	private CommunicationBinder communicationBinder;
	private MyConn conn;
	private int lastresult;
	private Employee lastemployee;
	private LoginParam lastloginParam;
	private HashSet<Integer> needUpdateContacts;
	private AlbumChangeListSync albumChangeListSync;
	private int srvalbumtimestamp;
	private AliveThread aliveThread;
	private AlbumDownLoadManager albumDownLoadManager;
	private int lclutimestamp;
	private int lcldutimestamp;
	private int srvutimestamp;
	private int srvdutimestamp;
	private MenuDownloader md;
	private int srvSelfinfoTime;
	private int srvSelfalbumTime;
	private int repeatlogintimes;
	private int srvregiontimestamp;
	private int srvdtimestamp;
	private int lcldtimestamp;
	private int lcldefaultfreqcontacttimestamp;
	private int srvdefaultfreqcontacttimestamp;
	private int lclfreqcontacttimestamp;
	private int srvfreqcontacttimestamp;

	private int lclconcernusertimestamp;
	private int lclfixgrouptimestamp;
	private int lclfreqdepttimestamp;
	private int srvfreqdepttimestamp;
	private int srvfixgrouptimestamp;
	private int srvranktimestamp;
	private ChangeEmployeeSync changeEmployeeSync;
	private long onLineIntervalTime;
	private boolean bonloginCallback = true;
	private int conferenceflag = 0;
	/** 断网广播 **/
	private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
		@Override
		public void  onReceive(Context context, Intent intent) {
			NetworkInfo.State mobile = mConnMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();// 3G状态
			NetworkInfo.State wifi = mConnMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); // wifi状态
			DBLog.writeLoseMesage("mobile State: " + mobile);
			DBLog.writeLoseMesage("wifi State: " + wifi);
			DBLog.writeLoseMesage("mStarted:" + mStarted);
			DBLog.writeReConnectMesage("mStarted: " + mStarted);
			DBLog.writeLoseMesage("mConnectivityChanged：ECloudApp.i().isConnect():" + ECloudApp.i().isConnect());

			// Only mobile and Wi-Fi are checked. When neither is CONNECTED, the app is marked
			// offline and receivers get ACTION_INTENT_DISCONNECT at once, without waiting for the
			// connection itself to fail.
			if (!mobile.equals(NetworkInfo.State.CONNECTED) && !wifi.equals(NetworkInfo.State.CONNECTED)) {
				DBLog.writeReConnectMesage("快速提示无网络");
				ECloudApp.i().setConnect(false);
				ECloudApp.i().setNoNetwork(true);
				Intent intentNoNetwork = new Intent(ACTION_INTENT_DISCONNECT);
				sendBroadcast(intentNoNetwork);
			} else {
				// While a repeat login is flagged, no network change triggers a reconnect.
				if (app.isRepeatLogin()) {
					DBLog.writeLoseMesage("网络变化，但不符重连条件，不做重连");
					return;
				} else {
					boolean isAvailable = mPrefs.getBoolean("isAvailable", Boolean.FALSE);
					// Reconnect when the link is down, or when the isAvailable preference is true
					// even though the link reports connected. The preference reads as false when
					// absent.
					if (!ECloudApp.i().isConnect() || isAvailable) {
						if (scheduleReconnect == null) {
							DBLog.writeLoseMesage("mConnectivityChanged：scheduleReconnect is null");
						} else if (!scheduleReconnect.isConnecting()) {
							Log.i(TAG, "mConnectivityChanged：通知执行定时重连计划");
							DBLog.writeLoseMesage("CommunicationService mConnectivityChanged：通知执行定时重连计划");
							// The current connection is closed before the reconnect plan is woken,
							// so the plan starts from a closed connection. This step is skipped
							// while a plan is already connecting, so an attempt in progress is not
							// torn down.
							disconnect();
							scheduleReconnect.notifyConnect();
						} else {
							DBLog.writeLoseMesage("mConnectivityChanged：正在执行定时重连计划");
						}
					}
				}
			}

		}

	};

	private DatabaseDownload.DatabaseDownloadListener databaseDownloadListener = new DatabaseDownload.DatabaseDownloadListener() {

		@Override
		public void onTransferred(int value) {

		}

		@Override
		public void onError() {
			Message msg = databaseDownloadHandler.obtainMessage();
			msg.what = 1;
			databaseDownloadHandler.sendMessage(msg);
		}

		// Unlike the other events, completion does not go through databaseDownloadHandler. It
		// resets the download step to 0 and broadcasts it on the listener's own thread.
		@Override
		public void onComplete() {
			DBLog.write_V39_Mesage("download finish");
			// 初始化下载数据库时间
			app.SetOrgDownloadStep(0);
			Intent intent = new Intent();
			intent.setAction(ACTION_INTENT_DOWNLOAD_STEP);
			intent.putExtra("step", 0);
			sendBroadcast(intent);

		}

		@Override
		public void onCopySuccess() {
			Message msg = databaseDownloadHandler.obtainMessage();
			msg.what = 2;
			databaseDownloadHandler.sendMessage(msg);

		}

		@Override
		public void onCopyFailure() {
			Message msg = databaseDownloadHandler.obtainMessage();
			msg.what = 3;
			databaseDownloadHandler.sendMessage(msg);
		}

		@Override
		public void onStart() {
			Message msg = databaseDownloadHandler.obtainMessage();
			msg.what = 0;
			databaseDownloadHandler.sendMessage(msg);
		}

		@Override
		public void onMigrate() {
			Message msg = databaseDownloadHandler.obtainMessage();
			msg.what = 5;
			databaseDownloadHandler.sendMessage(msg);
		}

	};

	/**
	 * Created without a Looper, so it runs on the thread that built the service. The download
	 * listener posts here so that its events are handled on that thread rather than the download's
	 * own. Codes: 0 start, 1 error, 2 copy success, 3 copy failure, 5 migrate.
	 */
	private Handler databaseDownloadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			SharedPreferences mPrefs = ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), 0);
			mPrefs.getInt("databasecopyed", 0);
			// Written on every message, whatever the code.
			mPrefs.edit().putInt("databaseVersion", 18).commit();
			int what = msg.what;
			if (what == 0) {
				Intent intent = new Intent();
				intent.setAction(ACTION_INTENT_DATABASE_COPYED);
				intent.putExtra("databasecopyedBroadcast", 0);
				sendBroadcast(intent);

			} else if (what == 1) {
				// Error, copy success and copy failure all set both copy flags to 1, so these
				// flags alone cannot tell the three outcomes apart.
				mPrefs.edit().putInt("databasecopyed", 1).commit();
				mPrefs.edit().putInt("databasecopyed39", 1).commit();
			} else if (what == 2) {
				Intent intent = new Intent();
				intent.setAction(ACTION_INTENT_DATABASE_COPYED);
				intent.putExtra("databasecopyedBroadcast", 2);
				sendBroadcast(intent);
				mPrefs.edit().putInt("databasecopyed", 1).commit();
				mPrefs.edit().putInt("databasecopyed39", 1).commit();
			} else if (what == 3) {
				mPrefs.edit().putInt("databasecopyed", 1).commit();
				mPrefs.edit().putInt("databasecopyed39", 1).commit();
			} else if (5 == what) {
				Intent intent = new Intent();
				intent.setAction(ACTION_INTENT_DATABASE_COPYED);
				intent.putExtra("databasecopyedBroadcast", 5);
				sendBroadcast(intent);
			}
			// Recorded for every code, including 0 and 5, so dbcopyStep always holds the last
			// event handled.
			app.dbcopyStep = what;
			// Every code the listener posts is 0 or greater, so this check passes for all of them.
			// The inner test is what picks out the terminal codes.
			if (what >= 0) {
				DBLog.write_V39_Mesage("download 100=====what>" + what);
				// Error (1), copy success (2) and copy failure (3) all end the wait the same way.
				// The database is marked encrypted and the login hold is cleared. The login result
				// kept in lastresult, lastemployee and lastloginParam is then replayed to
				// eCloudEventAdapter. Start (0) and migrate (5) only broadcast, so the login keeps
				// waiting.
				if (what == 1 || what == 3 || what == 2) {
					mPrefs.edit().putInt("databaseEncrypted", 1).commit();
					app.isLoginAndWait = false;
					bonloginCallback = false;
					DBLog.write_V39_Mesage("download 101=====>");
					eCloudEventAdapter.onLogin(lastresult, lastemployee, lastloginParam);

				}

			}

		};
	};
}
