package com.mirero.ecloud.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.event.CommunicationEvent;
import com.mirero.ecloud.communication.exception.MessageNotSendException;
import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.impl.ECloudMessengerFactory;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.communication.protocol.outgoing.Out0021;
import com.mirero.ecloud.communication.protocol.outgoing.Out0027;
import com.mirero.ecloud.communication.protocol.outgoing.Out0029;
import com.mirero.ecloud.communication.protocol.outgoing.Out0037;
import com.mirero.ecloud.communication.protocol.outgoing.Out0041;
import com.mirero.ecloud.communication.protocol.outgoing.Out0043;
import com.mirero.ecloud.communication.protocol.outgoing.Out0045;
import com.mirero.ecloud.communication.protocol.outgoing.Out0047;
import com.mirero.ecloud.communication.protocol.outgoing.Out0051;
import com.mirero.ecloud.communication.protocol.outgoing.Out0055;
import com.mirero.ecloud.communication.protocol.outgoing.Out0057;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
import com.mirero.ecloud.communication.protocol.outgoing.Out0064;
import com.mirero.ecloud.communication.protocol.outgoing.Out0069;
import com.mirero.ecloud.communication.protocol.outgoing.Out0073;
import com.mirero.ecloud.communication.protocol.outgoing.Out0081;
import com.mirero.ecloud.communication.protocol.outgoing.Out0083;
import com.mirero.ecloud.communication.protocol.outgoing.Out0085;
import com.mirero.ecloud.communication.protocol.outgoing.Out0089;
import com.mirero.ecloud.communication.protocol.outgoing.Out0093;
import com.mirero.ecloud.communication.protocol.outgoing.Out0097;
import com.mirero.ecloud.communication.protocol.outgoing.Out0102;
import com.mirero.ecloud.communication.protocol.outgoing.Out0106;
import com.mirero.ecloud.communication.protocol.outgoing.Out0109;
import com.mirero.ecloud.communication.protocol.outgoing.Out0130;
import com.mirero.ecloud.communication.protocol.outgoing.Out0133;
import com.mirero.ecloud.communication.protocol.outgoing.Out0159;
import com.mirero.ecloud.communication.protocol.outgoing.Out0175;
import com.mirero.ecloud.communication.protocol.outgoing.Out0177;
import com.mirero.ecloud.communication.protocol.outgoing.Out0182;
import com.mirero.ecloud.communication.protocol.outgoing.Out0190;
import com.mirero.ecloud.communication.protocol.outgoing.Out0193;
import com.mirero.ecloud.communication.protocol.outgoing.Out0201;
import com.mirero.ecloud.communication.protocol.outgoing.Out0206;
import com.mirero.ecloud.communication.protocol.outgoing.Out0208;
import com.mirero.ecloud.communication.protocol.outgoing.Out0211;
import com.mirero.ecloud.communication.protocol.outgoing.Out0218;
import com.mirero.ecloud.ec.activity.PlatformChatActivity;
import com.mirero.ecloud.ec.data.PlatformChat;
import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.ec.model.PlatformMessage;
import com.mirero.ecloud.im.activity.YhwyChatActivity;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;
import com.mirero.ecloud.im.data.Broadcast;
import com.mirero.ecloud.im.data.BroadcastChat;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.im.net.SysConferenceRequest;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChangeEmployee;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.model.ConfeMemberInfo;
import com.mirero.ecloud.model.ConferenceBasicInfo;
import com.mirero.ecloud.model.ConferenceFile;
import com.mirero.ecloud.model.ConferenceUser;
import com.mirero.ecloud.model.ContactAck;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.model.DeptTree;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.LoginParam;
import com.mirero.ecloud.model.ReadedNotice;
import com.mirero.ecloud.model.RobotUser;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.model.SpecialMemberModel;
import com.mirero.ecloud.model.SysncOffLineModel;
import com.mirero.ecloud.model.UserDept;
import com.mirero.ecloud.model.UserRank;
import com.mirero.ecloud.model.UserRegion;
import com.mirero.ecloud.model.UserStatus;
import com.mirero.ecloud.model.UserWork;
import com.mirero.ecloud.model.VirtualGroupInfo;
import com.mirero.ecloud.model.WhiteMemberModel;
import com.mirero.ecloud.schedule.activity.ScheduleListActivity;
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
import com.mirero.ecloud.store.BroadcastDAO;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.ConferenceDAO;
import com.mirero.ecloud.store.DatabaseHelper;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.store.ScheduleDAO;
import com.mirero.ecloud.store.VirtualGroupDAO;
import com.mirero.ecloud.store.YhbyDAO;
import com.mirero.ecloud.utils.AlbumDownLoad;
import com.mirero.ecloud.utils.AlbumDownLoadManager;
import com.mirero.ecloud.utils.ContactsFileDownload;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.DatabaseDownload;
import com.mirero.ecloud.utils.EmoticonRegexp;
import com.mirero.ecloud.utils.MenuDownloader;
import com.mirero.ecloud.utils.NotifyUtil;
import com.mirero.ecloud.utils.RsaUtils;
import com.mirero.ecloud.utils.ScreenshotRegexp;
import com.mirero.ecloud.utils.TopicDownloader;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executor;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Long-lived service that owns the server connection (messenger) and the login state, and fans
 * server responses and pushes out to bound clients through the RemoteCallbackList fields. Every
 * loop over one of those lists must pair beginBroadcast with finishBroadcast, because a second
 * beginBroadcast on the same list before finishBroadcast throws IllegalStateException.
 * <p>
 * Background service that holds the server connection: lifecycle callbacks,
 * reconnection and keep-alive handling, and the listeners for synchronisation
 * and contact downloads.
 * <p>
 * Silences, for the whole class, the lint hint to replace Integer-keyed maps with SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class CommunicationService extends Service {

	/**
	 * Connection used for every bind of RomoteService. onServiceConnected does nothing; when the
	 * binding drops, onServiceDisconnected starts RomoteService again and rebinds it with
	 * BIND_IMPORTANT, so the remote service is brought back whenever its binding is lost.
	 */
	class MyConn implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
		};

		public void onServiceDisconnected(ComponentName name) {
			System.out.println("------------->>>>>>>>>>>>>>>>>CommunicationService is been killed");
			// Starting before binding keeps RomoteService running on its own, so it does not
			// depend only on this binding staying alive.
			startService(new Intent(CommunicationService.this, RomoteService.class));
			bindService(new Intent(CommunicationService.this, RomoteService.class), conn, Context.BIND_IMPORTANT);
		};
	}
	/**
	 * Login listeners. The post-login path reaches them in the common notify step of onLogin only
	 * while bonloginCallback is true; the first-download branch calls them itself because it
	 * returns early.
	 */
	public RemoteCallbackList<ILoginCallback> loginCallbacks = new RemoteCallbackList<ILoginCallback>();
	public RemoteCallbackList<IContactUpdateCallback> contactUpdateCallback = new RemoteCallbackList<IContactUpdateCallback>();
	/**
	 * Told of every onUserInfoEdit reply with its result, edit type and value, whether or not the
	 * change was pushed to peers.
	 */
	public RemoteCallbackList<IEditUserCallback> editUserInfoCallback = new RemoteCallbackList<IEditUserCallback>();
	/**
	 * Conversation-list listeners. Chat arrivals, group title changes, quits, status changes and
	 * full reloads are pushed to them through onChatArrived, onUpdateGroupTitle, onGroupQuit,
	 * onUserStatusChange and onReload.
	 */
	public RemoteCallbackList<IConversationCallback> conversationCallback = new RemoteCallbackList<IConversationCallback>();
	/**
	 * Receives onGetContactInfo(1) from onEmployeeInfoDownload, but only for the employee id last
	 * requested through getContactInfo with type 0.
	 */
	public RemoteCallbackList<IContactViewCallback> contactInfoCallback = new RemoteCallbackList<IContactViewCallback>();
	/**
	 * Per-chat listeners driven through callChatMessageCallback, whose calltype selects the
	 * method: 1 onNewMessageArrive, 2 onMessageSent, 3 onMessageReceive, 4 onSendFail, 5
	 * onGroupUpdate, 6 onGroupQuit, 7 onMessageReadNotice.
	 */
	public RemoteCallbackList<IChatMessageCallback> chatMessageCallback = new RemoteCallbackList<IChatMessageCallback>();
	/**
	 * Receives the whole status map from onUserStatusNotice after the department online sets have
	 * been updated.
	 */
	public RemoteCallbackList<IUserStatusCallback> userStatusCallback = new RemoteCallbackList<IUserStatusCallback>();
	/**
	 * Receives every onGroupCreated reply and the replies to the own add-member requests
	 * (onGroupMemberEdit with type 0).
	 */
	public RemoteCallbackList<IGroupChatCallback> groupChatCallback = new RemoteCallbackList<IGroupChatCallback>();
	/**
	 * Receives remove-member replies (onGroupMemberEdit with type 1) and quit replies, the latter
	 * only when the quit chat is the open one.
	 */
	public RemoteCallbackList<IQuitGroupCallback> quitGroupCallback = new RemoteCallbackList<IQuitGroupCallback>();
	/**
	 * Receives every group rename reply from onGroupEdit, successful or not.
	 */
	public RemoteCallbackList<IUpdateChatCallback> updateChatCallback = new RemoteCallbackList<IUpdateChatCallback>();
	/**
	 * Receives the result of each schedule publish request from onCreatSchedule.
	 */
	public RemoteCallbackList<IPublicshSheduleCallback> publishScheduleCallback = new RemoteCallbackList<IPublicshSheduleCallback>();
	/**
	 * Receives pushed service-account messages with their saved row id, and the transaction
	 * replies from onPlatformMessageRsp.
	 */
	public RemoteCallbackList<IPlatformMessageCallback> platformMessageCallback = new RemoteCallbackList<IPlatformMessageCallback>();
	/**
	 * Told of new, changed and deleted schedules pushed by other users, after the local tables
	 * have been updated.
	 */
	public RemoteCallbackList<IScheduleNoticeCallback>  scheduleNoticeCallback = new RemoteCallbackList<IScheduleNoticeCallback>();
	/**
	 * Receives the result of the own delete-schedule requests.
	 */
	public RemoteCallbackList<IScheduleDeleteCallback> scheduledeleteCallback = new RemoteCallbackList<IScheduleDeleteCallback>();
	/**
	 * Receives read receipts from onMessageReadNotice after the receipt tables have been updated.
	 */
	public RemoteCallbackList<IChatYhbyMessageCallback> yhbyMessageCallback = new RemoteCallbackList<IChatYhbyMessageCallback>();
	/**
	 * Receives onMessageSent with the source message id once every batch of a broadcast has been
	 * acknowledged.
	 */
	public RemoteCallbackList<IBroadcastMessageCallback> broadcastMessageCallback = new RemoteCallbackList<IBroadcastMessageCallback>();
	/**
	 * Receives the same send result and local message id that the per-chat listeners get from
	 * onSent.
	 */
	public RemoteCallbackList<IYhwyChatMessageCallback> yhwyMessageCallback = new RemoteCallbackList<IYhwyChatMessageCallback>();
	/**
	 * Receives the result code of each roaming-data edit request sent by RoamDataEdit.
	 */
	public RemoteCallbackList<IRoamDataEditCallback> roamDataEditCallback = new RemoteCallbackList<IRoamDataEditCallback>();
	private final static String TAG = "CommunicationService";
	/**
	 * Start-command actions handled in onStartCommand; KEEP_ALIVE is also the action of
	 * aliveIntent, which the repeating alarm delivers.
	 */
	public static final String ACTION_KEEPALIVE = "com.mirero.ecloud.communication.KEEP_ALIVE";
	public static final String ACTION_STOP = "com.mirero.ecloud.communication.STOP";
	public static final String ACTION_BACKGROUND = "com.mirero.ecloud.communication.BACKGROUND";
	public static final String ACTION_FOREGROUND = "com.mirero.ecloud.communication.FOREGROUND";
	/**
	 * One minute, the repeat period and the first delay of the keep-alive alarm set in
	 * startKeepAlives.
	 */
	public static final long KEEP_ALIVE_INTERVAL = 1000 * 60;
	public static final long PULL_STATUS_INTERVAL = 1000 * 60 * 3;
	/**
	 * Intent that targets this service with the keep-alive action, filled in onCreate.
	 * startKeepAlives and stopKeepAlives both wrap it in a PendingIntent with request code 0, so
	 * the cancel matches the alarm that was set.
	 */
	private Intent aliveIntent = new Intent();
	/**
	 * True once onLogin has succeeded. keepAlive sends only while it is set and onDisconnected
	 * reacts only while it is set; onUserRelogin, logout and onDestroy clear it.
	 */
	private boolean mStarted = false;
	/**
	 * Set on a normal onCreate so reconnectIfNecessary may connect even before any login has set
	 * mStarted.
	 */
	private boolean isRecon = false;
	/**
	 * Wall-clock millis of the last successful login or server time reply.
	 * Milliseconds since the epoch of the last keep-alive. At 0, type 101 always asks for a
	 * reconnect.
	 */
	private long keepAliveTime = 0;
	/**
	 * Millis of the last sound or vibration from showNotification; another alert within 2000 ms of
	 * it stays silent.
	 */
	private long notificationTime = 0;
	/**
	 * The FOREGROUND start action sets it true and BACKGROUND sets it false, and both persist it
	 * as "Background". showNotification builds the full notification only while it is true, and
	 * onGroupMemberEditNotice also refreshes group info then.
	 */
	private boolean isBackground = false;
	/**
	 * Device model from Build.MODEL. A model starting with "MI" switches keep-alives from the
	 * alarm to AliveThread and enables the logout-on-start path in onCreate.
	 */
	private String mobileVision = "";
	/**
	 * Chat packets sent but not yet acknowledged, keyed by message id in insertion order. onSent
	 * removes entries; the post-login path resends all that remain, in the order they were queued.
	 */
	private LinkedHashMap<Long, Out0061> out0061Queue;
	/**
	 * Keyed by the batch msgid parsed from each send-queue row; onBroadcastMessageSent removes
	 * entries and the post-login path resends the rest.
	 */
	public LinkedHashMap<Long, Out0069> out0069Queue;// 广播发送列表
	/**
	 * Reference to this service set on a normal onCreate and handed to each ScheduleReconnect that
	 * onLogin creates; it stays null when onCreate takes the logout path.
	 */
	public CommunicationService serviceinevent;
	/**
	 * The contact-check packet from the most recent post-login pass; it is built there but not
	 * sent there.
	 */
	private Out0106 message106;
	private ECloudApp app;
	/**
	 * Created by checkContactUpdate only when the server department stamp is newer; onDeptDownload
	 * hands every department page to it.
	 */
	private DeptSync deptSync;
	/**
	 * Created by checkContactUpdate only when department-user links are stale; onUserDeptDownload
	 * feeds each page to it.
	 */
	private EmployeeDeptSync employeeDeptSync;
	/**
	 * Keep-alive packet for the logged-in user, built in both success branches of onLogin and sent
	 * by every keepAlive tick; while it is null keepAlive sends only the time check.
	 */
	private Out0027 out0027;
	/**
	 * Ordered chain of org download requests. When one download reports its last page, the head is
	 * removed and sent, so departments, department users and users download one after another.
	 */
	// 需要排队发送的更新通讯录包消息
	private Vector<OutgoingMessage> contactUpdateQueue;
	/**
	 * Scratch field that every send method overwrites with the packet it builds before queueing
	 * and sending it.
	 */
	private Out0061 out0061;
	private OrganizationDAO orgDao;
	// 聊天有关
	private ChatDAO chatDAO;
	/**
	 * Stores the virtual group info and members pushed through virtualGroupNotice.
	 */
	private VirtualGroupDAO virtualGroupdao;
	/**
	 * onEmployeeInfoDownload calls contactInfoCallback only when the downloaded employee has this
	 * id.
	 */
	// 同步个人信息时使用
	private int updateuserid;// 记录需要更新的联系人ID
	/**
	 * Name of the preference that holds the hidden-department stamp; the methods below write and
	 * read the same key as a literal.
	 */
	public static final String hideDeptUpdateTimeStr = "hideDeptUpdateTime";

	/**
	 * Resolves the server address; reconnectIfNecessary fetches the singleton again on each
	 * reconnect.
	 */
	private ECloudMessengerFactory messengerFactory;
	/**
	 * Server connection. onCreate creates it; logout's worker thread stops, destroys and nulls it;
	 * login, reconnectIfNecessary and the post-login path create a new one when it is null.
	 */
	public ECloudMessenger messenger;
	// 当前登录用户ID
	public int userid;
	/**
	 * Enterprise id of the logged-in employee, set in onLogin and sent in the sync packets built
	 * afterwards.
	 */
	private int companyid;
	// 消息接收
	private ReceiveChatMessage receiveChatMessage;
	private TopicDownloader td;
	/**
	 * Package-named private preferences opened in onCreate; they hold started, repeatlogin,
	 * Background, userid and the sync stamps.
	 */
	public SharedPreferences mPrefs;
	/**
	 * Set when a forbidden-account path unregisters mConnectivityChanged. A successful onLogin
	 * registers the receiver again; onDestroy and onForbidden skip unregistering while it is set,
	 * because unregisterReceiver throws for a receiver that is not registered.
	 */
	private boolean isConnectivityUnregister = false;
	/**
	 * Reconnect thread: notifyConnect asks it to reconnect and notifyConnected reports success.
	 * logout stops and nulls it, so onLogin creates a new one when it is null or no longer alive.
	 */
	private ScheduleReconnect scheduleReconnect;

	/**
	 * Server stamp of the work list from the login reply; onUpdateUserWork stores it as
	 * "worktimestamp" for the page with offset 0.
	 */
	private int srvworktimestamp;
	/**
	 * Chat open in the UI. Per-chat callbacks fire only when a chat id equals it, and empty or
	 * null means no chat is open.
	 */
	// 标示前台正在用的对话ID
	public String currentChatId;
	/**
	 * Key names of the "login_info" preference entries that hold the saved login name and
	 * password; reconnectIfNecessary and onCreate read the same keys as literals.
	 */
	public static final String LASTUSER = "lastuser";
	public static final String LASTUSER_PASSWORD = "lastuser_password";
	/**
	 * Broadcast actions for the UI; several senders below build their intents from the same
	 * strings written as literals.
	 */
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
	/**
	 * Read receipts held with flag 0 until the group's members are known; they are replayed
	 * through onMessageReadNotice with flag 1 and then removed.
	 */
	public Vector<SysncOffLineModel> sysncOffLine;// 群聊同步阅未读标记使用
	/**
	 * Maps a message id, as a string, to its group id for receipt messages whose member record
	 * could not be saved; onGroupInfoGet drains the entries of the group it has just received.
	 */
	public Hashtable<String, String> sysncOffLineMessage;
	// 服务是否在运行，退出时只执行一次
	private boolean isServiceRuning;
	private ConnectivityManager mConnMan;
	/**
	 * Large notification icon, decoded on the first background notification and reused afterwards.
	 */
	private Bitmap largeIcon;
	private NotificationManager mNotiManager;
	/**
	 * Returned from onBind; it stays null when onCreate takes the logout path.
	 */
	private CommunicationBinder communicationBinder;
	/**
	 * The one connection object used for every bind of RomoteService, created on a normal
	 * onCreate.
	 */
	private MyConn conn;
	/**
	 * Login result, employee and parameters saved while the first database download runs, so
	 * databaseDownloadHandler can replay onLogin with them once the copy ends.
	 */
	private int lastresult;
	private Employee lastemployee;
	private LoginParam lastloginParam;
	// 需要同步个人信息的用户
	private HashSet<Integer> needUpdateContacts;
	//图片同步
	private AlbumChangeListSync albumChangeListSync;
	/**
	 * Server stamp of other users' portraits from the login reply; handleAlbumChangeList compares
	 * it with the local album time, and getContactInfo type 1 uses it as the wanted album time.
	 */
	private int srvalbumtimestamp;
	/**
	 * Keep-alive thread used instead of the alarm on models starting with "MI"; stopKeepAlives
	 * stops and nulls it.
	 */
	private AliveThread aliveThread;
	/**
	 * Portrait download queue, created once per session by onLogin or checkContactUpdate; logout
	 * stops and nulls it.
	 */
	private AlbumDownLoadManager albumDownLoadManager;
	/**
	 * Local stamps for users and department-user links, read from the company info at login;
	 * refreshContacts sets them to 0 before checking again.
	 */
	private int lclutimestamp;
	private int lcldutimestamp;
	/**
	 * Server stamps from the login reply; a server stamp greater than its local one queues the
	 * download of that type in checkContactUpdate.
	 */
	private int srvutimestamp;
	private int srvdutimestamp;
	private MenuDownloader md;
	private int srvSelfinfoTime;// 个人邮箱签名信息
	private int srvSelfalbumTime;// 个人形象相册头像
	/**
	 * Counts onAlive replies with result 2. Values 0 and 1 ask for a reconnect and count up; at 2
	 * the session is marked as a repeat login and the count returns to 0, so the third such reply
	 * stops the retries.
	 */
	private int repeatlogintimes;
	private int srvregiontimestamp;
	/**
	 * Server department stamp from the login reply; it decides both the Out0106 department flag
	 * and the Out0037 download.
	 */
	private int srvdtimestamp;
	/**
	 * Local department stamp, zeroed by refreshContacts; Out0037 and the contacts-ack request both
	 * start from it.
	 */
	private int lcldtimestamp;
	private int lcldefaultfreqcontacttimestamp;// 记录默认快捷联系人时间戳
	private int srvdefaultfreqcontacttimestamp;// 记录默认快捷联系人服务器时间戳
	// 登录时本地原有时间戳的暂存变量
	private int lclfreqcontacttimestamp;
	/**
	 * Stored when Out0175 type 1 is sent, so onRoamData can save it as the local stamp once the
	 * list has arrived.
	 */
	private int srvfreqcontacttimestamp;

	/**
	 * Local special-attention stamp read from the "concernusertimestamp" preference; Out0175 type
	 * 3 asks for changes after it.
	 */
	private int lclconcernusertimestamp;
	/**
	 * Local fixed-group stamp from the login info. onSuperFixedGroupCreated writes it back while
	 * pages are still missing, so the next login still sees the server stamp as newer.
	 */
	private int lclfixgrouptimestamp;
	private int lclfreqdepttimestamp;
	private int srvfreqdepttimestamp;
	private int srvfixgrouptimestamp;
	private int srvranktimestamp;
	/**
	 * Created by checkContactUpdate only when users are stale and a local user stamp exists;
	 * onChangeEmployeeDownload feeds each page to it.
	 */
	private ChangeEmployeeSync changeEmployeeSync;
	/**
	 * Set at login; the BACKGROUND action resets it when more than ten minutes have passed since
	 * then.
	 */
	private long onLineIntervalTime;
	/**
	 * When false, the common step of onLogin saves the login record instead of calling
	 * loginCallbacks. databaseDownloadHandler clears it before replaying onLogin, and onLogin sets
	 * it back to true.
	 */
	private boolean bonloginCallback = true;
	/**
	 * Becomes 1 on the first post-login pass, so conference and collection sync run once per
	 * session instead of on each reconnect; logout returns it to 0.
	 */
	private int conferenceflag = 0;
	/** 断网广播 **/
	private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
		@Override
		public void  onReceive(Context context, Intent intent) {
			// Reads mobile and Wi-Fi state separately; a missing NetworkInfo counts as
			// DISCONNECTED, so the checks below never see null.
			NetworkInfo mobileInfo = mConnMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = mConnMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : NetworkInfo.State.DISCONNECTED;// 3G状态
			NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : NetworkInfo.State.DISCONNECTED; // wifi状态
			DBLog.writeLoseMesage("mobile State: " + mobile);
			DBLog.writeLoseMesage("wifi State: " + wifi);
			DBLog.writeLoseMesage("mStarted:" + mStarted);
			DBLog.writeReConnectMesage("mStarted: " + mStarted);
			DBLog.writeLoseMesage("mConnectivityChanged：ECloudApp.i().isConnect():" + ECloudApp.i().isConnect());

			// With neither network connected the app is marked offline at once and the disconnect
			// broadcast goes out; no reconnect is attempted until a network returns.
			if (!mobile.equals(NetworkInfo.State.CONNECTED) && !wifi.equals(NetworkInfo.State.CONNECTED)) {
				DBLog.writeReConnectMesage("快速提示无网络");
				ECloudApp.i().setConnect(false);
				ECloudApp.i().setNoNetwork(true);
				Intent intentNoNetwork = new Intent(ACTION_INTENT_DISCONNECT);
				sendBroadcast(intentNoNetwork);
			} else {
				// A session kicked by a repeat login is not reconnected by network changes.
				if (app.isRepeatLogin()) {
					DBLog.writeLoseMesage("网络变化，但不符重连条件，不做重连");
					return;
				} else {
					// Reconnects when the app thinks it is offline, or when the "isAvailable"
					// preference is set even while connected. A reconnect already in progress is
					// left alone; otherwise disconnect runs first so the old socket and
					// keep-alives stop before the thread is woken.
					boolean isAvailable = mPrefs.getBoolean("isAvailable", Boolean.FALSE);
					if (!ECloudApp.i().isConnect() || isAvailable) {
						if (scheduleReconnect == null) {
							DBLog.writeLoseMesage("mConnectivityChanged：scheduleReconnect is null");
						} else if (!scheduleReconnect.isConnecting()) {
							Log.i(TAG, "mConnectivityChanged：通知执行定时重连计划");
							DBLog.writeLoseMesage("CommunicationService mConnectivityChanged：通知执行定时重连计划");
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

	/**
	 * Turns DatabaseDownload callbacks into databaseDownloadHandler messages by code: 0 start, 1
	 * error, 2 copy success, 3 copy failure, 5 migrate. onComplete instead resets the org download
	 * step and broadcasts step 0 itself, and onTransferred does nothing.
	 */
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
	 * Created while the service object is built, so it handles messages on the thread that built
	 * the service. It stores the copy outcome and, for codes 1, 2 and 3, replays the saved login.
	 */
	private Handler databaseDownloadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Opens the same package-named preferences as mPrefs; this local variable hides the
			// field inside the method.
			SharedPreferences mPrefs = ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), 0);
			mPrefs.getInt("databasecopyed", 0);
			// Every code, whatever its value, writes the fixed databaseVersion value before
			// branching.
			mPrefs.edit().putInt("databaseVersion", 18).commit();
			int what = msg.what;
			// Code 0 only tells the UI the copy started; 2 tells it the copy succeeded and sets
			// both copy flags; 1 and 3 set the copy flags without a broadcast; 5 broadcasts the
			// migrate state. After codes 1, 2 and 3 the next login takes the normal branch rather
			// than downloading again.
			if (what == 0) {
				Intent intent = new Intent();
				intent.setAction(ACTION_INTENT_DATABASE_COPYED);
				intent.putExtra("databasecopyedBroadcast", 0);
				sendBroadcast(intent);

			} else if (what == 1) {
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
			// dbcopyStep keeps the last code; onLogin treats a value below 0 as a download that
			// has not started.
			app.dbcopyStep = what;
			if (what >= 0) {
				DBLog.write_V39_Mesage("download 100=====what>" + what);
				// The terminal codes replay onLogin with the saved result. bonloginCallback is
				// cleared first so the replay stores the login record instead of notifying clients
				// a second time, and because databaseEncrypted is now 1 and dbcopyStep is not
				// negative, the replay takes the normal post-login branch.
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

    // 处理服务器应答与推送的事件回调
    private final CommunicationEvent eCloudEventAdapter=new CommunicationEvent() {
        // Handles the login reply. On result 0 it takes one of two branches: while the local
        // database is not yet copied or encrypted and no download has started, it saves the reply,
        // starts DatabaseDownload and keep-alives and returns early; otherwise it runs the full
        // post-login sync. Results 3 and 4 log out and stop the service, 12 marks the account
        // forbidden and stops reconnecting, and 3, 35 and 40 are also broadcast to the login
        // screen with their code.
        @Override
        public void onLogin(int result, Employee employee, LoginParam loginParam) {
            Log.i("CommunicationService", "Login Result:" + result);
            // The connecting flag is cleared for every result, before any branch is chosen.
            ECloudApp.i().setConnecting(false);
            DBLog.lnLog("Login Result:" + result);
            if (result == 3 || result == 35 || result == 40) {
                Intent it = new Intent();
                it.setAction("com.mirero.ecloud.im.login");
                it.putExtra("loginCode", result);
                sendBroadcast(it);
                DBLog.writeLoseMesage("广播已经发送===>>>" + result);
            }
            if (result == 0) {
                DBLog.writeLoseMesage("CommunicationService onLogin()成功");
                // Registers the network receiver again after a forbidden-account path removed it,
                // so network changes trigger reconnects once more.
                if (isConnectivityUnregister) {
                    registerReceiver(mConnectivityChanged, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                    isConnectivityUnregister = false;
                }

                // Read before either success path overwrites "userid" in prefs. The olduserid check
                // below compares it with the new id to choose between a full contact refresh and
                // an incremental check.
                int olduserid = mPrefs.getInt("userid", 0);

                // Example: on a fresh install databasecopyed is 0 and dbcopyStep is still below 0,
                // so this branch downloads the database; after the handler has stored the outcome
                // and set dbcopyStep, later logins use the else branch.
                int databaseCopied = mPrefs.getInt("databasecopyed", 0);
                int Encrypted = mPrefs.getInt("databaseEncrypted",0);
                if( (databaseCopied == 0&& app.dbcopyStep<0)||(Encrypted==0&& app.dbcopyStep<0)){
                    DBLog.write_V60_Mesage("download  4==>");
                    lastresult = result;
                    lastemployee = employee;
                    lastloginParam = loginParam;
                    // isLoginAndWait and isLoaded tell the UI that login finished while the
                    // database is not ready. dbcopyStep becomes 0 here, so another login reply
                    // during the download fails the check above and does not start a second
                    // download.
                    app.isLoginAndWait = true;
                    ECloudApp.i().isLoaded=true;
                    app.dbcopyStep=0;
                    DatabaseDownload atabaseDownload = new DatabaseDownload(app, databaseDownloadListener);
                    atabaseDownload.startDownload();

                    // A reconnect thread that logout stopped or that has ended is replaced before
                    // it is used.
                    if (scheduleReconnect == null || !scheduleReconnect.isAlive()) {
                        scheduleReconnect = new ScheduleReconnect(serviceinevent);
                        scheduleReconnect.start();
                    }
                    // Counts the login as a keep-alive reply, so neither keepAlive nor
                    // pullStatus(101) asks for a reconnect straight away.
                    keepAliveTime = System.currentTimeMillis();
                    scheduleReconnect.notifyConnected();

                    // Keep-alives start even while the database downloads, so the connection is
                    // held during the copy.
                    out0027 = new Out0027(employee.getUserid());
                    startKeepAlives();

                    app.getCompanyInfo().setcompanyid(loginParam.getCompanyID());
                    app.getConfigInfo().setGroupMaxMemberNum(loginParam.wGroupMaxMemberNum);
                    UserStatus us = new UserStatus();
                    us.setLogintype(1);
                    us.setOnLinetype(1);
                    app.setUserStatus(employee.getUserid(), us);

                    ECloudApp.i().bFirstChechTime = true;

                    app.getCompanyInfo().setcompanyid(loginParam.getCompanyID());


                    // Persists started, clears repeatlogin and stores this user's sync type under
                    // the user id followed by "syncvalue", for example "1234syncvalue".
                    mStarted = true;
                    userid = employee.getUserid();
                    companyid = employee.getEnterpriseid();
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putBoolean("started", mStarted);
                    editor.putBoolean("repeatlogin", false);// 重连重置重复登陆标记

                    editor.putInt("userid", employee.getUserid());
                    int syncring = loginParam.getSyntype();
                    String syncKey = employee.getUserid() + "syncvalue";
                    editor.putInt(syncKey, syncring);

                    editor.commit();

                    app.setForbidden(false);// 重连重置禁用标记
                    app.setConnect(true);
                    app.setRepeatLogin(false);// 重连重置重复登陆标记
                    app.setServerCurrentTime(loginParam.getServercurrenttime());
                    app.setElapsedRealtime(SystemClock.elapsedRealtime());
                    app.getLoginInfo().setUserid(userid);
                    app.getLoginInfo().setUsername(employee.getUsername());
                    app.getLoginInfo().setUsername_en(employee.getUsernameEn());
                    app.getLoginInfo().setSex(employee.getSex());
                    app.getLoginInfo().setSign(employee.getSign());
                    app.getLoginInfo().setUsercode(employee.getUsercode());
                    app.getLoginInfo().setCompanyid(companyid);
                    app.getLoginInfo().setPurviews(loginParam.getPurview());
                    app.getLoginInfo().setPurviewParams(loginParam.getPurviewAttr());
                    app.getLoginInfo().getPurviewParam(7);
                    // Clients are told here because this branch returns before the common notify
                    // step further down.
                    int n = loginCallbacks.beginBroadcast();
                    DBLog.writeLoseMesage("download n===>>" + n);
                    for (int i = 0; i < n; i++) {
                        try {
                            loginCallbacks.getBroadcastItem(i).onLogin(result);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    loginCallbacks.finishBroadcast();
                    Intent it = new Intent("com.mirero.ecloud.im.connect");
                    sendBroadcast(it);
                    return;
                }else {
                    DBLog.write_V60_Mesage("download test start dbcopyStep=2");
                    // Sets dbcopyStep to 2, the same value the handler stores after a successful
                    // copy, and marks the database as loaded for the UI.
                    app.dbcopyStep=2;
                    app.isLoginAndWait = false;
                    app.isLoaded=false;
                    // Fetches the DAO singletons again before they are used by this branch.
                    chatDAO = ChatDAO.getInstance();
                    orgDao = OrganizationDAO.getInstance();
                    if (scheduleReconnect == null || !scheduleReconnect.isAlive()) {
                        scheduleReconnect = new ScheduleReconnect(serviceinevent);
                        scheduleReconnect.start();
                    }
                    keepAliveTime = System.currentTimeMillis();
                    scheduleReconnect.notifyConnected();

                    app.setForbidden(false);// 重连重置禁用标记
                    app.setConnect(true);
                    app.setRepeatLogin(false);// 重连重置重复登陆标记


                    Intent it = new Intent("com.mirero.ecloud.im.connect");
                    sendBroadcast(it);
                    out0027 = new Out0027(employee.getUserid());
                    startKeepAlives();
                    userid = employee.getUserid();
                    
                    // Conference and collection sync run only on the first successful login after
                    // start or logout, not on each reconnect.
                    if(conferenceflag == 0) {
                    	
                    	conferenceflag = 1;
                    	
	                    if (!app.isLoginAndWait) {
	                        try {
	                            // 会议,先走web端获取
	                        	
	                        	ConferenceDAO dbao = ConferenceDAO.getInstance();
	                        	
	                        	// Fetches meetings through SysConferenceRequest from the time that
	                        	// getConferenceMaxTime returns; any exception is swallowed so the
	                        	// rest of login continues.
	                        	int sysTime = dbao.getConferenceMaxTime(userid, loginParam.getServercurrenttime());
	                        	
	                        	SysConferenceRequest re = new SysConferenceRequest(getApplicationContext(), userid, sysTime);
	                        	re.getMeeingInfoFormService();
	                            
	                        } catch (Exception exception) {
	                        }
	                    }
	                    
	                    // 收藏同步
	                    if (!app.isLoginAndWait) {
	                        try {
	                            // Out0206 asks for favourites from the newest stored collection
	                            // time onward; a failure is only logged.
	                            int collectionMaxTime = ChatDAO.getInstance().getCollectionMaxTime(userid);
	                            Out0206 out0206 = new Out0206(userid, companyid, collectionMaxTime);
	                            // messenger is created lazily wherever this branch needs to send
	                            // before the messenger null check further down.
	                            if (messenger == null) {
	                                messenger = new ECloudMessenger();
	                            }
	                            messenger.send(out0206);
	                        } catch (Exception exception) {
	                            DBLog.write_V60_Mesage("收藏同步====>>异常:" + exception.getMessage());
	                        }
	                    
	                    }
                    }
                    
                    userid = employee.getUserid();
                    if (app.getLoginInfo().containsPurview(7)) {
                        DBLog.write_V60_Mesage("有权限请求全时账号=>userid：");
                    }

                    // Out0218 is sent on each successful login whatever the purviews are; purview
                    // 7 is only logged above.
                    Out0218 out0218 = new Out0218(userid,companyid);
                    if (messenger == null) {
                        messenger = new ECloudMessenger();
                    }
                    DBLog.write_V60_Mesage("请求全时账号=>userid："+userid);
                    messenger.send(out0218);

                    app.getLoginInfo().setUserid(userid);

                    // Loads the stored company and user info before the local stamps are read from
                    // it below; an exception only logs and leaves the values as they were.
                    try {
                        app.getCompanyInfo().setcompanyid(loginParam.getCompanyID());
                        if (!app.isLoginAndWait) {
                            orgDao.loadCompanyInfo(app.getCompanyInfo());
                        }

                        app.getLoginInfo().setUserid(employee.getUserid());
                        if (!app.isLoginAndWait) {
                            orgDao.loadLoginInfo(app.getLoginInfo());
                        }
                    } catch (Exception ex) {
                        DBLog.write_V39_Mesage("download test start load info Exception");
                        ex.printStackTrace();
                    }

                    onLineIntervalTime = System.currentTimeMillis();
                    app.getConfigInfo().setGroupMaxMemberNum(loginParam.wGroupMaxMemberNum);

                    UserStatus us = new UserStatus();
                    us.setLogintype(1);
                    us.setOnLinetype(1);
                    app.setUserStatus(employee.getUserid(), us);


                    // 重登清除缓存的会话与超级群数据
                    app.chatMap.clear();
                    app.superGroupList.clear();
                    app.superGroupSize.clear();
                    app.superGroupReceivedSize.clear();

                    ECloudApp.i().bFirstChechTime = true;

                    // Local stamps come from the company info just loaded and are copied into the
                    // preferences under the same names.
                    lcldtimestamp = app.getCompanyInfo().getdupdatetime();
                    lclutimestamp = app.getCompanyInfo().getuupdatetme();
                    lcldutimestamp = app.getCompanyInfo().getduupdatetime();
                    SharedPreferences.Editor ed = mPrefs.edit();
                    ed.putInt("lcldtimestamp", lcldtimestamp);
                    ed.putInt("lclutimestamp", lclutimestamp);
                    ed.putInt("lcldutimestamp", lcldutimestamp);
                    ed.commit();

                    lclfixgrouptimestamp = app.getLoginInfo().getvgrouptime();
                    lclfreqcontacttimestamp = app.getLoginInfo().getfreqcontacttime();
                    lcldefaultfreqcontacttimestamp = app.getLoginInfo().getdefaultfreqcontacttime();
                    lclfreqdepttimestamp = app.getLoginInfo().getfreqdepttime();
                    lclconcernusertimestamp = mPrefs.getInt("concernusertimestamp", 0);

                    // Copies the server limits for status pulls, recent-contact uploads, profile
                    // audits, file size, subscriptions and address expiry into the config.
                    app.getConfigInfo().setStatusPullTimeout(loginParam.cMobileGetStatusInterval);
                    app.getConfigInfo().setStatusPullMax(loginParam.wGetStatusMaxNum);
                    app.getConfigInfo().setStatusPullMaxRecentContact(loginParam.wPCUploadRecentContact);
                    app.getConfigInfo().setSelfInfoSubmitSpan(loginParam.cModifyPersonalAuditPeriod);
                    app.getConfigInfo().setFileSizeMax(loginParam.cMobileMaxSendFileSize);
                    app.getConfigInfo().setSubscribeMax(loginParam.wPCTempSubscribeMaxNum);
                    app.getConfigInfo().setServiceipValidSpan(loginParam.cMobileServiceExpiry);
                    app.getCompanyInfo().setcompanyid(loginParam.getCompanyID());

                    mStarted = true;
                    userid = employee.getUserid();
                    companyid = employee.getEnterpriseid();
                    // Server stamps from the login reply; each is compared with its local
                    // counterpart below, or later, to decide what to download.
                    srvdtimestamp = loginParam.getDtimestamp();
                    srvutimestamp = loginParam.getUtimestamp();
                    srvdutimestamp = loginParam.getDutimestamp();
                    srvalbumtimestamp = loginParam.othersPortraitTime;
                    srvranktimestamp = loginParam.getRanktimestamp();
                    srvworktimestamp = loginParam.getProtimestamp();
                    srvregiontimestamp = loginParam.getAreatimestamp();
                    srvfixgrouptimestamp = loginParam.getVgutimestamp();

                    srvSelfinfoTime = loginParam.getSelfInfoTime();
                    srvSelfalbumTime = loginParam.selfPortraitTime;
                    // The contacts check of this login: a type is flagged when the server stamp is
                    // newer than the local one. onContactsAck reads these flags.
                    message106 = new Out0106(userid, companyid, srvdtimestamp > lcldtimestamp ? 1 : 0,
                            srvdutimestamp > lcldutimestamp ? 1 : 0, srvutimestamp > lclutimestamp ? 1 : 0);
                    app.getCompanyInfo().dupdatetime_server = srvdtimestamp;
                    if (messenger == null) {
                        return;
                    }
                    // Resends every unacknowledged chat packet and then every broadcast batch in
                    // the order they were queued; the entries stay in the queues until onSent or
                    // onBroadcastMessageSent removes them.
                    for (Iterator<Out0061> iter = out0061Queue.values().iterator(); iter.hasNext(); ) {
                        messenger.send(iter.next());
                    }

                    for (Iterator<Out0069> iter = out0069Queue.values().iterator(); iter.hasNext(); ) {
                        messenger.send(iter.next());
                    }

                    // Out0045 with flag 1 asks for the own user's details, the packet
                    // getContactInfo also sends for contacts; Out0190 and Out0201 follow with
                    // fixed arguments.
                    Out0045 out0045 = new Out0045(app.getLoginInfo().getUserid(), 1);
                    messenger.send(out0045);
                    Out0190 out0190 = new Out0190(companyid,userid); 
                    messenger.send(out0190);
                    int nowSeconds = (int) (System.currentTimeMillis()) / 1000;
                    Out0201 out0201 = new Out0201(companyid,userid,0);
                    messenger.send(out0201);
                    getMenu(999996);

                    DBLog.write_V39_Mesage("download checkContactUpdate time1==>" + NotifyUtil.getCurrentSFMTime());
                    // Example: a stored userid of 1001 with a new login of 1002 calls
                    // refreshContacts; a stored 0 or 1002 calls checkContactUpdate.
                    if (olduserid != 0 && olduserid != employee.getUserid()) {
                        DBLog.write_V39_Mesage("checkContactUpdate olduserid==>" + olduserid);
                        refreshContacts();
                    } else {
                        checkContactUpdate();
                    }

                    DBLog.write_V39_Mesage("download checkContactUpdate time2==>" + NotifyUtil.getCurrentSFMTime());

                    // With SuperFixUpdated false (first login or after logout) all fixed groups
                    // are requested from stamp 0; otherwise they are requested from the local
                    // stamp only when the server stamp is newer. Example: local 500 and server 600
                    // send Out0081 with 500; local 600 sends nothing.
                    boolean updated = mPrefs.getBoolean("SuperFixUpdated", false);
                    Log.i("CommunicationService", "服务器固定组时间戳=" + loginParam.getVgutimestamp());
                    if (updated && lclfixgrouptimestamp >= loginParam.getVgutimestamp()) {
                        app.isSuperRequsted = false;
                    } else {
                        Out0081 out0081 = null;
                        if (!updated) {
                            out0081 = new Out0081(userid, 0);
                        } else {
                            out0081 = new Out0081(userid, lclfixgrouptimestamp);
                        }
                        messenger.send(out0081);
                        app.isSuperRequsted = true;
                        DBLog.writeLoseMesage("onLogin() 发送更新固定群组请求");
                        mPrefs.edit().putBoolean("SuperFixUpdated", true).commit();
                    }
                    // Both frequent-contact lists are requested together when either stamp is
                    // behind; the server stamps are kept so onRoamData can store them once the
                    // lists arrive.
                    if (lclfreqcontacttimestamp < loginParam.freqContactTime ||
                            lcldefaultfreqcontacttimestamp < loginParam.defaultFreqContactTime) {
                        // 常用联系人时间戳不匹配，请求同步
                        Out0175 out0175 = new Out0175(userid, companyid, 1, 0);
                        srvfreqcontacttimestamp = loginParam.freqContactTime;
                        messenger.send(out0175);
                        Out0175 out0175_d = new Out0175(userid, companyid, 6, 0);
                        srvdefaultfreqcontacttimestamp = loginParam.defaultFreqContactTime;
                        messenger.send(out0175_d);
                    }
                    // Types 2 and 3 pass the local stamp; no server copy of the special-attention
                    // stamp is kept here.
                    if (lclfreqdepttimestamp < loginParam.freqDeptTime) {
                        // 常用部门时间戳不匹配，请求同步
                        Out0175 out0175 = new Out0175(userid, companyid, 2, lclfreqdepttimestamp);
                        srvfreqdepttimestamp = loginParam.freqDeptTime;
                        messenger.send(out0175);
                    }
                    if (lclconcernusertimestamp < loginParam.concernUserTime) {
                        // 特别关注时间戳不匹配，请求同步
                        Out0175 out0175 = new Out0175(userid, companyid, 3, lclconcernusertimestamp);
                        messenger.send(out0175);
                    }
                    // Same preference writes as in the first-download branch: started,
                    // repeatlogin, userid and the per-user sync type.
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putBoolean("started", mStarted);
                    editor.putBoolean("repeatlogin", false);// 重连重置重复登陆标记

                    editor.putInt("userid", employee.getUserid());
                    int syncring = loginParam.getSyntype();
                    String syncKey = employee.getUserid() + "syncvalue";
                    editor.putInt(syncKey, syncring);
                    editor.commit();


                    app.setForbidden(false);// 重连重置禁用标记
                    app.setConnect(true);
                    app.setRepeatLogin(false);// 重连重置重复登陆标记
                    app.setServerCurrentTime(loginParam.getServercurrenttime());
                    app.setElapsedRealtime(SystemClock.elapsedRealtime());
                    app.getLoginInfo().setUserid(userid);
                    app.getLoginInfo().setUsername(employee.getUsername());
                    app.getLoginInfo().setUsername_en(employee.getUsernameEn());
                    app.getLoginInfo().setSex(employee.getSex());
                    app.getLoginInfo().setSign(employee.getSign());
                    app.getLoginInfo().setUsercode(employee.getUsercode());
                    app.getLoginInfo().setCompanyid(companyid);
                    app.getLoginInfo().setPurviews(loginParam.getPurview());
                    app.getLoginInfo().setPurviewParams(loginParam.getPurviewAttr());
                    app.getLoginInfo().getPurviewParam(1);

                    app.getLoginInfo().containsPurview(7);
                    // Saves the login record twice, once from separate fields with an empty
                    // password and once from the Employee itself.
                    orgDao.SaveLoginInfo(employee.getUserid(), employee.getUsercode(),
                            employee.getEnterpriseid(), employee.getUsername(), "", true);
                    orgDao.saveLoginInfo(employee);
                    Log.i("CommunicationService", "登录响应--个人头像服务时间戳:" + employee.getAlbumUpdateTime());
                    // The portrait queue is created once per session; logout stops and nulls it.
                    if (albumDownLoadManager == null)
                        albumDownLoadManager = new AlbumDownLoadManager(app, userid);

                    // Queues the own portrait when the login reply's selfPortraitTime is newer
                    // than the stored one, using an Employee that carries only the id and that
                    // time.
                    if (app.getLoginInfo().getalbumtime_self() < loginParam.selfPortraitTime) {
                        Employee em = new Employee();
                        em.setUserid(employee.getUserid());
                        em.setAlbumUpdateTime(loginParam.selfPortraitTime);
                        albumDownLoadManager.addDownload(em);
                    }
                }



            }
            // Common notify step for every result except the first-download branch, which returned
            // early. During the database handler's replay bonloginCallback is false, so clients
            // are not told twice and the cached login info is saved instead.
            if (bonloginCallback) {
                int n = loginCallbacks.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        loginCallbacks.getBroadcastItem(i).onLogin(result);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                loginCallbacks.finishBroadcast();
            } else {
                OrganizationDAO dao = OrganizationDAO.getInstance();
                dao.SaveLoginInfo(app.getLoginInfo().getUserid(),
                        app.getLoginInfo().getUsercode(), app.getLoginInfo().getCompanyid(), app.getLoginInfo().getLoginName(),
                        app.getLoginInfo().getLoginPassword(), true);
            }
            // Reset here so the next login reply notifies clients normally.
            bonloginCallback = true;
            // If the login screen is still showing when success arrives, the main screen is opened
            // and the login activity finished.
            if (result == 0
                    && app.GetIsLoginActivity()) { // 当提前推出后，服务器反回登录成功，则跳转mainframent中。
                DBLog.writeLoseMesage("退出后服务未及时退出,强制跳转");
                Intent _Intent = new Intent(app.loginActivity, IMManager
                        .getInstance().getMainFragment());
                app.loginActivity.startActivity(_Intent);
                app.loginActivity.finish();
            }
            // Results 3 and 4 end the session: invaliduser is set, every open activity is
            // finished, logout runs and the service stops itself.
            if (result == 4 || result == 3) {
                mPrefs.edit().putBoolean("invaliduser", true).commit();
                DBLog.writeLoseMesage("无效用户，客户端退出");
                app.setLogout(true);

                mPrefs.edit().putBoolean("started", false).commit();

                for (Activity activity : ECloudApp.activityList) {
                    if (activity != null) {
                        activity.finish();
                    }
                }

                logout();
                stopSelf();
            } else if (result == 12) {
                DBLog.writeLoseMesage("onLogin() 账户已被禁用");
                app.setForbidden(true);
                ECloudApp.i().setConnect(false); // 用于UI层显示服务状态
                ECloudApp.i().clearUserLogintype(); // 用于UI层显示状态表图标
                disconnect();
                unregisterReceiver(mConnectivityChanged);
                scheduleReconnect.notifyCancelConnect();
                scheduleReconnect.stopSchedule();
                isConnectivityUnregister = true;
                Intent it = new Intent("com.mirero.ecloud.im.disconnect");
                sendBroadcast(it);
            }
        }


        // Starts a menu download on a new MenuDownloader for the id it is given; md keeps the last
        // one.
        private void getMenu(int userid) {
            md = new MenuDownloader();
            md.download(userid);
        }

        // Stores roamed frequent contacts (type 1), frequent departments (2) or default frequent
        // contacts (6), then advances the matching local stamp to the server value saved when the
        // request went out. An empty list changes nothing, so the stamp stays behind and the list
        // is requested again at the next login.
        @Override
        public void onRoamData(int type, HashSet<Integer> idList) {// 漫游常用联系人或部门
            if (idList.size() > 0) {
                if (type == 1) {// 常用联系人
                    orgDao.add2Favorite(userid, idList);
                    app.getLoginInfo().setfreqcontacttime(srvfreqcontacttimestamp);
                    orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
                } else if (type == 2) {// 常用部门
                    orgDao.add2FavoriteDept(userid, idList);
                    app.getLoginInfo().setfreqdepttime(srvfreqdepttimestamp);
                    orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
                } else if (type == 6) {// 默认常用联系人
                    orgDao.add2DefaultFavorite(idList);
                    app.getLoginInfo().setdefaultfreqcontacttime(srvdefaultfreqcontacttimestamp);
                    orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
                }
            }
        }

        // Handles the keep-alive reply. Result 2 is retried twice through the reconnect thread and
        // then marks a repeat login, which stops mConnectivityChanged and onDisconnected from
        // reconnecting; result 12 takes the forbidden-account path. This reply does not refresh
        // keepAliveTime.
        @Override
        public void onAlive(int result) {
            DBLog.writeLoseMesage("CommunicationService：心跳返回　 result:" + result);

            if (result == 2) {
                if (repeatlogintimes < 2) {
                    DBLog.writeReConnectMesage("CommunicationService：心跳返回　repeatlogintimes："
                            + repeatlogintimes);
                    scheduleReconnect.notifyConnect();
                    repeatlogintimes++;
                } else {
                    app.setRepeatLogin(true);
                    mPrefs.edit().putBoolean("repeatlogin", true).commit();
                    repeatlogintimes = 0;
                }
            } else if (result == 12) {
                DBLog.writeLoseMesage("onAlive() 账户已被禁用");
                ECloudApp.i().setConnect(false); // 用于UI层显示服务状态
                ECloudApp.i().clearUserLogintype(); // 用于UI层显示状态表图标
                disconnect();
                unregisterReceiver(mConnectivityChanged);
                scheduleReconnect.notifyCancelConnect();
                scheduleReconnect.stopSchedule();
                isConnectivityUnregister = true;
                Intent it = new Intent("com.mirero.ecloud.im.disconnect");
                sendBroadcast(it);
            }
        }

        // Reply to Out0083, which keepAlive sends each period. Besides login it is the only event
        // that refreshes keepAliveTime, so missing replies lead to the reconnect in keepAlive.
        // Server seconds and elapsedRealtime are stored as a pair to estimate current server time:
        // servertime 1000 s with 2500 ms elapsed since gives 1002.5 s.
        @Override
        public void onServTime(int serial, int servtime) {
            app.setServerCurrentTime(servtime);
            app.setElapsedRealtime(SystemClock.elapsedRealtime());
            keepAliveTime = System.currentTimeMillis();
            DBLog.writeLoseMesage("CommunicationService onServTime() keepAliveTime:收到时间校验应答:"
                    + keepAliveTime);
            DBLog.writeLoseMesage("CommunicationService onServTime() servtime:收到时间校验应答:"
                    + servtime);
        }

        // Ignored until a login has succeeded. Otherwise it always tears the connection down, then
        // either reports offline for repeat-login, forbidden or overloaded states or asks the
        // reconnect thread to connect again.
        @Override
        public void onDisconnected() {
            if (mStarted) {
                DBLog.writeLoseMesage("onDisconnected:----------------执行disconnect方法------------------------");
                DBLog.writeLoseMesage("onDisconnected:repeatlogin:" + app.isRepeatLogin()
                        + " forbidden:" + app.isForbidden() + " overload:"
                        + app.isServerOverload());
                disconnect();
                if (app.isRepeatLogin() || app.isForbidden() || app.isServerOverload()) {
                    ECloudApp.i().setConnect(false); // 用于UI层显示服务状态
                    ECloudApp.i().clearUserLogintype(); // 用于UI层显示状态表图标
                    Intent it = new Intent("com.mirero.ecloud.im.disconnect");
                    sendBroadcast(it);
                } else {
                    Log.i("CommunicationService", "onDisconnected:通知执行定时重连计划");
                    DBLog.writeLoseMesage("onDisconnected:通知执行定时重连计划");
                    scheduleReconnect.notifyConnect();
                }
            }
        }

        // A total of 0 stops the offline-save worker that startSaveOffline began; a positive total
        // is only logged.
        @Override
        public void onOfflineMessage(int total) {
            Log.i("CommunicationService", "离线消息应答总数：" + total);
            if (total > 0) {
                DBLog.writeLoseMesage("离线消息应答总数：" + total);
            } else {
                DBLog.writeLoseMesage("离线消息应答总数：" + total);
                receiveChatMessage.stopSaveOffline();
            }
        }

        // Every incoming message also pulls the own status with type 3. A live (non-offline)
        // message from a sender shown as offline marks that sender online with login type 3 and
        // tells the UI through the online broadcast.
        @Override
        public void onMessageReceive(ChatMessage msg) {
            int[] onLineIds = new int[1];
            onLineIds[0] = userid;
            pullStatus(3, onLineIds);// 拉取自己的状态
            if (msg.getOffline() != 1 && app.getUserOnLineType(msg.getSenderId()) == 0) {
                UserStatus userStatus = new UserStatus();
                userStatus.setLogintype(3);
                userStatus.setOnLinetype(1);
                app.setUserStatus(msg.getSenderId(), userStatus);
                Intent it = new Intent("com.mirero.ecloud.im.online");
                sendBroadcast(it);
            }

            // Handles messages the own account sent from another device. Group flag 0, 1, 2 maps
            // to chat type 3, 4, 5; type 3 takes the own id as chat id and then replaces the
            // sender with the receiver id.
            if (msg.getSenderId() == userid) {// 我自己
                int chattype = msg.getGroupFlag();
                if (chattype == 0) {
                    chattype = 3;
                } else if (chattype == 1) {
                    chattype = 4;
                } else if (chattype == 2) {
                    chattype = 5;
                }
                String chatid = "";
                if (chattype == 0) {// 跟自己的聊天ID即自己的id
                    chatid = String.valueOf(msg.getSenderId());
                } else if (chattype == 3) {
                    chatid = String.valueOf(msg.getSenderId());
                    msg.setSenderId(msg.getReceiverId());
                } else {
                    chatid = msg.getGroupId();
                }
                // For receipt or call-reply messages sent by the own account, the member record is
                // saved; on -1 the group info is requested and, for groups, the message is kept in
                // sysncOffLineMessage until onGroupInfoGet. Otherwise any receipts held for this
                // message are replayed now with flag 1.
                if ((chattype == 3 || chattype == 4 || chattype == 5)
                        && (msg.getCallreply() == 1 || msg.getReceipt() == 1)) {
                    if (-1 == YhbyDAO.getInstance().saveYhbyMember(chatid,
                            msg.getSenderId(), "" + msg.getMessageId())) {
                        // 同步群信息
                        getChatGroupInfo(chatid);
                        // 如果是群聊则设置延迟更新成员
                        if (chattype == 4) {
                            if (!sysncOffLineMessage.containsKey("" + msg.getMessageId())) {
                                sysncOffLineMessage.put("" + msg.getMessageId(),
                                        "" + msg.getGroupId());
                            }
                        }
                    } else if (sysncOffLine.size() > 0) {
                        // Loops over an array copy, so removing from sysncOffLine inside the loop
                        // does not disturb the iteration.
                        for (SysncOffLineModel model : sysncOffLine
                                .toArray(new SysncOffLineModel[0])) {
                            if (model.getMsgid() == msg.getMessageId()) {
                                onMessageReadNotice(model.getSenderid(), model.getRecverid(), model.getMsgid(),
                                        model.getMsgtype(), model.getReadtime(), 1);
                                sysncOffLine.remove(model);
                            }
                        }
                    }
                }
            }

            // A group message whose group stamp differs from the stored one triggers a new group
            // info request; failures here are only printed so the message is still saved.
            try {
                if (msg.getGroupFlag() == 1) {
                    int time = chatDAO.getGroupTimespan(msg.getGroupId());
                    if (time != msg.getGrouptime()) {
                        DBLog.write_GROUP_Mesage("消息收到，重新获取群组信息");
                        getChatGroupInfo(msg.getGroupId());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Live messages are saved at once; offline ones go to the offline batch that
            // onOfflineMessage(0) ends.
            if (msg.getOffline() != 1) {
                receiveChatMessage.save2DB(msg);
            } else {
                receiveChatMessage.saveOffline(msg);
            }
        }

        @Override
        public void onReadedNotice(ArrayList<ReadedNotice> msg) {
            receiveChatMessage.updateReaded2DB(msg);

        }

        // Acknowledgement of a chat packet. The entry leaves out0061Queue first, and an id that is
        // not queued is ignored. Result 0 marks it sent, 9 marks the group deleted, 68 notifies
        // the customer-service URI, and any other result marks it failed with status 2; result 6
        // also removes the own membership and stores a notice.
        @Override
        public void onSent(int result, long messageid) {
            Out0061 out = out0061Queue.remove(messageid);

            if (out != null) {
                String groupid = out.getGroupId();
                int localmsgid = out.getLocalmsgid();
                if (result == 0) {// 发送成功
                    chatDAO.updateSendStatus(String.valueOf(localmsgid), 0);

                    // 群组回执消息在本地保存成员，否则接收方的未读计算不对
                    if ((out.getGroupFlag() == 1 || out.getGroupFlag() == 2) && (out.getMsg_type() == 1 || out.getReceipt() == 1)) {
                        YhbyDAO.getInstance().saveYhbyMember(groupid, userid, String.valueOf(out.getMessage_id()));
                    }

                } else if (result == 9) { // 群组已被删除
                    chatDAO.updateSendStatus(String.valueOf(localmsgid), 9);
                    chatDAO.updateVGroup2Delete(groupid);
                } else if (result == 68) {
                    getApplicationContext().getContentResolver().notifyChange(Contact.Contacts.Customer_Service_not_online, null);
                } else {
                    if (result == 6) {// 不是群组成员
                        chatDAO.removeChatMember(groupid, userid);
                        // Current server time in ms is the stored server seconds times 1000 plus
                        // the time elapsed since they were stored, for example 1000 s and 2500 ms
                        // later gives 1002500; the notice stores it divided back to seconds.
                        long msgtime = ECloudApp.i().getServerCurrentTime() * 1000l + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
                        int id = chatDAO.saveChatNotice(groupid, "您不是该群组的成员,无法发送信息.", userid, (int) (msgtime / 1000l));
                        if (!TextUtils.isEmpty(currentChatId) && currentChatId.equals(groupid)) {
                            callChatMessageCallback(3, groupid, 0, 0, 0l, 0, "", 0, id);
                        }
                    }
                    chatDAO.updateSendStatus(String.valueOf(localmsgid), 2);
                }
                // The per-chat listeners and the one-call-many-reply listeners both get the result
                // and local message id, including for result 68.
                callChatMessageCallback(2, groupid, 0, 0, 0l, 0, "", result,
                        localmsgid);
                int m = yhwyMessageCallback.beginBroadcast();
                for (int j = 0; j < m; j++) {
                    try {
                        yhwyMessageCallback.getBroadcastItem(j).onMessageSent(
                                result, localmsgid);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                yhwyMessageCallback.finishBroadcast();
            }
        }

        // Only message types 0 and 1 are handled. With flag 0, a live receipt, the receipt is also
        // kept in sysncOffLine without duplicates for replay once group members sync; replays pass
        // flag 1 so they are not stored again. Each call updates the read flags and times and
        // tells the chat and receipt listeners.
        @Override
        public void onMessageReadNotice(int senderid, int recverid, long msgid, int msgtype, int readtime, int flag) {
            if (msgtype == 1 || msgtype == 0) {
                // 暂存阅读回执，群成员同步后再处理
                if (flag == 0) {
                    SysncOffLineModel sysncOffLineModel = new SysncOffLineModel();
                    sysncOffLineModel.setSenderid(senderid);
                    sysncOffLineModel.setRecverid(recverid);
                    sysncOffLineModel.setMsgid(msgid);
                    sysncOffLineModel.setMsgtype(msgtype);
                    sysncOffLineModel.setReadtime(readtime);
                    if (!sysncOffLine.contains(sysncOffLineModel))
                        sysncOffLine.add(sysncOffLineModel);
                }

                YhbyDAO instance = YhbyDAO.getInstance();

                YhbyDAO.getInstance().updateReadFlag(String.valueOf(msgid), senderid, readtime);
                chatDAO.updateYhbyReadTag(String.valueOf(msgid), 1);
                instance.updateReadTime(String.valueOf(msgid), recverid, readtime);
                callChatMessageCallback(7, "", senderid, recverid, msgid, 0, "", 0, 0);
                int n = yhbyMessageCallback.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        yhbyMessageCallback.getBroadcastItem(i).onMessageReadNotice(senderid, recverid, msgid);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                yhbyMessageCallback.finishBroadcast();
            }
        }

        // callreply 1 is a one-call-many-reply task: it is saved as a chat under the source
        // message id, listeners and content observers are told, and a notification is shown. Any
        // other value stores a work-assistant broadcast and only notifies the Broadcast and Chat
        // URIs.
        @Override
        public void onBroadcastMessageNotice(int senderid, int recverid, int sendtime, String title, String message, long messageId, int contentType, int callreply,
                                             long srcMessageId, int filesize, String filename, String url) {
            if (callreply == 1) {//一呼万应收到广播任务
                ChatContentModel model = new ChatContentModel();
                model.setAttachment("");
                model.setAttachmentName(filename);
                model.setAttachmentSize(filesize);
                model.setAttachmentUrl(url);
                model.setChatid(String.valueOf(srcMessageId));
                model.setChattime(sendtime);
                model.setContenttype(contentType);
                model.setDownload(false);
                model.setFromToFlag(1);
                model.setMsgid(messageId);
                model.setMsgType(2);
                model.setReadflag(0);
                model.setSelfid(recverid);
                model.setUserid(senderid);
                model.setSrcMsgid(srcMessageId);
                // Content types 0 and 7 keep the message body; other content types store an empty
                // content and rely on the attachment fields.
                if (contentType == 0 || contentType == 7) {
                    model.setContent(message);
                } else {
                    model.setContent("");
                }
                chatDAO.saveBroadcast(model);
                getContentResolver().notifyChange(Chat.CONTENT_URI, null);
                int n = conversationCallback.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        conversationCallback.getBroadcastItem(i).onChatArrived(String.valueOf(srcMessageId), model.getContent(), sendtime, contentType, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                conversationCallback.finishBroadcast();
               
                StringBuilder notificationName = new StringBuilder();
                String userName = orgDao.getEmployeeName(senderid);
                notificationName.append(userName);
                notificationName.append(":");
                notificationName.append("[一呼万应]");

                int msgCount = chatDAO.getUnreadCount(String.valueOf(srcMessageId), userid);
                int totalCount = chatDAO.getUnreaderMessageCount(String.valueOf(userid));
                int contactCount = chatDAO.getContactCountWithUnReadMsg(userid);
                String contentTitle, contentText;
                // With unread messages from more than one contact and more than one in total, the
                // text summarises contacts and totals under the app name; with several unread in
                // this chat the count goes in the title; otherwise only the sender's name.
                // Example: 3 contacts and 7 messages give the summary.
                if (contactCount > 1 && totalCount > 1) {
                    contentText = app.getResources().getString(R.string.have) + contactCount
                            + app.getResources().getString(R.string.contact_send_you) + totalCount
                            + app.getResources().getString(R.string.new_message);
                    contentTitle = getApplication().getString(R.string.app_name);
                } else if (msgCount > 1) {
                    contentText = "[一呼万应]";
                    contentTitle = userName + "(" + msgCount + app.getResources().getString(R.string.new_message) + ")";

                } else {
                    contentText = "[一呼万应]";
                    contentTitle = userName;
                }
                Class<? extends Activity> mClass;
                Intent intent = new Intent();
                // Tapping opens the chat directly only when the app has open activities and
                // exactly one contact has unread messages; otherwise it opens the main screen.
                if (ECloudApp.activityList.size() > 0 && contactCount == 1) {
                    mClass = YhwyChatActivity.class;
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("subject", userName);
                    intent.putExtra("chatid", String.valueOf(srcMessageId));
                    intent.putExtra("chattype", 7);
                    intent.putExtra("yhwyReceiveId",senderid);
                } else {
                    mClass = IMManager.getInstance().getMainFragment();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                intent.setClass(getApplicationContext(), mClass);
                PendingIntent contextIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                showNotification(contextIntent, notificationName.toString(), contentTitle, contentText);
            } else {// 工作助手收到广播任务
                chatDAO.insertBroadcast(senderid, sendtime, recverid, title, message);
                getContentResolver().notifyChange(Broadcast.CONTENT_URI, null);
                getContentResolver().notifyChange(Chat.CONTENT_URI, null);
            }
        }

        // A reply to a broadcast the user sent; replies to broadcasts not stored locally are
        // dropped. The reply is recorded, saved as a broadcast chat row and acknowledged with
        // Out0064.
        @SuppressLint("NewApi")
        @Override
        public void onBroadcastMessageReply(ChatMessage msg) {
            BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
            boolean existflag = broadcastDAO.existBroadcast(msg.getScrMessageId());
            if (!existflag)
                return;
            chatDAO.saveBroadcast2Chat(msg.getScrMessageId(), msg.getSenderId(), userid);
            broadcastDAO.saveBroadcastReplyRecord(msg.getScrMessageId(), msg.getSenderId(), msg.getSendtime());

            int type = msg.getMessageType();
            ChatContentModel model = new ChatContentModel();
            String content = "";
            HashMap<String, String> imagePath = new HashMap<String, String>();
            // Type 0 text is scanned for embedded images. When only images remain, the message
            // becomes type 1 and the first image becomes the attachment, with its first six
            // characters as the URL; any other images stay on the model.
            if (type == 0) {
                content = ScreenshotRegexp.findImages(msg.getMessage(), imagePath);
                // 纯图片消息按图片类型保存，第一张图作为附件
                if (("".equals(content)) && imagePath.size() != 0) {
                    type = 1;
                    // The loop breaks right after the removal, so the key set is not iterated
                    // again after being changed.
                    for (String key : imagePath.keySet()) {
                        String attachment = imagePath.remove(key);
                        content = "";
                        msg.setUrl(attachment.substring(0, 6));
                        msg.setFilename(attachment);
                        break;
                    }
                }
                if (imagePath.size() != 0)
                    model.setImages(imagePath);

            } else if (type == 7) {
                content = msg.getMessage();
            }
            model.setSelfid(userid);
            model.setUserid(msg.getSenderId());
            model.setContent(content);
            model.setContenttype(type);
            model.setChattime(msg.getSendtime());
            model.setAttachment("");
            model.setAttachmentName(msg.getFilename());
            model.setAttachmentUrl(msg.getUrl());
            model.setAttachmentSize(msg.getFilesize());
            model.setMsgid(msg.getMessageId());
            model.setReceipt(msg.getReceipt());
            model.setMsgType(msg.getCallreply());
            model.setFromToFlag(1);
            model.setChatid(String.valueOf(msg.getSenderId()));
            model.setSrcMsgid(msg.getScrMessageId());
            model.setReadflag(1);

            try {
                chatDAO.saveBroadcastReply(model);
                getContentResolver().notifyChange(Uri.withAppendedPath(BroadcastChat.CONTENT_URI, String.valueOf(msg.getScrMessageId())), null);
                // On API levels below 16 the app's own message resolver is notified as well as the
                // content resolver.
                final int SDK_INT = Build.VERSION.SDK_INT;
                if (SDK_INT < 16) {
                    app.getMessageContentResolver().notifyMessageChange(Uri.withAppendedPath(BroadcastChat.CONTENT_URI, String.valueOf(msg.getScrMessageId())));
                }
                Out0064 out = new Out0064(msg.getReceiverId(), msg.getMessageId(), msg.getNetId());
                messenger.send(out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Per-batch acknowledgement of a broadcast. The source id comes from the queued packet, or
        // from the database send queue when the packet is not in memory. When no batch of that
        // source is left the broadcast is marked sent and listeners get the source id; a failed
        // result only drops the in-memory entry.
        @Override
        public void onBroadcastMessageSent(int result, long messageid) {
            Out0069 out = out0069Queue.remove(messageid);
            BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
            if (result == 0) {

                long srcMessageid;
                if (out != null)
                    srcMessageid = out.getScrMessageId();
                else
                    srcMessageid = broadcastDAO.getBroadcastIdFromSendQueue(messageid);

                broadcastDAO.deleteBroadcastSendQueue(messageid, srcMessageid);
                int count = broadcastDAO.getBroadcastSendQueue(srcMessageid, userid);

                if (count == 0) {
                    broadcastDAO.updateBroadcastStatus(0, srcMessageid, userid);
                    int n = broadcastMessageCallback.beginBroadcast();
                    for (int i = 0; i < n; i++) {
                        try {
                            broadcastMessageCallback.getBroadcastItem(i).onMessageSent(
                                    result, srcMessageid);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    broadcastMessageCallback.finishBroadcast();
                }
            }
        }

        // On the last department page the next queued request is taken: Out0043 moves the step
        // indicator to 2 and starts the department-user sync, Out0041 starts the user sync, and
        // the request is sent. Example: a queue of [Out0043, Out0041] sends Out0043 now; Out0041
        // waits for the last department-user page. The page itself goes to deptSync afterwards.
        @Override
        public void onDeptDownload(ArrayList<DeptInfo> depts, boolean last) {
            if (last && contactUpdateQueue.size() > 0) {
                OutgoingMessage message = contactUpdateQueue.remove(0);
                if (message instanceof Out0043) {
                    app.SetOrgDownloadStep(2);
                    Intent it = new Intent();
                    it.setAction("com.mirero.ecloud.im.download.step");
                    it.putExtra("step", 2);
                    sendBroadcast(it);
                    employeeDeptSync.start();
                } else if (message instanceof Out0041) {
                    changeEmployeeSync.start();
                }
                messenger.send(message);
            }
            deptSync.syncDept(depts, last);
        }

        // Same hand-off as onDeptDownload: on the last page, a queued Out0041 moves the step
        // indicator to 4 and starts the user sync before it is sent.
        @Override
        public void onUserDeptDownload(ArrayList<UserDept> userDepts, boolean last) {
            if (last && contactUpdateQueue.size() > 0) {
                OutgoingMessage message = contactUpdateQueue.remove(0);
                if (message instanceof Out0041) {
                    app.SetOrgDownloadStep(4);
                    Intent it = new Intent();
                    it.setAction("com.mirero.ecloud.im.download.step");
                    it.putExtra("step", 4);
                    sendBroadcast(it);
                    changeEmployeeSync.start();
                }
                messenger.send(message);
            }
            employeeDeptSync.syncEmployeeDept(userDepts, last);
        }

        @Override
        public void onChangeEmployeeDownload(int result,
                                             ArrayList<ChangeEmployee> changeEmployees, boolean last) {
            changeEmployeeSync.syncEmployee(changeEmployees, last);
        }

        // For edit types 15, 8, 0, 5 and 4 the change is pushed with Out0093 to the peers and
        // groups of the recent chats from getTenChat; chat type 1 entries count as groups, type 0
        // as single users, and others are skipped. Listeners get the result for every type.
        @Override
        public void onUserInfoEdit(int result, int type, String value) {
            if (type == 15 || type == 8 || type == 0 || type == 5 || type == 4) {
                Log.i("CommunicationService", "个人资料编辑 编辑成功======" + value);
                ArrayList<ChatModel> models = chatDAO.getTenChat(userid);
                ArrayList<Integer> userids;
                ArrayList<String> groupids;
                if (models.size() > 0) {
                    userids = new ArrayList<Integer>();
                    groupids = new ArrayList<String>();
                    ChatModel mod = null;
                    for (Iterator<ChatModel> iterator = models.iterator(); iterator
                            .hasNext(); ) {
                        mod = iterator.next();
                        if (mod.getChattype() == 1) {
                            groupids.add(mod.getChatid());
                        } else if (mod.getChattype() == 0) {
                            userids.add(Integer.valueOf(mod.getChatid()));
                        }
                    }

                    Out0093 message = new Out0093(userid, type, value, userids, groupids);
                    messenger.send(message);
                }
            }
            int n = editUserInfoCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    editUserInfoCallback.getBroadcastItem(i).onSuccess(result, type, value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            editUserInfoCallback.finishBroadcast();
        }

        // Result 0 saves the new group, its members and an invite notice naming every member
        // except the own user, then tells the conversation list. Result 10 saves group and members
        // without a notice or is_show; 70 only notifies a URI. groupChatCallback is told for every
        // result.
        @Override
        public void onGroupCreated(int result, String chatid, String subject,
                                   int chattime, int[] users) {
            if (result == 0) {
                ChatModel model = new ChatModel();
                model.setChatid(chatid);
                model.setChattime(chattime);
                model.setChattype(1);
                // 群主题为空或只以自己名字开头时不保存主题
                if (TextUtils.isEmpty(subject)) {
                    model.setSubject("");
                } else {
                    model.setSubject(subject);
                }
                String name = ECloudApp.i().getLoginInfo().getUsername();
                // Example: with name "A", the subject "A、B" is kept and "A team" is cleared; names
                // of 16 characters or more are never compared.
                if (name != null && name.length() > 0 && name.length() < 16 && model.getSubject().startsWith(name) && !model.getSubject().startsWith(name + "、")) {
                    model.setSubject("");
                }
                model.setContent("");
                model.setSelfid(userid);
                model.setCreatorid(userid);
                model.setContenttype(0);
                model.setCreateTime(chattime);
                model.setIs_show(1);
                chatDAO.saveChat(model);
                StringBuilder content = new StringBuilder();
                content.append(app.getResources().getString(R.string.you_invite));
                // i counts the names appended so far, so commas go only between names.
                int i = 0;
                for (int j = 0; j < users.length; j++) {
                    int userid = users[j];
                    String memberName = orgDao.getEmployeeName(userid);
                    chatDAO.addChatMember(chatid, userid, memberName);
                    if (userid != CommunicationService.this.userid) {
                        if (i != 0) {
                            content.append(",");
                        }
                        content.append(memberName);
                        i++;
                    }
                }
                content.append("加入了群聊");

                chatDAO.saveChatNotice(chatid, content.toString(), userid,
                        chattime);
                chatDAO.saveGroupTimespan(chatid, chattime);
                int n = conversationCallback.beginBroadcast();
                for (int k = 0; k < n; k++) {
                    try {
                        conversationCallback.getBroadcastItem(k).onChatArrived(chatid, content.toString(), chattime, 0, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                conversationCallback.finishBroadcast();

            } else if (result == 10) {
                ChatModel model = new ChatModel();
                model.setChatid(chatid);
                model.setChattime(chattime);
                model.setChattype(1);
                model.setSubject(subject);
                model.setContent("");
                model.setSelfid(userid);
                model.setCreatorid(userid);
                model.setContenttype(0);
                model.setCreateTime(chattime);
                chatDAO.saveChat(model);

                for (int j = 0; j < users.length; j++) {
                    int userid = users[j];
                    String memberName = orgDao.getEmployeeName(userid);
                    chatDAO.addChatMember(chatid, userid, memberName);
                }
                chatDAO.saveGroupTimespan(chatid, chattime);
            } else if (result == 70) {
                getApplicationContext().getContentResolver().notifyChange(Contact.Contacts.Virtual_group_70, null);
            }
            int n = groupChatCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    groupChatCallback.getBroadcastItem(i).onGroupCreated(result,
                            chatid);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            groupChatCallback.finishBroadcast();
        }

        // Push for a group someone created. An existing chat is rewritten with groupEdit; a new
        // one is saved and shown only when the own user is the creator. Each member is added,
        // their details requested with getContactInfo, and a notice naming them is stored.
        @Override
        public void onGroupCreateNotice(int creator, String chatid,
                                        String subject, int chattime, int[] users) {
            boolean existflag = chatDAO.existChat(chatid, userid);
            boolean isSelf;
            Log.i("", "createUserid===>>" + creator);
            Log.i("", "ECloudApp.i().getLoginInfo().getUserid()===>>" + ECloudApp.i().getLoginInfo().getUserid());
            if (creator == ECloudApp.i().getLoginInfo().getUserid()) {
                isSelf = true;
            } else {
                isSelf = false;
            }
            Log.i("", "isSelf===>>" + isSelf);
            if (existflag) {
                chatDAO.groupEdit(creator, userid, chattime, chatid, subject, users);
            } else {
                ChatModel model = new ChatModel();
                model.setChatid(chatid);
                model.setChattime(chattime);
                model.setChattype(1);
                model.setSubject(subject);
                model.setContent("");

                model.setSelfid(userid);
                model.setCreatorid(creator);
                model.setContenttype(0);
                model.setCreateTime(chattime);
                if (isSelf) {
                    model.setIs_show(1);
                } else {
                    model.setIs_show(0);
                }
                chatDAO.saveChat(model);
            }

            StringBuilder content = new StringBuilder();
            String name = orgDao.getEmployeeName(creator);
            content.append(name).append(
                    app.getResources().getString(R.string.group_chat_invite));

            // 建群时成员较多，逐条插入耗时较长，所以在一个事务中批量插入
            DBLog.write_V60_Mesage("onGroupCreateNotice===>");
            DatabaseHelper helper = DatabaseHelper.getInstance(ECloudApp.i());
            SQLiteDatabase db = helper.getWritableDatabase("DATABASE_KEY_PLACEHOLDER");
            db.beginTransaction();  //手动设置开始事务
            int i = 0;
            for (int j = 0; j < users.length; j++) {
                int memberId = users[j];
                // getContactInfo also sets updateuserid, so after this loop only the last member's
                // info reply reaches contactInfoCallback.
                getContactInfo(memberId, 0);
                name = orgDao.getEmployeeName(memberId);
                chatDAO.addChatMember(chatid, memberId, name);
                if (CommunicationService.this.userid != memberId) {
                    if (i != 0) {
                        content.append(",");
                    }
                    content.append(name);
                    i++;
                }
            }
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚
            db.endTransaction();    //处理完成
            int id = chatDAO.saveChatNotice(chatid, content.toString(), userid, chattime);
            chatDAO.saveGroupTimespan(chatid, chattime);

            // The open chat first gets calltype 6 with type 0, then the new notice row through
            // calltype 3.
            if (!TextUtils.isEmpty(currentChatId) && currentChatId.equals(chatid)) {
                callChatMessageCallback(6, chatid, 0, 0, 0l, 0, "", 0, 0);
                callChatMessageCallback(3, chatid, 0, 0, 0l, 0, "", 0, id);
            }
            // Only when the own user created the group is it pushed to the conversation list,
            // matching the is_show choice above.
            if (isSelf) {
                int n = conversationCallback.beginBroadcast();
                for (i = 0; i < n; i++) {
                    try {
                        conversationCallback.getBroadcastItem(i).onChatArrived(chatid, content.toString(), chattime, 0, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                conversationCallback.finishBroadcast();
            }
        }

        // On success the subject, common-group name, group stamp and a notice are stored and the
        // open chat and the conversation list are told. The rename listeners get the reply for
        // every result.
        @Override
        public void onGroupEdit(int result, String chatid, String subject,
                                int chattime) {
            if (result == 0) {
                chatDAO.updateChatSubject(subject, chattime, chatid, userid);
                orgDao.updateCommonGroupName(userid, chatid, subject);
                chatDAO.saveGroupTimespan(chatid, chattime);

                StringBuilder content = new StringBuilder();
                content.append(app.getResources().getString(R.string.you_change_group_name))
                        .append(subject);
                int id = chatDAO.saveChatNotice(chatid, content.toString(), userid,
                        chattime);
                if (!TextUtils.isEmpty(currentChatId) && currentChatId.equals(chatid)) {
                    callChatMessageCallback(3, chatid, 0, 0, 0l, 0, "", 0, id);
                    callChatMessageCallback(5, chatid, 0, 0, 0l, 0, subject, 0, 0);
                }
                int n = conversationCallback.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        conversationCallback.getBroadcastItem(i).onUpdateGroupTitle(chatid, subject, content.toString(), chattime, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                conversationCallback.finishBroadcast();
            }
            int m = updateChatCallback.beginBroadcast();
            for (int i = 0; i < m; i++) {
                try {
                    updateChatCallback.getBroadcastItem(i)
                            .onGroupUpdate(result, chatid, subject);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            updateChatCallback.finishBroadcast();
        }

        // Pushed rename. Chats not stored locally are ignored. When a chat other than the one
        // being renamed is open, the method returns before the conversation list is told; with no
        // chat open, the list is told.
        @Override
        public void onGroupEditNotice(String chatid, String subject,
                                      int moduser, int chattime) {
            boolean existflag = chatDAO.existChat(chatid, userid);
            if (!existflag) {
                return;
            }
            StringBuilder content = new StringBuilder();
            if (moduser == userid) {
                content.append("您");
            } else {
                String name = orgDao.getEmployeeName(moduser);
                content.append(name);
            }
            content.append(app.getResources().getString(R.string.change_group_name)).append(
                    subject);
            int id = chatDAO.saveChatNotice(chatid, content.toString(), userid, chattime);
            chatDAO.updateChatSubject(subject, chattime, chatid, userid);
            orgDao.updateCommonGroupName(userid, chatid, subject);
            chatDAO.saveGroupTimespan(chatid, chattime);

            if (!TextUtils.isEmpty(currentChatId)) {
                if (!currentChatId.equals(chatid)) {
                    return;
                }
                callChatMessageCallback(3, chatid, 0, 0, 0l, 0, "", 0, id);
                callChatMessageCallback(5, chatid, 0, 0, 0l, 0, subject, 0, 0);
            }
            int n = conversationCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    conversationCallback.getBroadcastItem(i).onUpdateGroupTitle(
                            chatid, subject, content.toString(), chattime, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            conversationCallback.finishBroadcast();
        }

        // On success the group is rewritten. For every held message of this group, the owner's
        // member record is saved, matching held receipts are replayed with flag 1 and the entry is
        // removed through the iterator, which the Hashtable entry set allows during iteration.
        @Override
        public void onGroupInfoGet(int result, int ownerid, String chatid,
                                   String subject, int moditime, int[] users) {
            if (result == 0) {
                DBLog.write_GROUP_Mesage("CommunicationService onGroupInfoGet() success, groupname:" + subject + ", users number:" + users.length);
                chatDAO.groupEdit(ownerid, userid, moditime, chatid, subject, users);

                if (sysncOffLineMessage.containsValue("" + chatid)) {
                    Iterator<Map.Entry<String, String>> entryIt = sysncOffLineMessage.entrySet().iterator();
                    while (entryIt.hasNext()) {
                        Map.Entry<String, String> entry = entryIt.next();
                        String key = entry.getKey();
                        String val = entry.getValue();
                        if (val.equals("" + chatid)) {
                            YhbyDAO.getInstance().saveYhbyMember(chatid, ownerid, key);
                            if (sysncOffLine.size() > 0) {
                                for (SysncOffLineModel model : sysncOffLine.toArray(new SysncOffLineModel[0])) {
                                    // Long.valueOf(key) is unboxed for the comparison with the
                                    // long message id.
                                    if (model.getMsgid() == Long.valueOf(key)) {
                                        onMessageReadNotice(model.getSenderid(), model.getRecverid(), model.getMsgid(),
                                                model.getMsgtype(), model.getReadtime(), 1);
                                        sysncOffLine.remove(model);
                                    }
                                }
                            }

                            entryIt.remove();
                        }
                    }
                }

                chatDAO.saveGroupTimespan(chatid, moditime);
                int n = conversationCallback.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        conversationCallback.getBroadcastItem(i).onUpdateGroupTitle(
                                chatid, subject, "", 0, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                conversationCallback.finishBroadcast();
            } else {
                DBLog.write_GROUP_Mesage("CommunicationService onGroupInfoGet() not success, groupname:" + subject);
            }
        }

        // Reply to the own add (type 0) or remove (type 1) request. On success members are added
        // or removed and a notice naming them is stored. Type 0 replies go to groupChatCallback
        // and type 1 to quitGroupCallback, whatever the result.
        @Override
        public void onGroupMemberEdit(int result, String chatid, int type,
                                      int chattime, int[] users) {
            if (result == 0) {
                StringBuilder content = new StringBuilder();
                for (int i = 0; i < users.length; i++) {
                    int memberId = users[i];
                    String name = orgDao.getEmployeeName(memberId);
                    content.append(name);
                    // Example: three members give "n1,n2,n3" before the prefix and suffix are
                    // inserted around them.
                    if (i < users.length - 1) {
                        content.append(",");
                    }
                    if (type == 0) {
                        chatDAO.addChatMember(chatid, memberId, name);
                    } else {
                        chatDAO.removeChatMember(chatid, memberId);
                    }
                }
                if (type == 0) {
                    content.insert(0, app.getResources().getString(R.string.you_invite)).append(app.getResources().getString(R.string.join_group_chat));
                } else {
                    content.insert(0, app.getResources().getString(R.string.nin_jiang)).append(app.getResources().getString(R.string.yi_chu_qun_liao));
                }
                int id = chatDAO.saveChatNotice(chatid, content.toString(), userid, chattime);
                if (!TextUtils.isEmpty(currentChatId) && currentChatId.equals(chatid)) {
                    callChatMessageCallback(3, chatid, 0, 0, 0l, type, "", 0, id);
                }
                chatDAO.saveGroupTimespan(chatid, chattime);
                chatDAO.updateChatGroupTime(chattime, chatid, userid);// 更新群成员变化时间
            }

            if (type == 0) {
                int n = groupChatCallback.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        groupChatCallback.getBroadcastItem(i).onGroupMemberEdit(
                                result, chatid);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                groupChatCallback.finishBroadcast();
            } else if (type == 1) {
                int n = quitGroupCallback.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        quitGroupCallback.getBroadcastItem(i).onRemoveMember(
                                result, chatid);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                quitGroupCallback.finishBroadcast();
            }
        }

        // Pushed member change. While isBackground is set the group info is requested as well.
        // Nothing is stored for chats not known locally. The notice names the editor, or the own
        // account with a fixed word.
        @Override
        public void onGroupMemberEditNotice(int edituser, String chatid, int type,
                                            int chattime, int[] users) {
            if (CommunicationService.this.isBackground()) {
                getChatGroupInfo(chatid);
            }
            boolean existflag = chatDAO.existChat(chatid, userid);
            if (!existflag) {
                return;
            }
            chatDAO.saveGroupTimespan(chatid, chattime);
            chatDAO.updateChatGroupTime(chattime, chatid, userid);// 更新群成员变化时间
            StringBuilder content = new StringBuilder();
            String title;
            if (edituser == userid) {
                title = "您";
            } else {
                title = orgDao.getEmployeeName(edituser);
            }

            for (int i = 0; i < users.length; i++) {
                String name = orgDao.getEmployeeName(users[i]);
                // The own id is written with the R.string.ni text instead of the stored name.
                if (users[i] == app.getLoginInfo().getUserid()) {
                    content.append(app.getResources().getString(R.string.ni));
                } else {
                    content.append(name);
                }

                if (i < users.length - 1) {
                    content.append(",");
                }
                if (type == 0) {
                    chatDAO.addChatMember(chatid, users[i], name);
                } else {
                    chatDAO.removeChatMember(chatid, users[i]);
                    // Being removed yourself sets chat type and group status 100 and tells the
                    // open chat through calltype 6 with type 1.
                    if (users[i] == userid) {
                        chatDAO.updateChatType(userid, chatid, 100);
                        orgDao.updateGroupDeleteStatus(chatid, userid, 100);
                        if (!TextUtils.isEmpty(currentChatId) && currentChatId.equals(chatid)) {
                            callChatMessageCallback(6, chatid, 0, 0, 0l, 1, "", 0, 0);
                        }
                    }
                }
            }
            if (type == 0) {
                content.insert(0, title + "邀请").append("加入了群聊");
            } else {
                content.insert(0, title + app.getResources().getString(R.string.jiang)).append(app.getResources().getString(R.string.yi_chu_qun_liao));
            }
            int id = chatDAO.saveChatNotice(chatid, content.toString(), userid,
                    chattime);

            if (!TextUtils.isEmpty(currentChatId) && currentChatId.equals(chatid)) {
                callChatMessageCallback(3, chatid, 0, 0, 0l, 0, "", 0, id);
            }
            int n = conversationCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    conversationCallback.getBroadcastItem(i).onChatArrived(
                            chatid, content.toString(), chattime, 0, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            conversationCallback.finishBroadcast();
        }

        // A successful quit deletes the chat and its group entry and tells the conversation list;
        // the quit listeners are told only when the quit chat is the open one.
        @Override
        public void onQuitGroup(int result, String chatid) {
            if (result == 0) {
                chatDAO.deleteChat(chatid, userid);
                orgDao.deleteGGroup(chatid, userid);
                int n = conversationCallback.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        conversationCallback.getBroadcastItem(i).onGroupQuit(chatid);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                conversationCallback.finishBroadcast();
            }
            if (!TextUtils.isEmpty(currentChatId) && currentChatId.equals(chatid)) {
                int n = quitGroupCallback.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        quitGroupCallback.getBroadcastItem(i).onQuitGroup(result, chatid);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                quitGroupCallback.finishBroadcast();
            }
        }

        // If the quitter is the own account, signed in elsewhere, the chat and group entry are
        // deleted and the list is reloaded; otherwise a notice is stored and only that member is
        // removed.
        @Override
        public void onQuitGroupNotice(int user, int chattime, String chatid) {
            boolean existflag = chatDAO.existChat(chatid, userid);
            if (!existflag) {
                return;
            }
            if (user == userid) {
                chatDAO.deleteChat(chatid, userid);
                orgDao.deleteGGroup(chatid, userid);
                int n = conversationCallback.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        conversationCallback.getBroadcastItem(i).onReload();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                conversationCallback.finishBroadcast();
                if (!TextUtils.isEmpty(currentChatId) && currentChatId.equals(chatid)) {
                    callChatMessageCallback(6, chatid, 0, 0, 0l, 1, "", 0, 0);
                }
                n = conversationCallback.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        conversationCallback.getBroadcastItem(i)
                                .onGroupQuit(chatid);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                conversationCallback.finishBroadcast();
            } else {
                StringBuilder content = new StringBuilder();
                String name = orgDao.getEmployeeName(user);
                content.append(name).append(app.getResources().getString(R.string.already_exit_group));

                int id = chatDAO.saveChatNotice(chatid, content.toString(), userid,
                        chattime);
                chatDAO.removeChatMember(chatid, user);

                if (!TextUtils.isEmpty(currentChatId) && currentChatId.equals(chatid)) {
                    callChatMessageCallback(3, chatid, 0, 0, 0l, 0, "", 0, id);
                }
                chatDAO.saveGroupTimespan(chatid, chattime);

            }
        }

        @Override
        public void onScreenGroup(int result, String chatid) {
        }

        // The stamp is stored with the user id as its key, the same key virtualGroupNotice writes.
        @Override
        public void onVirtualGroupDownload(String groupid, String groupname, int timestamp, int[] members) {
            orgDao.updateVGroup(userid, groupid, groupname, members);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt(String.valueOf(userid), timestamp);
            editor.commit();
        }

        // On success the employee is stored as initialized, the own login info is refreshed when
        // the id is the own one, and a portrait download is queued if the server album time is
        // newer than the stored one.
        @Override
        public void onEmployeeInfoDownload(int result, int updatealbum, Employee employee) {
            if (result == 0) {
                int seralbumtime = employee.getAlbumUpdateTime();
                Log.i("CommunicationService", "获取用户详细信息--用户" + employee.getUsername() + "id=" + employee.getUserid()
                        + "时间戳为:" + seralbumtime);
                int localalbumtime = orgDao.getAlbumUpdateTime(employee.getUserid());
                employee.setInitialize(1);
                orgDao.updateEmployee(employee);
                if (employee.getUserid() == app.getLoginInfo().getUserid()) {
                    app.getLoginInfo().setUsername_en(employee.getUsernameEn());
                    app.getLoginInfo().setUsercode(employee.getUsercode());
                    app.getLoginInfo().setinfotime_self(srvSelfinfoTime);
                    orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
                }
                if (seralbumtime > localalbumtime && albumDownLoadManager != null)
                    albumDownLoadManager.addDownload(employee);
                if (updateuserid == employee.getUserid()) {
                    int n = contactInfoCallback.beginBroadcast();
                    for (int i = 0; i < n; i++) {
                        try {// 即使不处理也要catch防止anr
                            contactInfoCallback.getBroadcastItem(i).onGetContactInfo(1);
                        } catch (RemoteException e) {
                        }
                    }
                    contactInfoCallback.finishBroadcast();
                }
            }
        }

        // Type 15 carries a portrait time as text that must parse as an int; the download runs on
        // a new thread so the caller returns at once. Any other type updates that contact field
        // directly.
        @Override
        public void onUserInfoEditNotice(int user, int type, final String value) {
            if (type == 15) {// 头像更新时间
                if (!TextUtils.isEmpty(value)) {
                    orgDao.saveSerAlbumUpdateTime(user, Integer.parseInt(value));// 先存储服务器时间值，如果更新失败则不更新本地时间值
                    final int selfid = user;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AlbumDownLoad albumDownLoad = new AlbumDownLoad(app.getApplicationContext());
                            boolean downloaded = albumDownLoad.download(userid, selfid, 1);
                            if (downloaded) {
                                orgDao.saveAlbumUpdateTime(selfid, Integer.parseInt(value));
                            }
                        }
                    }).start();
                }
            } else {
                orgDao.updateContactInfo(type, value, user);
            }
        }

        // Applies pushed statuses. Robot accounts are skipped; every other status is stored, and
        // unless the user's hide type hides status, the user is added to or removed from the
        // online set of each visible department. Online types 1 and 2 count as online. The three
        // listener lists then get the whole map, robots included.
        @Override
        public void onUserStatusNotice(HashMap<Integer, UserStatus> userStatus) {            
            Boolean pullHide = false;
            for (Integer key : userStatus.keySet()) { 
                Boolean _tag = false;
                for(RobotUser _user : ECloudApp.i().robotList)
                {
                    if(key.intValue() == _user.getUserId())
                    {
                        _tag = true;
                        break;
                    }
                }
                if(_tag) continue;
                
                UserStatus userStatus_new = userStatus.get(key);
                app.setUserStatus(key, userStatus_new);
                // pullHide is reset for each user so one hidden user does not affect the next.
                pullHide = false;
                if (app.getSpecialUserList().containsKey(key)) {
                    int hidetype = app.getSpecialUserList().get(key);
                    pullHide = app.isStatusHidden(hidetype);
                    if (pullHide) {
                        continue;
                    }
                }

                int[] deptids = orgDao.getUserDeptNoHide(key);
                for (int deptid : deptids) {
                    if (userStatus_new.getOnLinetype() == 1
                            || userStatus_new.getOnLinetype() == 2) {
                        if (app.getDeptTreeMap().containsKey(deptid)) {
                            app.getDeptTreeMap().get(deptid).getOnlineuser().add(key);
                        }
                    } else {
                        if (app.getDeptTreeMap().containsKey(deptid)) {
                            app.getDeptTreeMap().get(deptid).getOnlineuser().remove(key);
                        }
                    }
                }

            }

            int n = conversationCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    conversationCallback.getBroadcastItem(i).onUserStatusChange(userStatus);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            conversationCallback.finishBroadcast();
            n = userStatusCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    userStatusCallback.getBroadcastItem(i).onUserStatusChange(userStatus);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            userStatusCallback.finishBroadcast();
            // This broadcast uses try/finally so finishBroadcast runs even when a listener throws
            // something other than RemoteException.
            try {
                n = chatMessageCallback.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        chatMessageCallback.getBroadcastItem(i).onUserStatusChange(userStatus);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                chatMessageCallback.finishBroadcast();
            }
        }

        // Same per-user handling as onUserStatusNotice for a pulled status page. Only page 0 also
        // broadcasts the online change and requests the special and white lists with Out0130 when
        // either stored stamp differs from the login's special stamp.
        @Override
        public void onEmployeeStateGet(HashMap<Integer, UserStatus> userstatus,
                                       int currentPage) {
            
            Boolean pullHide = false;
            for (Integer key : userstatus.keySet()) {
                
                Boolean _tag = false;
                for(RobotUser _user : ECloudApp.i().robotList)
                {
                    if(key.intValue() == _user.getUserId())
                    {
                        _tag = true;
                        break;
                    }
                }
                if(_tag) continue;
                
                UserStatus userStatus_new = userstatus.get(key);
                app.setUserStatus(key, userStatus_new);

                pullHide = false;
                if (app.getSpecialUserList().containsKey(key)) {
                    int hidetype = app.getSpecialUserList().get(key);
                    pullHide = app.isStatusHidden(hidetype);
                    if (pullHide) {
                        continue;
                    }
                }

                int[] deptids = orgDao.getUserDeptNoHide(key);
                for (int deptid : deptids) {
                    if (userStatus_new.getOnLinetype() == 1
                            || userStatus_new.getOnLinetype() == 2) {
                        if (app.getDeptTreeMap().containsKey(deptid)) {
                            app.getDeptTreeMap().get(deptid).getOnlineuser().add(key);
                        }
                    } else {
                        if (app.getDeptTreeMap().containsKey(deptid)) {
                            app.getDeptTreeMap().get(deptid).getOnlineuser().remove(key);
                        }
                    }
                }
            }
            if (currentPage == 0) {
                Intent it = new Intent("com.mirero.ecloud.im.online");
                sendBroadcast(it);
                // 比较白名单和特殊列表时间戳，如时间戳不同则发送请求获取最新数据
                int timestamp = app.getLoginInfo().getSpecialTimeStamp();
                int specialStamp = mPrefs.getInt("special_time_stamp", 0);
                int whiteStamp = mPrefs.getInt("white_time_stamp", 0);

                // Example: login stamp 50, special 50 and white 40 differ, so Out0130 goes out
                // carrying both local stamps.
                if (timestamp != specialStamp || timestamp != whiteStamp) {   //服务器时间戳和本地的白名单或者黑名单时间戳不同
                    int userid = app.getLoginInfo().getUserid();
                    int[] deptIds = OrganizationDAO.getInstance().getUserDept(userid);
                    Out0130 out0130 = new Out0130(userid, 1, deptIds, specialStamp, whiteStamp, 1);
                    messenger.send(out0130);
                }
            }
        }

        // Only failures of type 61 chat packets are handled: the message is marked failed and
        // listeners get onSendFail. The packet stays in out0061Queue, so the next post-login pass
        // sends it again.
        @Override
        public void exceptionCaught(int type, MessageNotSendException me) {
            // 消息未发送成功时标记为发送失败
            if (type == 61) {
                OutgoingMessage ms = me.getECloudMessage();
                Out0061 out0061 = (Out0061) ms;
                chatDAO.updateSendStatus(String.valueOf(out0061.getLocalmsgid()), 2);
                callChatMessageCallback(4, "", 0, 0, 0l, 0, "", 0, 0);
            }
        }

        // Passes each publish result, schedule id and operation type straight to the schedule
        // listeners.
        @Override
        public void onCreatSchedule(int result, String scheduleid, int opertype) {
            int n = publishScheduleCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    publishScheduleCallback.getBroadcastItem(i).onPublisSchedule(result, scheduleid, opertype);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            publishScheduleCallback.finishBroadcast();
        }

        // Saves a pushed schedule and its members, marks it read when the own user created it,
        // posts notification 100, tells the schedule listeners and updates the schedule chat row
        // and conversation list.
        @Override
        public void onCreatScheduleNotice(ScheduleModel schedule) {
            String createname = orgDao.getEmployeeName(schedule.getCreatorId());
            schedule.setCreatorName(createname);
            schedule.setSelfId(userid);
            if (schedule.getCreatorId() == userid) {
                schedule.setReadFlag(1);
            } else {
                schedule.setReadFlag(0);
            }
            int id = ScheduleDAO.getInstance().saveSchedule(schedule);
            for (int i = 0; i < schedule.getUsers().length; i++) {
                int memberId = schedule.getUsers()[i];
                String name = orgDao.getEmployeeName(memberId);

                ScheduleDAO.getInstance().saveScheduleMember(schedule.getScheduleId(), memberId, name);
            }
            boolean isStartScheduleListActivity = mPrefs.getBoolean("in_schedule_screen", false);
            String title = "";
            if (schedule.getOperType() == 1) {
                title = createname + "创建了新日程";
            } else {
                title = createname + "修改了日程";
            }
            String content = "标题:" + schedule.getTitle();
            int icon = R.drawable.ic_notificatioin;
            CharSequence tickerText = "日程助手";
            long when = System.currentTimeMillis();

            // 处理跳转类
            Class<? extends Activity> mClass;
            Intent notificationIntent = new Intent();
            // While the schedule list screen is open the intent gets no target class; otherwise it
            // opens ScheduleListActivity with the current millis as action, so each PendingIntent
            // is distinct.
            if (!isStartScheduleListActivity) {
                mClass = ScheduleListActivity.class;
                notificationIntent.setClass(ECloudApp.i(), mClass);
                notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
            }

            // 日程开始日期

            Calendar cal = Calendar.getInstance();
            // The start time is in seconds; year, 0-based month from Calendar and day of month are
            // passed to the target screen.
            cal.setTimeInMillis(schedule.getStarttime() * 1000L);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            notificationIntent.putExtra("year", year);
            notificationIntent.putExtra("month", month);
            notificationIntent.putExtra("day", day);
            PendingIntent contextIntent = PendingIntent.getActivity(ECloudApp
                    .i(), id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification noti = new NotificationCompat.Builder(ECloudApp.i()).setSmallIcon(icon).setTicker(tickerText)
                    .setWhen(when).setContentTitle(title).setContentText(content).setContentIntent(contextIntent)
                    .setDefaults(Notification.DEFAULT_SOUND).build();
            noti.flags = Notification.FLAG_AUTO_CANCEL;

            mNotiManager.cancel(100);
            mNotiManager.notify(100, noti);
            int n = scheduleNoticeCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    scheduleNoticeCallback.getBroadcastItem(i).onScheduleNotice(schedule.getScheduleId());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            scheduleNoticeCallback.finishBroadcast();
            // the notice in the chat list's schedule chat
            chatDAO.updateScheduleChat(tickerText.toString(), title + " " + content, (int) (when / 1000), userid);
            n = conversationCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    conversationCallback.getBroadcastItem(i).onChatArrived(ChatDAO.SCHEDULE_CHATID, title + " " + content, (int) (when / 1000), 0, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            conversationCallback.finishBroadcast();
        }

        @Override
        public void onPlatformScheduleMessageNotice(String message) {
            System.out.println(" 收到日程消息 ： " + message);
        }

        // Local deletes use the trimmed id, while listeners get the id as it arrived.
        @Override
        public void onDeleteSchedule(int result, String scheduleid) {
            if (result == 0) {// 删除成功，删除本地日程

                ScheduleDAO.getInstance().deleteSchedule(scheduleid.trim(), userid);
                ScheduleDAO.getInstance().deleteScheduleMember(scheduleid.trim(), userid);
            }
            int n = scheduledeleteCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    scheduledeleteCallback.getBroadcastItem(i).onDelete(result, scheduleid);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            scheduledeleteCallback.finishBroadcast();
        }

        // The schedule is read before it is deleted, so its title and row id are available for
        // notification 110.
        @Override
        public void onDeleteScheduleNotice(int creatorid, String scheduleid, String groupid) {
            ScheduleModel sm = ScheduleDAO.getInstance().queryScheduleByID(scheduleid, userid);
            ScheduleDAO.getInstance().deleteSchedule(scheduleid, userid);
            ScheduleDAO.getInstance().deleteScheduleMember(scheduleid, userid);
            String name = orgDao.getEmployeeName(creatorid);
            String title = name + "删除了日程";
            String content = "标题:" + sm.getTitle();
            Intent notificationIntent = new Intent();
            PendingIntent contextIntent = PendingIntent.getActivity(ECloudApp
                    .i(), sm.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification noti = null;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ECloudApp.i());
            noti = builder.setWhen(System.currentTimeMillis())
                    .setContentTitle("日程助手").setDefaults(Notification.DEFAULT_SOUND)
                    .setContentText(content).setSmallIcon(R.drawable.ic_notificatioin)
                    .setContentIntent(contextIntent).build();
            noti.flags = Notification.FLAG_AUTO_CANCEL;
            mNotiManager.cancel(110);
            mNotiManager.notify(110, noti);
            int n = scheduleNoticeCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    scheduleNoticeCallback.getBroadcastItem(i).onScheduleDeleteNotice(scheduleid);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            scheduleNoticeCallback.finishBroadcast();
        }

        // Saves a service-account message and tells the platform listeners. The account whose pid
        // equals the fixed id keeps its own chat; every other account shares the zero-filled chat
        // id with a fixed subject and "account: title" content. A notification follows.
        @Override
        public void onPlatformMessageNotice(PlatformMessage message) {
            PlatFormDao platFormDao = PlatFormDao.getInstance();
            long id = platFormDao.savePlatformChat(message, userid);

            int n = platformMessageCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    platformMessageCallback.getBroadcastItem(i).onPlatformMessageNotice(message.getFromuser(), id);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            platformMessageCallback.finishBroadcast();
            Platform platform = platFormDao.getServivce(Integer.valueOf(message.getFromuser()));
            // 会话保存
            String chatid = "0000000000000000000";
            String subject = platform.getTitle();
            String content = message.getTitle();
            // The fixed id string is parsed and compared as an Integer with the account's pid.
            if (platform.getPid() == Integer.valueOf("1387201386")) {
                chatid = "1387201386";
            } else {
                subject = "服务号";
                content = platform.getTitle() + ":" + message.getTitle();
            }

            chatDAO.updateWXChat(chatid, subject, message.getCreatetime(), content, userid);
            n = conversationCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    conversationCallback.getBroadcastItem(i).onChatArrived(chatid, content, message.getCreatetime(), 0, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            conversationCallback.finishBroadcast();
            getContentResolver().notifyChange(PlatformChat.CONTENT_URI, null);

            StringBuilder notificationName = new StringBuilder();
            notificationName.append(platform.getTitle());
            notificationName.append(":");
            notificationName.append(message.getTitle());

            int msgCount = chatDAO.getUnreadCount(chatid, userid);
            int totalCount = chatDAO.getUnreaderMessageCount(String.valueOf(userid));
            int contactCount = chatDAO.getContactCountWithUnReadMsg(userid);
            String contentTitle, contentText;
            if (contactCount > 1 && totalCount > 1) {
                contentText = app.getResources().getString(R.string.have) + contactCount
                        + app.getResources().getString(R.string.contact_send_you) + totalCount
                        + app.getResources().getString(R.string.new_message);
                contentTitle = getApplication().getString(R.string.app_name);
            } else if (msgCount > 1) {
                contentText = msgCount + ECloudApp.i().getResources().getString(R.string.new_message);
                contentTitle = platform.getTitle();
            } else {
                contentText = message.getTitle();
                contentTitle = platform.getTitle();
            }


            Class<? extends Activity> mClass;
            Intent intent = new Intent();
            if (ECloudApp.activityList.size() > 0 && contactCount == 1) {
                mClass = PlatformChatActivity.class;
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("pid", platform.getPid());
                intent.putExtra("subject", platform.getTitle());
                intent.putExtra("desc", platform.getDesc());
                intent.putExtra("imagePath", platform.getImgpath());
            } else {
                mClass = IMManager.getInstance().getMainFragment();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            intent.setClass(getApplicationContext(), mClass);
            PendingIntent contextIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            showNotification(contextIntent, notificationName.toString(), contentTitle, contentText);

        }

        @Override
        public void onPlatformMessageRsp(int transactionid) {
            int n = platformMessageCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    platformMessageCallback.getBroadcastItem(i).onPlatformMessageRsp(transactionid);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            platformMessageCallback.finishBroadcast();
        }

        // Saves the account list and stores the offset under the user id followed by "_p", for
        // example "1234_p".
        @Override
        public void onPlatformSync(int offset, ArrayList<Platform> platforms) {
            PlatFormDao platFormDao = PlatFormDao.getInstance();
            platFormDao.savePlatform(userid, platforms);
            mPrefs.edit().putInt(userid + "_p", offset).commit();
        }

        // The chat id encodes the service account: characters 0 to 10 form the service chat id and
        // 1 to 10 the numeric account id, so the id needs at least 11 characters. Example:
        // "X1234567890..." gives sid "X1234567890" and pid 1234567890.
        @Override
        public void onPlatGroupCreateNotice(int creator, String chatid,
                                            String subject, int chattime, int[] users) {
            PlatFormDao platformDao = PlatFormDao.getInstance();
            String sid = chatid.substring(0, 11);
            String pid = chatid.substring(1, 11);
            String pname = platformDao.getTitleByID(Integer.valueOf(pid));
            boolean existflag = chatDAO.existChat(chatid, userid);
            if (existflag) {
                chatDAO.groupEdit(Integer.valueOf(pid), userid, chattime, chatid, subject, users);
            } else {
                ChatModel model = new ChatModel();
                model.setChatid(chatid);
                model.setChattime(chattime);
                model.setChattype(1);
                model.setSubject(subject);
                model.setContent("");
                model.setGrouptype(4);
                model.setSelfid(userid);
                model.setCreatorid(Integer.valueOf(pid));
                model.setContenttype(0);
                chatDAO.saveChat(model);
            }
            StringBuilder content = new StringBuilder();

            for (int i = 0; i < users.length; i++) {
                int memberId = users[i];
                String name = orgDao.getEmployeeName(memberId);
                chatDAO.addChatMember(chatid, memberId, name);
                content.append(name);
                if (i != users.length - 1) {
                    content.append(",");
                }
            }
            content.append(app.getResources().getString(R.string.jia_ru_le)).append(pname).append(app.getResources().getString(R.string.group_chat));
            chatDAO.saveChatNotice(chatid, content.toString(), userid, chattime);

            mPrefs.edit().putInt(chatid, chattime).commit();
            if (chatDAO.existChat(sid, userid)) {
                chatDAO.updateChat(content.toString(), chattime, sid, 0, userid);
            } else {
                ChatModel model = new ChatModel();
                model.setChatid(sid);
                model.setChattime(chattime);
                model.setChattype(1);
                model.setSubject(pname);
                model.setContent(content.toString());
                model.setGrouptype(1);
                model.setSelfid(userid);
                model.setCreatorid(userid);
                model.setContenttype(0);
                chatDAO.saveChat(model);
            }
            int n = conversationCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    conversationCallback.getBroadcastItem(i).onReload();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            conversationCallback.finishBroadcast();
        }

        // Each page is stored; the login's server stamp is written only for the page with offset
        // 0. The work and region handlers below follow the same rule.
        @Override
        public void onUpdateUserRank(int offset, ArrayList<UserRank> ranks) {
            orgDao.updateRank(ranks, companyid);
            if (offset == 0) {
                mPrefs.edit().putInt("ranktimestamp", srvranktimestamp).commit();
            }
        }

        @Override
        public void onUpdateUserWork(int offset, ArrayList<UserWork> works) {
            orgDao.updateWork(works, companyid);
            if (offset == 0) {
                mPrefs.edit().putInt("worktimestamp", srvworktimestamp).commit();
            }
        }

        @Override
        public void onUpdateUserRegion(int offset, ArrayList<UserRegion> regions) {
            orgDao.updateRegion(regions, companyid);
            if (offset == 0) {
                mPrefs.edit().putInt("regiontimestamp", srvregiontimestamp).commit();
            }
        }

        @Override
        public void onCompLastTimeNotice(int companyid, int dupdatetime,
                                         int duupdatetime, int uuptime, int growptime) {
        }

        @Override
        public void onMessageReadSent(int result, long messageid) {
        }

        @Override
        public void onSpecialListGet(int specialts, int whits, List<SpecialMemberModel> smMembers,
                                     List<WhiteMemberModel> wmMembers) {
        }

        // Acknowledges with Out0133, stores both stamps, applies white-list and then special-list
        // changes, and reloads department counts and the special user map. isHide stays true
        // unless this push removed the own user from a white list; while true, special users whose
        // white list includes the own user get hide type 0.
        @Override
        public void onSpecialListUpdateNotice(int specialts, int whists, List<SpecialMemberModel> specialMemberModels,
                                              List<WhiteMemberModel> whiteMemberModels, long msgId) {
            Out0133 ou133 = new Out0133(msgId, userid, 0);
            messenger.send(ou133);

            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("special_time_stamp", specialts);
            editor.putInt("white_time_stamp", whists);
            editor.commit();

            OrganizationDAO odao = OrganizationDAO.getInstance();
            int hidetype = 0;
            boolean isHide = true;

            // 自己被移出白名单时不再按白名单处理
            if (whiteMemberModels.size() > 0) {
                for (WhiteMemberModel wm : whiteMemberModels) {
                    if (wm.getWhiteId() == userid && wm.getOperType() == 3) {
                        isHide = false;
                        break;
                    }
                }
            }

            for (WhiteMemberModel wm : whiteMemberModels) {
                hidetype = 0;

                // OperType 3 removes the entry: the hide type is read before the white entry is
                // deleted.
                if (wm.getOperType() == 3) {
                    hidetype = odao.getSpecialHideType(wm.getSpecialId());
                    odao.deleteSpecialWhite(wm.getSpecialId(), wm.getWhiteId());
                } else {
                    odao.saveSpecialWhite(wm.getSpecialId(), wm.getWhiteId());
                }
                updateSpecialOrg(wm.getIdType(), wm.getSpecialId(), hidetype);
                Log.i("CommunicationService", "白名单变更: " + wm.toString());
            }

            for (SpecialMemberModel sm : specialMemberModels) {
                hidetype = 0;

                if (sm.getOperType() == 3) {
                    odao.deleteSpecialHideType(sm.getSpecialId());
                } else {
                    boolean pullHide = odao.isInWhiteList(sm.getSpecialId(), userid) && isHide ? true : false;
                    hidetype = pullHide ? 0 : sm.getHideType();
                    odao.saveSpecialHideType(sm.getSpecialId(), sm.getHideType(), sm.getIdType());
                }
                updateSpecialOrg(sm.getIdType(), sm.getSpecialId(), hidetype);

                // A removed special user goes back to the hide type of their first department.
                if (sm.getOperType() == 3 && sm.getIdType() == 0) {
                    int deptId = odao.getUserDept(sm.getSpecialId())[0];
                    int type = odao.getDeptHideType(deptId);
                    odao.updateDeptUserHideType(sm.getSpecialId(), type);
                }
            }
            orgDao.loadDeptUserCount(app.getDeptTreeMap());
            orgDao.getSpecialUserList(app.getSpecialUserList());
            int n = conversationCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    conversationCallback.getBroadcastItem(i).onReload();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            conversationCallback.finishBroadcast();
        }

        @Override
        public void onFixedGroupCreated(int creatorId, String groupId, String groupName, String groupNotice,
                                        int modifyTime, int userListNum, ArrayList<HashMap<String, Integer>> groupUserList) {
            // 创建固定群(用于查询返回)
            orgDao.createFixedGroup(creatorId, groupId, groupName, groupNotice, modifyTime, userListNum, groupUserList);
            app.getLoginInfo().setvgrouptime(srvfixgrouptimestamp);
            orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
        }

        // Super-group pages arrive separately. The local stamp advances only when the stored
        // member count reaches userListNum; otherwise the old local stamp is written back, so the
        // next login still requests the group. Example: 1200 members with 500 stored keeps the old
        // stamp.
        @Override
        public void onSuperFixedGroupCreated(int creatorId, String groupId, String groupName, String groupNotice,
                                             int modifyTime, int userListNum, ArrayList<HashMap<String, Integer>> groupUserList, int totalPage, int curPage) {
            // 支持超级群的固定群
            orgDao.createSuperFixedGroup(creatorId, groupId, groupName, groupNotice, modifyTime, userListNum, groupUserList, totalPage, curPage);
            int trueNum = orgDao.getFixGroupMemberSum(groupId);
            if (trueNum >= userListNum) {
                app.getLoginInfo().setvgrouptime(srvfixgrouptimestamp);
                orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
                DBLog.writeLoseMesage("onSuperFixedGroupCreated() 更新时间戳 for sum:" + userListNum + ",trueNum:" + trueNum);
            } else {  //分页还未完成，不能更新时间
                app.getLoginInfo().setvgrouptime(lclfixgrouptimestamp);
                orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
            }
        }

        @Override
        public void onFixedGroupMemberChange(int userId, int modifyTime, int modifyType, String groupId, int userListNum,
                                             ArrayList<HashMap<String, Integer>> groupUserList) {
            // 更改固定群
            orgDao.changeFixedGroupMember(userId, modifyTime, modifyType, groupId, userListNum, groupUserList);
        }

        @Override
        public void onFixedGroupDelete(int userId, int modifyTime, String groupId) {
            // 删除固定群
            orgDao.deleteFixedGroup(userId, modifyTime, groupId);
        }

        @Override
        public void onFxedGroupNameChange(int userId, int modifyTime, String groupId, String groupName) {
            // 修改固定群名称
            orgDao.updateFixedGroup(userId, modifyTime, groupId, groupName, null);
        }

        @Override
        public void onFxedGroupNoticeChange(int userId, int modifyTime, String groupId, String groupNotice) {
            // 修改固定群公告
            orgDao.updateFixedGroup(userId, modifyTime, groupId, null, groupNotice);
        }

        // The account logged in elsewhere: started is cleared so keepAlive and onDisconnected stop
        // acting, and the kick broadcast carries code 1.
        @Override
        public void onUserRelogin(int userid, int loginType) {
            Log.i("CommunicationService", "接收到重登录响应userid=" + userid + "=======loginType=" + loginType);
            mStarted = false;
            mPrefs.edit().putBoolean("started", false).commit();

            Intent reloginNotification = new Intent();
            reloginNotification.setAction("com.mirero.ecloud.im.kick");
            reloginNotification.putExtra("code", 1);
            getApplicationContext().sendBroadcast(reloginNotification);
        }

        @Override
        public void onAlbumChangeList(int offset, HashMap<Integer, Integer> changeList, boolean last) {
            for (Iterator<Map.Entry<Integer, Integer>> iter = changeList.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<Integer, Integer> entry = iter.next();
                Integer key = entry.getKey();
                Integer integer = entry.getValue();
            }
            // Each page goes to albumChangeListSync, which handleAlbumChangeList creates before
            // sending Out0159.
            albumChangeListSync.syncAlbum(changeList, last);
        }

        @Override
        public void onRoamDataEditAck(int code) {
            int n = roamDataEditCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    roamDataEditCallback.getBroadcastItem(i).onEdited(
                            code);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            roamDataEditCallback.finishBroadcast();
        }

        // On success the first stale type flagged in message106 is requested, in the order
        // departments, department users, users; each acknowledgement sends one request at most.
        @Override
        public void onContactsAck(int result, ContactAck contactAck) {
            if (result == 0) {// 处理106返回消息
                if (message106.getTypeDept() == 1) {// 组织机构更新
                    Out0037 out0037 = new Out0037(userid, companyid, lcldtimestamp);
                    messenger.send(out0037);
                } else if (message106.getTypeDeptUser() == 1) { // 部门用户关系更新
                    Out0043 out0043 = new Out0043(userid, companyid, lcldutimestamp);
                    messenger.send(out0043);
                } else if (message106.getTypeUser() == 1) { // 用户信息更新
                    Out0041 out0041 = new Out0041(userid, companyid, lclutimestamp);
                    messenger.send(out0041);
                }

            } else
            {
                DBLog.writeLoseMesage("onContactsAck() failed");
            }

        }

        // Applies only to the own user id. It checks isConnectivityUnregister before
        // unregistering, so a repeated notice does not unregister twice, then stops reconnecting
        // and broadcasts both disconnect and kick.
        @Override
        public void onForbidden(int userid) {
            if (userid == ECloudApp.i().getLoginInfo().getUserid()) {
                DBLog.writeLoseMesage("onForbidden() 账户已被禁用");
                ECloudApp.i().setConnect(false); // 用于UI层显示服务状态
                ECloudApp.i().clearUserLogintype(); // 用于UI层显示状态表图标
                DBLog.writeLoseMesage("onForbidden() 账户已被禁用 ECloudApp.i().getForbidden() = " + ECloudApp.i().isForbidden());
                if (!isConnectivityUnregister) {
                    unregisterReceiver(mConnectivityChanged);
                }
                scheduleReconnect.notifyCancelConnect();
                scheduleReconnect.stopSchedule();
                isConnectivityUnregister = true;
                disconnect();
                Intent it = new Intent("com.mirero.ecloud.im.disconnect");
                sendBroadcast(it);

                Intent intentNotiOA = new Intent("com.mirero.ecloud.im.kick");
                sendBroadcast(intentNotiOA);
            }
        }

        @Override
        public void onEntireUpdate(int timeStamp, int updateType, int countBack) {
            Intent it = new Intent();
            it.setAction("com.mirero.ecloud.im.entireupdate.notice");
            it.putExtra("timeStamp", timeStamp);
            sendBroadcast(it);
        }

        // Update types 1 and 2 save the favourite and 3 deletes num ids from msgIDs, so num must
        // not exceed its length. Chat listeners are then asked to refresh through
        // onMessageReceive(0, "").
        @Override
        public void collectionNotice(final ChatFavoriteModel model, int num, long[] msgIDs) {
            Log.i("IncomingMessage", String.format("收藏通知被调用!"));
            switch (model.getUpdatetype()) {
                case 1:
                case 2:
                    receiveChatMessage.saveCollectionDB(model);
                    break;
                case 3:
                    for (int i = 0; i < num; i++) {
                        chatDAO.deleteCollectionContent(msgIDs[i]);
                    }
                    break;
                default:
                    Log.i("IncomingMessage", String.format("未能识别的收藏通知 type = %s", model.getUpdatetype()));
                    break;
            }

            try {
                int n = chatMessageCallback.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    chatMessageCallback.getBroadcastItem(i).onMessageReceive(0, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                chatMessageCallback.finishBroadcast();
            }

        }

        @Override
        public void collectionSyncResponse(int result, int userID, int totalNum) {

        }

        @Override
        public void collectionModResponse(int result, int userID, int operateType) {

        }

        @Override
        public void conferenceSyncResponse(int result, final ConferenceBasicInfo conference) {

            receiveChatMessage.sysConference2DB(conference);

        }

        @Override
        public void conferenceMemberInfo(int result, ConfeMemberInfo confeMemberInfo) {
            receiveChatMessage.saveConferenceMemberInfo2DB(confeMemberInfo);
        }

        @Override
        public void conferenceUserInfo(int result, ConferenceUser conferenceuser) {
            receiveChatMessage.saveConferenceUserInfo2DB(conferenceuser);
        }

        @Override
        public void conferenceFileInfo(int result, ConferenceFile conferenceFile) {

            receiveChatMessage.saveConferenceFileInfo2DB(conferenceFile);

        }

        @Override
        public void virtualGroupResp(int result, int type, int companyid, int userid, int groupNum) {
            System.out.println("1virtual====>>>dwResult===>>" + result);
            System.out.println("1virtual====>>>cTerminalType===>>" + type);
            System.out.println("1virtual====>>>dwCompID===>>" + companyid);
            System.out.println("1virtual====>>>dwUserID===>>" + userid);
            System.out.println("1virtual====>>>wVirGroupNum===>>" + groupNum);
        }

        // Stores a virtual group's base info and each member; the group id string must parse as an
        // integer. The group time is stored under the user id key shared with
        // onVirtualGroupDownload.
        @Override
        public void virtualGroupNotice(int type, int companyid, int userid, int totalnum, int curnum, VirtualGroupInfo virtualGroupInfo) {
            System.out.println("2virtual====>>>cTerminalType===>>" + type);
            System.out.println("2virtual====>>>dwCompID===>>" + companyid);
            System.out.println("2virtual====>>>dwUserID===>>" + userid);
            System.out.println("2virtual====>>>wTotalNum===>>" + totalnum);
            System.out.println("2virtual====>>>wCurNum===>>" + curnum);
            System.out.println("2virtual====>>>virtualGroupInfo===>>" + virtualGroupInfo.getBaseInfo().getStrOncall());
            System.out.println("2virtual====>>>virtualGroupInfo getMemberList size===>>" + virtualGroupInfo.getMemberList().size());

            //虚拟固定群成员存入数据库
            virtualGroupdao.saveVirtualGroupMemberList(virtualGroupInfo.getBaseInfo().getDwMainUserID(), Integer.valueOf(virtualGroupInfo.getBaseInfo().getStrGroupID()),
                    virtualGroupInfo.getBaseInfo().getwMemberNum(), virtualGroupInfo.getBaseInfo().getwSingleSvcNum(), virtualGroupInfo.getBaseInfo().getwTimeoutMinute(),
                    virtualGroupInfo.getBaseInfo().getStrWaiting(), virtualGroupInfo.getBaseInfo().getStrHangup(), virtualGroupInfo.getBaseInfo().getStrOncall(),
                    virtualGroupInfo.getBaseInfo().getDwGroupTime());
            for (int i = 0; i < virtualGroupInfo.getMemberList().size(); i++) {
                virtualGroupdao.saveVirtualGroup(Integer.valueOf(virtualGroupInfo.getBaseInfo().getStrGroupID()), virtualGroupInfo.getMemberList().get(i), 0,
                        virtualGroupInfo.getBaseInfo().getcUpdateType(), virtualGroupInfo.getBaseInfo().getDwGroupTime());
            }
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt(String.valueOf(CommunicationService.this.userid), virtualGroupInfo.getBaseInfo().getDwGroupTime());
            editor.commit();
        }

        // The default show level is applied only on the first download, while updateHideType is 0,
        // and the flag then becomes 1; synsCompleteCallback resets it. Every page stores the
        // update time, and the last page ends the login wait and broadcasts copy code 10 and
        // download step 0.
        @Override
        public void onHideDeptDownload(ArrayList<DeptInfo> depots,
                                       boolean last, int defaultShowLevel, int updatetime) {

            OrganizationDAO odao = OrganizationDAO.getInstance();
            //首次下载隐藏部门数据时设置默认显示层级

            int updateHideType = mPrefs.getInt("updateHideType", 0);

            if (updateHideType == 0) {

                odao.updateDefaultDeptIsShow(defaultShowLevel);
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putInt("updateHideType", 1);
                editor.commit();
            }

            //隐藏部门数据下载成功后的时间戳
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("hideDeptUpdateTime", updatetime);
            editor.commit();

            if (depots != null && depots.size() > 0) {
                odao.updateHideDeptIsShow(depots);
            }
            if (last) {
                app.isLoginAndWait = false;
                ECloudApp.i().isLoaded = false;

                Intent it = new Intent();
                it.setAction("com.mirero.ecloud.im.database.copyed");
                it.putExtra("databasecopyedBroadcast", 10);
                sendBroadcast(it);
                app.SetOrgDownloadStep(0);

                Intent i = new Intent();
                i.setAction("com.mirero.ecloud.im.download.step");
                i.putExtra("step", 0);
                sendBroadcast(i);

            }
        }


    };

    /**
     * Returns the binder built on a normal onCreate, or null when onCreate took the logout path.
     */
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

    /**
     * Sets up the service. On models starting with "MI" with serviceDisconnected set it logs out
     * and stops instead. Otherwise it builds the binder, DAOs, reconnect thread, chat receiver,
     * send queues and service connection, and clears started and connected so a fresh login is
     * needed.
     */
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

        // Clears any keep-alive left by an earlier instance; mobileVision is still empty here, so
        // the alarm branch of stopKeepAlives runs.
        stopKeepAlives();

        // RSA is initialised before the messenger is built and given the event adapter.
        new RsaUtils(this).initRsa();
        this.messenger = new ECloudMessenger();
        this.messenger.setCommunicationEvent(eCloudEventAdapter);

        mobileVision = android.os.Build.MODEL;

        //当手机型号为MI，且之前服务器出故障（主动提出用户），则先退出做完退出操作，再启动服务
        SharedPreferences sp = getSharedPreferences("login_info", MODE_PRIVATE);
        String name = sp.getString("lastuser", "").toLowerCase();
        String pwd = sp.getString("lastuser_password", "");
        final boolean serviceDisconnected = mPrefs.getBoolean("serviceDisconnected", false);
        // This path clears serviceDisconnected first, so the next start takes the normal branch.
        if (mobileVision.startsWith("MI") && serviceDisconnected) {
            final boolean isBackground = sp.getBoolean("Background", false);
            DBLog.writeReConnectMesage("CommunicationService　onCreate　logout isBackground:" + isBackground);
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
            isRecon = true;
            mPrefs.edit().putBoolean("started", false).commit();
            ECloudApp.i().setConnect(false);

            isBackground = mPrefs.getBoolean("Background", false);
            app.setRepeatLogin(mPrefs.getBoolean("repeatlogin", false));

            chatDAO = ChatDAO.getInstance();
            virtualGroupdao = VirtualGroupDAO.getInstance();
            orgDao = OrganizationDAO.getInstance();
            serviceinevent = this;
            // The reconnect thread starts at once and is given this service.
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

    /**
     * Runs for every start request: registers the network receiver and then handles the action.
     * KEEP_ALIVE comes from the alarm set in startKeepAlives, STOP logs out, FOREGROUND and
     * BACKGROUND switch isBackground, and the download action starts the app update task with the
     * stored URL.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        System.out.println("------------->>>>>>>>>>>>>>>>>CommunicationService is started");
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
                    isBackground = true;
                    mPrefs.edit().putBoolean("Background", true).commit();
                } else if (action.equals("com.mirero.ecloud.communication.BACKGROUND")) {
                    isBackground = false;
                    mPrefs.edit().putBoolean("Background", false).commit();

                    // The BACKGROUND action removes the new-message notification and, while the
                    // icon setting is on, leaves the foreground state.
                    mNotiManager.cancel(R.string.app_name);
                    boolean isShowSysIcon = mPrefs.getBoolean("showIcon", true);
                    DBLog.writeReConnectMesage("====isShowSysIcon1======" + isShowSysIcon);
                    if (isShowSysIcon) {
                        stopForeground(true);
                    }
                    // restart the online interval after more than 10 minutes
                    if (mStarted) {
                        // Seconds since onLineIntervalTime; more than 600 restarts the interval.
                        // Example: 700 s resets it, 300 s keeps it.
                        int min = (int) ((System.currentTimeMillis() - this.onLineIntervalTime) / 1000);
                        if (min > 10 * 60) {
                            onLineIntervalTime = System.currentTimeMillis();
                        }
                    }


                } else if (action.equals("com.mirero.ecloud.im.downloadapp")) {
                    String url = mPrefs.getString("upgradeurl", "");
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
        // Flag 64 is Context.BIND_IMPORTANT, the same flag MyConn uses when it rebinds.
        bindService(new Intent(this, RomoteService.class), conn, 64);
        // 1 is START_STICKY, so the system restarts the service after killing it, with a null
        // intent that the check above allows.
        return 1;
    }


    /**
     * Cancels notifications and keep-alives, unregisters the network receiver unless it is already
     * unregistered, stops the reconnect thread, then starts and binds RomoteService.
     */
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
        mPrefs.edit().putBoolean("repeatlogin", false).commit();
        mStarted = false;
        userid = 0;

        if (scheduleReconnect != null) {
            scheduleReconnect.stopSchedule();
        }
        startService(new Intent(this, RomoteService.class));
        this.bindService(new Intent(this, RomoteService.class), conn, 64);
        // The process is killed right after RomoteService is started, so nothing else runs in this
        // process afterwards.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Reconnects when logged in or after a normal start: drops the old connection, asks
     * ECloudMessengerFactory for the address, stores address, port, upgrade version and URL,
     * starts the messenger and sends Out0021 with the saved login name in lower case and the saved
     * password. Returns true only if the socket started; the login result arrives later in
     * onLogin.
     */
    public boolean reconnectIfNecessary() {
        boolean isStart = false;
        if (this.mStarted == true || isRecon) {
            disconnect();
            DBLog.writeReConnectMesage("reconnectIfNecessary... 执行重连操作");
            messengerFactory = ECloudMessengerFactory.getInstance();
            boolean ok = messengerFactory.initService(this);
            if (ok) {
                String serviceip = messengerFactory.getServiceip();
                int serviceport = messengerFactory.getServiceport();

                SharedPreferences settings = app.getSharedPreferences(
                        app.getResources().getString(R.string.packagename), CommunicationService.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("serviceip", messengerFactory.getServiceip());
                editor.putInt("serviceport", messengerFactory.getServiceport());
                editor.putString("version", messengerFactory.getUpgradeVer());
                editor.putString("upgradeurl", messengerFactory.getUpgradeUrl());
                editor.commit();

                if (messenger == null) {
                    messenger = new ECloudMessenger();
                    messenger.setCommunicationEvent(eCloudEventAdapter);
                }

                isStart = messenger.start(serviceip, serviceport);

                if (isStart) {
                    SharedPreferences sp = getSharedPreferences("login_info", MODE_PRIVATE);
                    String name = sp.getString("lastuser", "").toLowerCase();
                    String pwd = sp.getString("lastuser_password", "");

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
        return isStart;
    }

    public boolean isBackground() {
        return this.isBackground;
    }

    /**
     * Stops keep-alives before stopping the messenger; the messenger object is kept, unlike in
     * logout, so it can be started again.
     */
    private synchronized void disconnect() {
        stopKeepAlives();
        if (messenger != null) {
            messenger.stop();
        }
        Log.i("CommunicationService", "service disconnect..");
    }

    /**
     * Called on each keep-alive tick. While logged in it sends Out0027 and the Out0083 time check,
     * whose reply refreshes keepAliveTime in onServTime. Example: last reply at T and a tick at T
     * + 130000 ms exceeds 120000, so a reconnect is requested.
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

    /**
     * MI models use AliveThread; others get a repeating RTC_WAKEUP alarm, first firing one minute
     * from now, that delivers the keep-alive action to onStartCommand. Setting it again replaces
     * the earlier alarm because the PendingIntent matches.
     */
    private void startKeepAlives() {
        if (mobileVision.startsWith("MI")) {
            aliveThread = new AliveThread(this);
            aliveThread.start();
            DBLog.writeLoseMesage("CommunicationService MI, started KeepAlive");
        } else {  //正常启动方式
            PendingIntent pi = PendingIntent.getService(this, 0, aliveIntent, 0);
            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + KEEP_ALIVE_INTERVAL,
                    KEEP_ALIVE_INTERVAL, pi);
            DBLog.writeLoseMesage("CommunicationService not MI, started KeepAlive");
        }
    }

    /**
     * Synchronized with disconnect and keepAlive; must undo whichever mechanism startKeepAlives
     * chose, so it uses the same model test.
     */
    private synchronized void stopKeepAlives() {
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

    /**
     * Deletes the schedule chat row and removes its two preference flags.
     */
    private void deleteScheduleChat() {
        chatDAO.deleteChat("000000000000000001", userid);
        mPrefs.edit().remove("schedule_help").commit();
        mPrefs.edit().remove("schedule_opened").commit();
    }

    private void loadDeptMap() {
    }


    /**
     * Attached by checkContactUpdate only to the sync queued last. onSynsComplete resets the
     * hidden-department stamp and flag to 0 and requests hidden departments, starts offline
     * saving, sends Out0085 and checks portraits; after sleeping 10 s on the calling thread it
     * ends the login wait.
     */
    private SynsCompleteCallback synsCompleteCallback = new SynsCompleteCallback() {

        @Override
        public void onSynsComplete() {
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
            try {
                Thread.sleep(1000 * 10);
                CommunicationService.this.app.isLoginAndWait = false;
                ECloudApp.i().isLoaded = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Ends the step indicator and repeats the post-sync start-up: offline saving, Out0085 and
        // portrait downloads.
        @Override
        public void onSysnHideComplete() {
            System.out.println("同步隐藏部门完成");
            DBLog.write_V39_Mesage("onSysnHideComplete step==>同步隐藏部门完成");
            app.SetOrgDownloadStep(0);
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
            // A null list marks the end of the department data and is passed on with last set to
            // true; the null list then also reaches deptSync.
            if (depts != null) {
                eCloudEventAdapter.onDeptDownload(depts, false);
            } else {
                eCloudEventAdapter.onDeptDownload(depts, true);
            }
        }

        //同步隐藏部门 联系人 添加信息
        @Override
        public void onUserData(ArrayList<ChangeEmployee> users) {
            // The user and department-user handlers follow the same rule: null means the last
            // page.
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

    /**
     * Collects the user ids that the organisation and chat tables flag for update into a new set
     * and requests each with Out0045 flag 1.
     */
    private void updateContactInfo() {
        // 同步用户个人信息
        int contactid;
        needUpdateContacts = new HashSet<Integer>();
        orgDao.getNeedUpdateUser(userid, needUpdateContacts);
        chatDAO.getNeedUpdateUser(userid, needUpdateContacts);

        for (Iterator<Integer> iterator = needUpdateContacts.iterator(); iterator.hasNext();) {
            contactid = iterator.next();
            Out0045 out45 = new Out0045(contactid, 1);
            messenger.send(out45);
        }
    }

    /**
     * <p>
     * 接下来的方法都是对ECloudMessenger类的操作
     *
     */

    public boolean login(String loginname, String password) {
        // 先连接服务器
        String serviceip = mPrefs.getString("serviceip", "");
        // Uses the server address saved in the preferences by reconnectIfNecessary. Returns
        // whether the socket started; the login result arrives in onLogin.
        int serviceport = mPrefs.getInt("serviceport", 0);
        System.out.println("messenger=" + (messenger == null));
        if (messenger == null) {
            messenger = new ECloudMessenger();
            messenger.setCommunicationEvent(eCloudEventAdapter);
        }

        boolean isStart = messenger.start(serviceip, serviceport);
        // 如果连接上了，就发送登录包
        if (isStart) {
            try {
                Out0021 out0021 = new Out0021(loginname, password, app.getCurrentVersion());
                messenger.send(out0021);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isStart;
    }

    public void exitApp() {
        // 这里退出服务
        DBLog.writeLoseMesage("exitApp:执行logout方法");
        logout();
    }

    /**
     * Runs its teardown once per start: isServiceRuning, set in onStartCommand, is cleared first,
     * so later calls only reset isLoginAndWait and conferenceflag. The messenger is stopped,
     * destroyed and nulled on a new thread that also stops the service; meanwhile notifications
     * and keep-alives stop, flags and frequent-contact stamps reset, chats are cleaned and the
     * reconnect thread stopped. Always returns true.
     */
    private synchronized boolean logout() {
        //下线标志
        app.isLoginAndWait = false;

        conferenceflag = 0;
        if (isServiceRuning) {
            isServiceRuning = false;
            if (albumDownLoadManager != null){
                albumDownLoadManager.stopDown();
                albumDownLoadManager = null;
            }
            DBLog.writeLoseMesage("CommunicationService logout()退出");
            final Service service = this;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    DBLog.writeLoseMesage("CommunicationService logout()线程启动退出");
                    if (messenger != null) {
                        messenger.stop();
                        messenger.destroy();
                        messenger = null;
                    }
                    service.stopSelf();
                    DBLog.writeLoseMesage("CommunicationService logout()退出结束");
                }
            }).start();
            mNotiManager.cancelAll();
            stopKeepAlives();

            mPrefs.edit().putBoolean("repeatlogin", false).commit();
            mPrefs.edit().putBoolean("started", false).commit();
            mPrefs.edit().putBoolean("SuperFixUpdated", false).commit();
            app.getLoginInfo().setfreqcontacttime(0);
            app.getLoginInfo().setdefaultfreqcontacttime(0);
            app.getLoginInfo().setfreqdepttime(0);
            chatDAO.cleanChats();
            mStarted = false;
            userid = 0;
            if (scheduleReconnect != null) {
                scheduleReconnect.stopSchedule();
                scheduleReconnect = null;
            }
        }
        return true;
    }

    /**
     * Sends Out0211 with the stored hidden-department stamp; the reply pages arrive in
     * onHideDeptDownload.
     */
    public void requestHideDeptUpdate() {
        int clienttimestamp = mPrefs.getInt("hideDeptUpdateTime", 0);
        Out0211 out0211 = new Out0211(companyid, userid, 1, clienttimestamp);
        messenger.send(out0211);
        DBLog.write_V39_Mesage("开始请求隐藏部门");
        System.out.println("开始请求隐藏部门==>" + companyid + " " + userid + " " + clienttimestamp);
    }

    // 检查服务器这边通讯录是否有更新
    private void checkContactUpdate(){
        // Queues the downloads whose server stamp is newer, in the order departments, department
        // users, users; the user download also needs a local stamp above 0. The head request is
        // sent now and its sync started, and the rest follow from onDeptDownload and
        // onUserDeptDownload. With nothing queued, hidden departments, offline saving, Out0085 and
        // portraits start at once.
        DBLog.write_V39_Mesage("download checkContactUpdate ==>timestamp==>"
                + srvdtimestamp + "-" + lcldtimestamp + "-" + srvdutimestamp
                + "-" + lclutimestamp);
        System.out.println("download checkContactUpdate ==>timestamp==>"
                + srvdtimestamp + "-" + lcldtimestamp + "-" + srvdutimestamp
                + "-" + lclutimestamp);

        Log.i("CommunicationService", "lcldtimestamp:" + lcldtimestamp + " lcldtimestamp:" + lcldtimestamp);

        OutgoingMessage message = null;
        // theLastUpdate records which sync was queued last so only that one gets
        // synsCompleteCallback. Example: departments and users stale give a queue of [Out0037,
        // Out0041] and theLastUpdate 3.
        int theLastUpdate = 1;
        //检查部门
        if (srvdtimestamp > lcldtimestamp) {
            if (contactUpdateQueue == null) {
                contactUpdateQueue = new Vector<OutgoingMessage>();
            }
            // 加入队列，不直接请求
            Out0037 out0037 = new Out0037(userid, companyid, lcldtimestamp);
            contactUpdateQueue.add(out0037);
            DBLog.write_V39_Mesage("download checkContactUpdate ==>部门同步");
            deptSync = new DeptSync(companyid, srvdtimestamp, mPrefs);
            theLastUpdate = 1;
        }

        //关联部门与员工
        if (srvdutimestamp > lcldutimestamp) {
            if (contactUpdateQueue == null) {
                contactUpdateQueue = new Vector<OutgoingMessage>();
            }
            // 加入队列，不直接请求

            Out0043 out0043 = new Out0043(userid, companyid, lcldutimestamp);
            contactUpdateQueue.add(out0043);
            DBLog.write_V39_Mesage("download checkContactUpdate ==>部门与人员关系同步");
            employeeDeptSync = new EmployeeDeptSync(userid, companyid, srvdutimestamp, mPrefs);
            theLastUpdate = 2;
        }
        // 最近用户变更
        if (srvutimestamp > lclutimestamp && lclutimestamp > 0) {
            if (contactUpdateQueue == null) {
                contactUpdateQueue = new Vector<OutgoingMessage>();
            }
            // 加入队列，不直接请求

            Out0041 out0041 = new Out0041(userid, companyid, lclutimestamp);
            contactUpdateQueue.add(out0041);
            DBLog.write_V39_Mesage("download checkContactUpdate ==>用户变更同步");
            changeEmployeeSync = new ChangeEmployeeSync(srvutimestamp, mPrefs);
            theLastUpdate = 3;
        } else {
            DBLog.write_V39_Mesage("download checkContactUpdate==>saveCompanyInfo");
            ECloudApp.i().getCompanyInfo().setuupdatetme(srvutimestamp);
            orgDao.saveCompanyInfo();
        }

        if (contactUpdateQueue != null && contactUpdateQueue.size() > 0) {
            DBLog.write_V39_Mesage("checkContactUpdate contactUpdateQueue.size()==>" + contactUpdateQueue.size());
            message = contactUpdateQueue.remove(0);
            if (message instanceof Out0037) {
                deptSync.start();

                app.SetOrgDownloadStep(1);
                Intent intent=new Intent();
                intent.setAction("com.mirero.ecloud.im.download.step");
                intent.putExtra("step", 1);
                sendBroadcast(intent);
            } else if (message instanceof Out0043) {
                employeeDeptSync.start();

                app.SetOrgDownloadStep(2);
                Intent intent=new Intent();
                intent.setAction("com.mirero.ecloud.im.download.step");
                intent.putExtra("step", 2);
                sendBroadcast(intent);
            } else if (message instanceof Out0041) {
                changeEmployeeSync.start();

                app.SetOrgDownloadStep(4);
                Intent intent=new Intent();
                intent.setAction("com.mirero.ecloud.im.download.step");
                intent.putExtra("step", 4);
                sendBroadcast(intent);
            }
            DBLog.write_V39_Mesage("download checkContactUpdate step==>");
            if (theLastUpdate == 1) {
                deptSync.setCompleteCallback(synsCompleteCallback);
            } else if (theLastUpdate == 2) {
                employeeDeptSync.setCompleteCallback(synsCompleteCallback);
            } else if (theLastUpdate == 3) {
                changeEmployeeSync.setCompleteCallback(synsCompleteCallback);
            }
            messenger.send(message);
        } else {
            requestHideDeptUpdate(); //请求隐藏部门，需要放在 所有包含部门信息 的包之后发送

            // 开启线程保存离线消息
            receiveChatMessage.startSaveOffline(0);

            Out0085 out0085 = new Out0085(userid);
            messenger.send(out0085);

            handleAlbumChangeList();
            if (albumDownLoadManager == null) {
                albumDownLoadManager = new AlbumDownLoadManager(app, userid);
                albumDownLoadManager.start();
            } else if (!albumDownLoadManager.isRunning()) {
                albumDownLoadManager.start();
            }
        }
    }

    /**
     * A local album time of 0 takes the server time with no download; otherwise a newer server
     * time starts AlbumChangeListSync and sends Out0159 from the local time.
     */
    public void handleAlbumChangeList(){
        if (app.getCompanyInfo().getalbumtime() == 0){
            // 如果从没下载过图谱，则直接赋值
            app.getCompanyInfo().setalbumtime(srvalbumtimestamp);
            orgDao.saveCompanyInfo();
        }else{
            int loacalAlbumTime = app.getCompanyInfo().getalbumtime();
            if (srvalbumtimestamp > loacalAlbumTime){
                albumChangeListSync = new AlbumChangeListSync(srvalbumtimestamp);
                albumChangeListSync.start();
                Out0159 out0159 = new Out0159(userid,companyid,loacalAlbumTime);
                messenger.send(out0159);
            }
        }
    }

    /**
     * <p>
     * editUserInfo编辑 个人资料
     */
    public void editUserInfo(int type, String value) {
        // The result returns through onUserInfoEdit, which may push the change to recent peers.
        Out0029 out0029 = new Out0029(userid, type, value);
        messenger.send(out0029);
    }

    /**
     * <p>
     * getContactInfo(同步联系人信息）
     *
     * @param type
     *            0 请求联系人资料，1 下载联系人图谱
     */
    public void getContactInfo(int contactid, int type) {
        // Type 0 records contactid in updateuserid so onEmployeeInfoDownload notifies only for it;
        // type 1 queues a portrait download with the server album time when the queue exists;
        // other types do nothing.
        if (type == 0) {
            updateuserid = contactid;
            Out0045 out0045 = new Out0045(contactid, 0);
            if (messenger != null) {
                messenger.send(out0045);
            }
        } else if (type == 1) {
            Employee employee = new Employee();
            employee.setUserid(contactid);
            employee.setAlbumUpdateTime(srvalbumtimestamp);
            if (albumDownLoadManager != null){
                albumDownLoadManager.addDownload(employee);
            }
        }
    }

    /*
    * 拉取状态
    * t_type 100 校验时间，101 开屏时间校验（超时则触发重连），其他值按ID数组拉取状态
    * t_alist 需要拉取状态的ID数组
    * */
    public void pullStatus(int t_type, int[] t_alist) {
        // Example for type 101: a last reply 20000 ms ago exceeds 15000, so a reconnect is
        // requested. Any other type sends Out0182 for the ids, and an empty array is only logged.
        if (t_type == 100) {
            checkTime();
        } else if (t_type == 101) {
            if (System.currentTimeMillis() - keepAliveTime > 1000 * 15) {
                Log.i("CommunicationService", "重连触发来自时间校验");
                DBLog.writeLoseMesage("CommunicationService：重连触发来自时间校验");
                if (scheduleReconnect != null) {
                    scheduleReconnect.notifyConnect();
                } else {
                    DBLog.writeLoseMesage("CommunicationService：重连线程未启动");
                }
            } else {
                DBLog.writeLoseMesage("开屏时间校验成功");
            }
        } else if (t_alist.length == 0) {
            Log.i("CommunicationService", "状态拉取请求ID为空");
        } else {
            // 状态拉取(单用户or批量)
            Out0182 out0182 = new Out0182(companyid, userid, t_type, t_alist);
            if (messenger != null) {
                messenger.send(out0182);
            }
        }
    }

    /**
     * The reply arrives in onGroupInfoGet, which rewrites members and releases held receipts.
     */
    public void getChatGroupInfo(String groupid) {
        Out0055 out0055 = new Out0055(userid, groupid);
        messenger.send(out0055);
    }

    /**
     * Records the open chat, empty for none, and refreshes stale profiles: a single chat (type 0)
     * requests the peer with flag 1, any other type requests each flagged member with flag 0. For
     * type 0 chatid must parse as an integer.
     */
    public void setChatId(String chatid, int chattype) {

        currentChatId = chatid;
        if (!TextUtils.isEmpty(chatid)) {

            if (chattype == 0) {
                // 只有单聊生效
                boolean flag = orgDao.isUpdateUserInfo(Integer.valueOf(chatid));
                if (flag) {
                    // 当策略中有需要同步的用户就重新发送同步包
                    Out0045 out0045 = new Out0045(Integer.valueOf(chatid), 1);
                    messenger.send(out0045);
                }
            } else {
                // 群同步组员信息
                HashSet<Integer> members = new HashSet<Integer>();
                chatDAO.loadChatMemberId(chatid, members);
                // 需要更新的数据
                for (Iterator<Integer> iterator = members.iterator(); iterator.hasNext();) {
                    int memberid = iterator.next();
                    boolean flag = orgDao.isUpdateUserInfo(memberid);
                    if (flag) {
                        Out0045 out0045 = new Out0045(memberid, 0);
                        messenger.send(out0045);
                    }
                }
            }
        }
    }

    /**
     * <p>
     * sendMessage(发送聊天消息)
     */
    public void sendMessage(int tuserid, String receiver, long mid,
                            int contentype, String pcontent, int timestamp,
                            int chattype, int seriesid, int conferenceId) {

        // Type 7 sends a conference chat: the receiver string is parsed as a long for the last
        // argument, conferenceId is the receiver, and currentChatId is left unchanged. Other types
        // set currentChatId; type 0 parses it as the user id. The packet is queued before sending
        // so onSent or the next login finds it.
        if (chattype == 7) {
            // 如果是视频会议聊天消息
            out0061 = new Out0061(userid, mid, contentype, pcontent,
                    timestamp, 0, tuserid, seriesid, Long.valueOf(receiver));
            out0061.setReceiver(conferenceId);
        } else {
            out0061 = new Out0061(userid, mid, contentype, pcontent, timestamp,
                    chattype, tuserid, seriesid, 0L);
            currentChatId = receiver;
            if (chattype == 0) {
                out0061.setReceiver(Integer.parseInt(currentChatId));
            } else {
                out0061.setGroupID(currentChatId);
                // Only the preview passed to listeners gets the name prefix; the packet was built
                // with the plain content.
                pcontent = app.getLoginInfo().getUsername() + ":" + pcontent;
            }
        }

        out0061Queue.put(Long.valueOf(mid), out0061);

        if (messenger != null) {
            messenger.send(out0061);
            int n = conversationCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    conversationCallback.getBroadcastItem(i).onChatArrived(receiver, pcontent, timestamp, contentype, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            conversationCallback.finishBroadcast();
        }
    }

    /**
     * 发送带回执的消息
     *
     * @param tuserid
     * @param receiver
     * @param mid
     * @param contentype
     * @param pcontent
     * @param timestamp
     * @param chattype
     * @param seriesid
     * @param revicer
     * @param conferenceId
     * @param srcMessage
     */
    public void sendMessageWithReceipt(int tuserid, String receiver, long mid, int contentype,
                                       String pcontent, int timestamp, int chattype, int seriesid, int revicer,
                                       int conferenceId, long srcMessage) {

        // Same routing as sendMessage with the receipt flag; content type 50 passes srcMessage as
        // the last argument and other types pass 0L. The broadcast uses try/finally so
        // finishBroadcast always runs.
        if (chattype == 7) {
            // 如果是视频会议聊天消息
            out0061 = new Out0061(userid, mid, contentype, pcontent, timestamp, 0,
                    tuserid, seriesid, revicer, Long.valueOf(receiver));
            out0061.setReceiver(conferenceId);
        } else if (chattype != 7 && contentype == 50) {
            out0061 = new Out0061(userid, mid, contentype, pcontent, timestamp,
                    chattype, tuserid, seriesid, revicer, srcMessage);
            currentChatId = receiver;
            if (chattype == 0) {
                out0061.setReceiver(Integer.parseInt(currentChatId));
            } else {
                out0061.setGroupID(currentChatId);
                pcontent = app.getLoginInfo().getUsername() + ":" + pcontent;
            }
        } else {
            out0061 = new Out0061(userid, mid, contentype, pcontent, timestamp,
                    chattype, tuserid, seriesid, revicer, 0L);
            currentChatId = receiver;
            if (chattype == 0) {
                out0061.setReceiver(Integer.parseInt(currentChatId));
            } else {
                out0061.setGroupID(currentChatId);
                pcontent = app.getLoginInfo().getUsername() + ":" + pcontent;
            }
        }
        out0061Queue.put(mid, out0061);
        if (messenger != null) {
            messenger.send(out0061);
            try {
                int n = conversationCallback.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        conversationCallback.getBroadcastItem(i).onChatArrived(
                                receiver, pcontent, timestamp, contentype, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                DBLog.write_V39_Mesage("CommunicationService beginBroadcast exception");
                e.printStackTrace();
            } finally {
                conversationCallback.finishBroadcast();
            }
        }
    }

    /**
     * <p>
     * sendFileMessage(发送文件消息)
     */
    public void sendFileMessage(int tuserid, String receiver, long mid,
                                int contentype, String pcontent, int timestamp, int chattype,
                                String filename, String url, int filesize, int seriesid, int conferenceId) {
        // Same routing as sendMessage; the file name, URL and size are added to whichever packet
        // was built.
        if (chattype == 7) {
            // 如果是视频会议聊天消息
            out0061 = new Out0061(userid, mid, contentype, pcontent,
                    timestamp, 0, tuserid, seriesid, Long.valueOf(receiver));
            out0061.setReceiver(conferenceId);
        } else {
            currentChatId = receiver;
            out0061 = new Out0061(userid, mid, contentype, pcontent, timestamp,
                    chattype, tuserid, seriesid, 0L);
            if (chattype == 0) {
                out0061.setReceiver(Integer.parseInt(currentChatId));
            } else {
                out0061.setGroupID(currentChatId);
                pcontent = app.getLoginInfo().getUsername() + ":" + pcontent;
            }
        }
        out0061.setFilename(filename);
        out0061.setUrl(url);
        out0061.setFilesize(filesize);

        out0061Queue.put(Long.valueOf(mid), out0061);

        if (messenger != null) {
            messenger.send(out0061);
            int n = conversationCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    conversationCallback.getBroadcastItem(i).onChatArrived(
                            receiver, pcontent, timestamp, contentype, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            conversationCallback.finishBroadcast();
        }
    }

    /**
     * 畅聊文件发送
     * @param chattype 7：圈子消息，0：单聊，其他：群聊
     * @param url 文件地址
     */
    public void sendFileMessageWithReceipt(int id, String chatid, long msgid, int contenttype, String content,
                  int chattime, int chattype, String filename, String url, int filesize, int msgtype, int receipt, int receiveId)
    {

        // Type 7 passes the chat id parsed as a long and receiveId as the receiver; other types
        // route like sendMessage.
        if (chattype == 7)
        {
            out0061 = new Out0061(userid, msgid, contenttype, content, chattime, 0, id, msgtype, receipt, Long.valueOf(chatid));
            out0061.setReceiver(receiveId);
        }
        else
        {
            currentChatId = chatid;
            out0061 = new Out0061(userid, msgid, contenttype, content, chattime,
                    chattype, id, msgtype, receipt, 0L);
            if (chattype == 0)
            {
                out0061.setReceiver(Integer.parseInt(currentChatId));
            }
            else
            {
                out0061.setGroupID(currentChatId);
                content = app.getLoginInfo().getUsername() + ":" + content;
            }
        }
        out0061.setFilename(filename);
        out0061.setUrl(url);
        out0061.setFilesize(filesize);

        out0061Queue.put(msgid, out0061);

        if (messenger != null)
        {

            messenger.send(out0061);
            int n = conversationCallback.beginBroadcast();

            for (int i = 0; i < n; i++)
            {
                try
                {
                    conversationCallback.getBroadcastItem(i).onChatArrived(chatid, content, chattime, contenttype,
                            0);
                } catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
            conversationCallback.finishBroadcast();
        }
    }

    /**
     * 发送已读回执
     */
    public void sendReceipt(int receiveid, long msgid, int readtime, int msgtype)
    {
        // Nothing is sent while there is no messenger; the receipt is not queued for later.
        Out0073 out0073 = new Out0073(userid, receiveid, msgid, readtime, msgtype);
        if (messenger != null)
        {
            messenger.send(out0073);
        }
    }

    /**
     * 创建群组
     *
     * @throws RemoteException
     */
    public void createChatGroup(String groupid, String groupname, int[] membersid) throws RemoteException
    {
        // Chat time is the estimated server time in seconds: stored server seconds times 1000 plus
        // the elapsed ms since they were stored, divided by 1000. Example: 1000 s and 3500 ms
        // elapsed give 1003. The reply arrives in onGroupCreated.
        long _chattime = ECloudApp.i().getServerCurrentTime() * 1000L
                + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
        Out0047 out0047 = new Out0047(userid, groupid, groupname, (int) (_chattime / 1000), membersid);
        messenger.send(out0047);
    }

    /**
     * 更新群组名称
     */
    public void updateChatGroup(String groupid, String groupname)
    {
        // Same server-time estimate as createChatGroup; the reply arrives in onGroupEdit.
        long _chattime = ECloudApp.i().getServerCurrentTime() * 1000L
                + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
        Out0051 out0051 = new Out0051(userid, groupid, groupname, (int) (_chattime / 1000));
        messenger.send(out0051);
    }

    /**
     * 更改群成员
     */
    public void editChatGroupMember(String groupid, int type, int[] memberid) throws RemoteException
    {
        // Same server-time estimate; type 0 adds and type 1 removes, and the reply arrives in
        // onGroupMemberEdit.
        long _chattime = ECloudApp.i().getServerCurrentTime() * 1000L
                + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
        Out0057 out0057 = new Out0057(userid, groupid, type, (int) (_chattime / 1000), memberid);
        messenger.send(out0057);
    }

    /**
     * 退群
     */
    public void quitGroup(String groupid)
    {
        // The reply arrives in onQuitGroup.
        Out0089 out0089 = new Out0089(userid, groupid);
        messenger.send(out0089);
    }

    public void publishSchedule(int creatorid, String scheduleid, String schedulename, String content, String groupid,
                                int starttime, int endtime, int type, int operType, int[] memberid)
    {
        // The result arrives in onCreatSchedule.
        Out0102 out0102 = new Out0102(creatorid, scheduleid, schedulename, content, groupid, starttime, endtime, type,
                operType, memberid);
        messenger.send(out0102);
    }

    public void deleteSchedule(int creatorid, String scheduleid, String groupid)
    {
        // The result arrives in onDeleteSchedule.
        Out0109 out0109 = new Out0109(creatorid, scheduleid, groupid);
        messenger.send(out0109);
    }

    public void sendPlatformMsg(String msg, int transactionid)
    {
        // Sends the message with the own user code and the caller's transaction id.
        Out0097 out0097 = new Out0097(1, app.getLoginInfo().getUsercode(), transactionid, msg, "upMessage");
        messenger.send(out0097);
    }

    /**
     * 发送广播操作
     */
    public void sendBroadcastMessage(int userid, int sendtime, int contenttype, int msgtype, long scrmsgid, String content)
    {
        // Each stored send-queue row is JSON with "msgid" and a receiver array "arr"; each row
        // becomes one Out0069 batch queued by its msgid so onBroadcastMessageSent can match it. A
        // row that fails to parse is skipped and the rest still go out. The userid parameter hides
        // the field.
        BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
        ArrayList<String> sendQueue = broadcastDAO.getBroadcastSendQueueList(scrmsgid, userid);
        for (String reciver : sendQueue)
        {
            try
            {
                JSONObject obj = NBSJSONObjectInstrumentation.init(reciver);
                long message_id = obj.getLong("msgid");
                JSONArray reciversJson = (JSONArray) obj.get("arr");

                int length = reciversJson.length();
                Out0069 out0069 = new Out0069(userid, reciversJson, length, message_id, sendtime, contenttype, msgtype,
                        scrmsgid, content);
                out0069Queue.put(message_id, out0069);
                messenger.send(out0069);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送广播操作
     *
     * @param filesize 上传文件大小
     */
    public void sendBroadcastFileMessage(int userid, int sendtime, int contenttype, int msgtype, long scrmsgid,
                                         String content, String filename, String url, int filesize)
    {
        // Same batching as sendBroadcastMessage, with file size, name and URL added to each batch.
        BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
        ArrayList<String> sendQueue = broadcastDAO.getBroadcastSendQueueList(scrmsgid, userid);
        for (String reciver : sendQueue)
        {
            try
            {
                JSONObject obj = NBSJSONObjectInstrumentation.init(reciver);
                long message_id = obj.getLong("msgid");
                JSONArray reciversJson = (JSONArray) obj.get("arr");
                int length = reciversJson.length();
                Out0069 out0069 = new Out0069(userid, reciversJson, length, message_id, sendtime, contenttype, msgtype,
                        scrmsgid, content);
                out0069.setFileValue(filesize, filename, url);
                out0069Queue.put(message_id, out0069);
                messenger.send(out0069);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新几种隐藏的用户或部门
     *
     * @param idType     0：用户 1：部门
     * @param specialId  用户或部门的ID
     * @param hidetype   0：不隐藏
     */
    private void updateSpecialOrg(int idType, int specialId, int hidetype)
    {
        // For users, hide type 0 drops them from the special map and any other value updates an
        // entry only if it is already there. Fully or status-hidden users leave every visible
        // department's online set; others are added back when their online type is 1 or 2.
        // Departments only get their show flag updated.
        OrganizationDAO dao = OrganizationDAO.getInstance();
        if (idType == 0)
        {
            dao.updateDeptUserHideType(specialId, hidetype);
            int depts[] = orgDao.getUserDeptNoHide(specialId);
            if (hidetype == 0)
            { // 全部显示
                if (app.getSpecialUserList().containsKey(specialId))
                {
                    app.getSpecialUserList().remove(Integer.valueOf(specialId));
                }
            }
            else
            { // 隐藏

                if (app.getSpecialUserList().containsKey(specialId))
                {
                    app.getSpecialUserList().put(specialId, hidetype);
                }

            }
            if (app.isAllHidden(hidetype) || app.isStatusHidden(hidetype))
            {
                for (int deptid : depts)
                {
                    if (app.getDeptTreeMap().containsKey(deptid))
                    {
                        app.getDeptTreeMap().get(deptid).getOnlineuser().remove(specialId);
                    }
                }
            }
            else
            {
                int status = app.getUserOnLineType(specialId);
                for (int deptid : depts)
                {
                    if (status == 1 || status == 2)
                    {
                        if (app.getDeptTreeMap().containsKey(deptid))
                        {
                            app.getDeptTreeMap().get(deptid).getOnlineuser().add(specialId);
                        }
                    }
                }
            }
        }
        else if (idType == 1)
        {
            dao.updateDeptIsShow(specialId, hidetype);
        }
    }

    /**
     * 离线消息接收完成
     */
    public void onReceiveOfflineFinish()
    {
        if (lcldtimestamp == 0)
        {
        }
    }

    /**
     * 显示通知
     */
    public void showNotification(PendingIntent contextIntent, String notificationName, String contentTitle,
                                 String contentText)
    {
        // Builds the new-message alert. Unless the text is a robot response it is escaped for HTML
        // and line breaks become <br>. Sound and vibration need 2000 ms since the last alert, a
        // ringer that is not silent and a login type other than 3. With isBackground set it
        // becomes a foreground or an ongoing notification; otherwise only a sound or vibration
        // notice is posted.
        int logintype = app.getUserLogintype(userid);
        String tickerText = EmoticonRegexp.findNotifictionEmoticon(notificationName.replace("@\"recall msg\"", "[撤回一条消息]"));
        // 去掉机器人回复时多余的/wx
        if (contentText.contains("robotResponse"))
        {
            if (contentText.contains("[/wx]，"))
            {
                contentText = contentText.replace("[/wx]，", "");
            }
            contentText = EmoticonRegexp.findNotifictionEmoticon(contentText);
        } else
        {
            // The & is escaped first so the &lt; and &gt; added on the next line are not escaped
            // again.
            contentText = contentText.replace("&", "&amp;").replace(" ", "&nbsp;").replace("&nbsp;", " ").replace("@\"recall msg\"", "[撤回一条消息]");
            contentText = contentText.replace("<", "&lt;").replace(">", "&gt;");
            contentText = contentText.replace("\r\n", "<br>");
            contentText = contentText.replace("\r", "<br>").replace("\n", "<br>");
            contentText = EmoticonRegexp.findNotifictionEmoticon(contentText);
        }
        boolean bNotifi = false;
        if ((System.currentTimeMillis() - notificationTime) > 2000)
        {
            bNotifi = true;
        }
        boolean playbytang = mPrefs.getBoolean("playbytang", true);
        boolean playbyshake = mPrefs.getBoolean("playbyshake", true);
        AudioManager volMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = volMgr.getRingerMode();
        if (isBackground())
        {
            if (null == largeIcon)
            {
                largeIcon = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_notificatioin);
            }
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(getApplicationContext())
                        .setContentIntent(contextIntent)
                        .setTicker(tickerText)
                        .setSmallIcon(R.drawable.notify_newmessage)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setLargeIcon(largeIcon)
                        .setWhen(System.currentTimeMillis());
            // 0x4 is Notification.DEFAULT_LIGHTS and 0x1 DEFAULT_SOUND, so lights are always
            // requested and sound is added only when allowed.
            int flag = 0x00000004;
            if (ringerMode != AudioManager.RINGER_MODE_SILENT && logintype != 3)
            {

                if (playbytang && ringerMode == AudioManager.RINGER_MODE_NORMAL && bNotifi)
                { // 系统提示音
                    flag |= 0x00000001;
                    notificationTime = System.currentTimeMillis();

                }
                if (playbyshake && bNotifi)
                { // 自定义震动设置
                    // Vibration pattern: wait 0 ms, vibrate 100, pause 200, vibrate 100.
                    builder.setVibrate(new long[]
                            { 0, 100, 200, 100 });
                    notificationTime = System.currentTimeMillis();
                }
            }
            builder.setDefaults(flag);
            mNotiManager.cancel(R.string.app_name);
            boolean isShowSysIcon = mPrefs.getBoolean("showIcon", true);
            DBLog.writeReConnectMesage("====isShowSysIcon2======" + isShowSysIcon);
            // With showIcon on, the message notification replaces the foreground notification
            // under id R.string.app_name; otherwise it is posted as ongoing and not
            // auto-cancelled.
            if (isShowSysIcon)
            {
                stopForeground(true);
                startForeground(R.string.app_name, builder.build());
            } else
            {

                builder.setAutoCancel(false);
                builder.setOngoing(true);
                mNotiManager.notify(R.string.app_name, builder.build());
            }
        }
        else if (ringerMode != AudioManager.RINGER_MODE_SILENT 
                && logintype != 3)
        {
            // Without isBackground and with both sound and vibration off, nothing is posted.
            if (!playbytang && !playbyshake)
            {
                return;
            }
            Notification notification = new Notification();
            
            int flag = 0x00000004;
            if (playbytang && ringerMode == AudioManager.RINGER_MODE_NORMAL && bNotifi)
            { // 系统提示音
                flag |= 0x00000001;
                notificationTime = System.currentTimeMillis();
            }
            if (playbyshake && bNotifi)
            { // 自定义震动设置
                notification.vibrate = new long[]
                        { 0, 100, 200, 100 };
                notificationTime = System.currentTimeMillis();
            }
            try
            {
                notification.defaults = flag;
                mNotiManager.notify(R.string.app_name, notification);
            } catch (Exception e)
            {
                return;
            }
        }
    }

    /**
     * The inner finally pairs finishBroadcast with beginBroadcast even if a listener throws, and
     * the outer catch keeps any failure from reaching the caller. Unknown calltypes call nothing.
     */
    public void callChatMessageCallback(int calltype, String chatid, int senderid, int recverid, long msgid, int type,
                       String groupname, int result, int localmsgid)
    {
        try
        {
            int n = chatMessageCallback.beginBroadcast();
            try
            {
            for (int i = 0; i < n; i++)
            {
                if (calltype == 1)
                {
                    chatMessageCallback.getBroadcastItem(i).onNewMessageArrive();

                }
                else if (calltype == 2)
                {
                    Log.i("CommunicationService", "chatMessageCallback onMessageSent()开始");
                    chatMessageCallback.getBroadcastItem(i).onMessageSent(result, localmsgid);
                    Log.i("CommunicationService", "chatMessageCallback onMessageSent()结束");
                }
                else if (calltype == 3)
                {
                    chatMessageCallback.getBroadcastItem(i).onMessageReceive(localmsgid, chatid);
                }
                else if (calltype == 4)
                {
                    chatMessageCallback.getBroadcastItem(i).onSendFail();
                    DBLog.writeLoseMesage("CommunicationService: callChatMessageCallback 发送失败");
                }
                else if (calltype == 5)
                {
                    chatMessageCallback.getBroadcastItem(i).onGroupUpdate(chatid, groupname);

                }
                else if (calltype == 6)
                {
                    chatMessageCallback.getBroadcastItem(i).onGroupQuit(type);
                }
                else if (calltype == 7)
                {
                    chatMessageCallback.getBroadcastItem(i).onMessageReadNotice(senderid, recverid, msgid);
                }
            }
            } finally
            {
                chatMessageCallback.finishBroadcast();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The reply arrives in onServTime, which refreshes keepAliveTime and the server clock.
     */
    public void checkTime()
    {
        if (messenger != null)
        {
            Out0083 out0083 = new Out0083();
            messenger.send(out0083);

        }

        else
        {
            DBLog.writeLoseMesage("CommunicationService checkTime() messenger == null");
        }

    }

    // -----------通讯录----------

    /**
     * 刷新通讯录
     */
    public void refreshContacts()
    {
        // Empties the stored contacts and zeroes the three local stamps so checkContactUpdate
        // queues every download whose server stamp is above 0; with the local user stamp at 0 the
        // user download is not queued. When nothing was queued, hidden departments are requested
        // again from stamp 0.
        if (OrganizationDAO.getInstance() == null)
        {
            return;
        }
        OrganizationDAO.getInstance().emptyContacts(companyid);
        lcldtimestamp = 0;
        lcldutimestamp = 0;
        lclutimestamp = 0;
        checkContactUpdate();
        if (contactUpdateQueue == null || contactUpdateQueue.size() <= 0)
        {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("hideDeptUpdateTime", 0);
            editor.commit();
            requestHideDeptUpdate();
        }
    }

    /**
     * The result arrives in onRoamDataEditAck; nothing is sent while there is no messenger.
     */
    public void RoamDataEdit(final int editobjtype,final int editoperatetype,final int[] ids)
    {
        if (messenger != null)
        {
            Out0177 out0177 = new Out0177(userid, companyid, editobjtype, editoperatetype, ids);
            messenger.send(out0177);
        }
    }
    /**
     * 请求超级群信息
     */
    public void updateSuperGroup() {
        // Clears the cached super-group data and requests all fixed groups from stamp 0.
        if (messenger != null) {
            app.isSuperRequsted = true;
            app.superGroupList.clear();
            app.superGroupSize.clear();
            app.superGroupReceivedSize.clear();
            Out0081 out0081 = new Out0081(ECloudApp.i().getLoginInfo().getUserid(), 0);
            messenger.send(out0081);
        }
    }
    /**
     * 通讯录整体更新完成
     *
     * @param timeStamp 最后更新时间
     */
    public void entireUpdateDone(int userID, int timeStamp)
    {
        // Tells the server that the whole contact update finished at the given stamp.
        Out0193 out0193 = new Out0193(userID, timeStamp);
        messenger.send(out0193);
    }

    /**
     * 通知服务器的收藏夹变更
     *
     * @param updatetype 变更类型
     */
    public void collectionModNotice(String message, int msgtype, int updatetype, int id, int sender,
            String groupid, long msgid, int sendtime, int filelen, String filename, String fileurl, int wNum,
            long[] msgIDs)
    {

        // Builds the favourite record for Out0208: isgroup is 1 when a group id is given, the
        // update time is now in seconds, and the size is the character count of message, which
        // must not be null.
        ChatFavoriteModel collectionNoticeModel = new ChatFavoriteModel();
        collectionNoticeModel.setMessage(message);
        collectionNoticeModel.setMsg_type(msgtype);
        collectionNoticeModel.setUpdatetype(updatetype);
        collectionNoticeModel.setId(id);
        collectionNoticeModel.setUpdatetime((int) (System.currentTimeMillis() / 1000));
        collectionNoticeModel.setSerder(sender);// 发送人id
        if (groupid == null || groupid.equals(""))
        {
            collectionNoticeModel.setIsgroup(0);
        }
        else
        {
            collectionNoticeModel.setIsgroup(1);
        }
        collectionNoticeModel.setGroupid(groupid);
        collectionNoticeModel.setMsg_id(msgid);// 消息id
        collectionNoticeModel.setSendtime(sendtime + "");// 发送时间
        collectionNoticeModel.setMsg_size(message.length());// 消息长度

        collectionNoticeModel.setFilelen(filelen + "");
        collectionNoticeModel.setFileName(filename);
        collectionNoticeModel.setFileurl(fileurl);
        Out0208 out0208 = new Out0208(companyid, ECloudApp.i().getLoginInfo().getUserid(), wNum, collectionNoticeModel,
                msgIDs);

        if (messenger != null)
        {
            messenger.send(out0208);
        }
    }
}
